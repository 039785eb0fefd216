/*
 * Defines the columns of a purchase table, each pairing a column name with an SQL type or
 * constraint string. The one-argument constructor defaults that string to text, and getColumnNames
 * turns the constants into a name array in declaration order.
 */
package com.symerex.client.vending.db;

import app.vending.db.PurchaseRecord;

public enum PurchaseTableColumn implements PurchaseRecord {
    ID("id"),
    TYPE("type"),
    /**
     * The only constant declared with a primary key, so each row's offer_id must be unique in the
     * table.
     */
    OFFER_ID("offer_id", "text primary key"),
    OFFER_TYPE("offer_type"),
    CREATED_TIME("created_time", "numeric"),
    REMAINING_DURATION("remaining_duration", "numeric"),
    STATUS("status"),
    HAS_TRIAL("has_trial", "integer"),
    SHORT_DESCRIPTION("short_description"),
    TRIAL_REMAINING_DURATION("trial_remaining_duration", "numeric"),
    TRIAL_START_TIME("trial_start_time", "numeric"),
    TRIAL_END_TIME("trial_end_time", "numeric"),
    SKU_IDS("sku_ids", "text");

    public String mName;
    public String mSqlConstraint;

    PurchaseTableColumn(String name) {
        mName = name;
        mSqlConstraint = "text";
    }

    PurchaseTableColumn(String name, String constraint) {
        mName = name;
        mSqlConstraint = constraint;
    }

    /**
     * Returns the SQL type or constraint, not the column name; toString is what yields the name.
     */
    @Override
    public String getKey() {
        return mSqlConstraint;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Follows values() order, so the result has 13 entries, from id at index 0 to sku_ids at index
     * 12.
     */
    public static String[] getColumnNames() {
        PurchaseTableColumn[] columns = PurchaseTableColumn.values();
        String[] columnNames = new String[columns.length];

        for (int i = 0; i < columns.length; i++) {
            columnNames[i] = columns[i].mName;
        }

        return columnNames;
    }
}
