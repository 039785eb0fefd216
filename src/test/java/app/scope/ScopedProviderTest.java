/*
 * Checks ScopedProvider.scope: the delegate runs once and a null result is kept rather than asked
 * for again, and scoping an already scoped provider returns that same object.
 */
package app.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

public class ScopedProviderTest {

    @Test
    public void delegateRunsOnceEvenWhenItGivesNullAndScopingTwiceAddsNoLayer() {
        AtomicInteger calls = new AtomicInteger();
        Provider<Object> scoped = ScopedProvider.scope(() -> {
            calls.incrementAndGet();
            return null;
        });

        assertNull(scoped.get());
        assertNull(scoped.get());
        assertEquals(1, calls.get());
        assertSame(scoped, ScopedProvider.scope(scoped));
    }

    @Test(expected = IllegalStateException.class)
    public void recursiveCallGivingAnotherInstanceIsRefused() {
        // The one-slot array lets the lambda call the provider it is being assigned to.
        Provider<Object>[] self = new Provider[1];
        AtomicInteger depth = new AtomicInteger();
        self[0] = ScopedProvider.scope(() -> {
            // Only the first call recurses, so the inner call returns one object and the outer
            // call then returns a second, different one, which must throw.
            if (depth.incrementAndGet() == 1) {
                self[0].get();
            }
            return new Object();
        });
        self[0].get();
    }
}
