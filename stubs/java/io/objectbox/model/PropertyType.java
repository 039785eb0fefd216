/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox.model;

public final class PropertyType {
    private PropertyType() {
    }

    public static final short Bool = 1;
    public static final short Long = 6;
    public static final short String = 9;
}
