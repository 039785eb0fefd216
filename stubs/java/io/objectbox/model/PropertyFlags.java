/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox.model;

public final class PropertyFlags {
    private PropertyFlags() {
    }

    public static final int ID = 1;
    public static final int NOT_NULL = 4;
    public static final int INDEX_HASH = 2048;
}
