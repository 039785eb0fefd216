package app.content;

import com.facebook.drawee.controller.ControllerListener;

/**
 * Shortcut so that we don't have to have empty method implementations
 */
public abstract class BaseControllerListener2 implements ControllerListener {
    /**
     * These four callbacks are final no-ops, so subclasses cannot override them and only implement
     * the remaining ControllerListener methods.
     */
    @Override
    public final void onFailure(String id, Throwable throwable) {

    }

    @Override
    public final void onIntermediateImageFailed(String id, Throwable throwable) {

    }

    @Override
    public final void onIntermediateImageSet(String id, Object imageInfo) {

    }

    @Override
    public final void onRelease(String id) {

    }
}
