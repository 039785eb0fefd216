/*
 * Records must supply a key and a string form.
 */
package app.vending.db;

public interface PurchaseRecord {
    @Override
    String toString();

    String getKey();
}
