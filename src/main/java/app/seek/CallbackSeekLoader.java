package app.seek;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds back a model's next loading pass until it is released. Only the first release runs it;
 * later ones do nothing.
 */
public class CallbackSeekLoader {
    /**
     * Something that carries the model whose pass is held back.
     */
    public interface SeekHost {
    }

    public final SeekHolder host;
    private final AtomicBoolean armed = new AtomicBoolean(true);

    public CallbackSeekLoader(SeekHolder host) {
        this.host = host;
    }

    public void release() {
        if (armed.compareAndSet(true, false)) {
            host.seek.loadAll();
        }
    }
}
