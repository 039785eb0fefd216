package app.base;

/**
 * Wrapper for raw resources.
 */
public final class RawResources {
    public static final int awsconfiguration = 2131820544;
    public static final int awsiot_identity = 2131820545;
}
