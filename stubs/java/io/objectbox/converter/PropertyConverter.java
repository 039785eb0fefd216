/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox.converter;

public interface PropertyConverter<P, D> {
    P convertToEntityProperty(D databaseValue);

    D convertToDatabaseValue(P entityProperty);
}
