package app.base;

/**
 * Wrapper for scale resources.
 */
public final class ScaleResources {
    public static final int scale_normal = 2131296268;
}
