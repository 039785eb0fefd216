/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox.exception;

/** Never thrown here: the in-memory store has no reader slots. */
public class DbMaxReadersExceededException extends DbException {
    public DbMaxReadersExceededException(String message) {
        super(message);
    }
}
