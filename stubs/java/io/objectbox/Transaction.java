/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox;

/** Box operations lock the store themselves; a transaction holds nothing. */
public class Transaction {
    public Transaction(BoxStore store, long transaction, int initialCommitCount) {
    }
}
