package com.symerex.client.vending.constants;

public enum VendingConstants$PURCHASED_STATUS {
    ACTIVE("active"), CANCELED("canceled"), EXPIRED("expired"), SCHEDULED("scheduled");

    public final String mPurchasedStatus;

    private VendingConstants$PURCHASED_STATUS(String status) {
        mPurchasedStatus = status;
    }

    /**
     * Matches the wire string ignoring case. Returns null for null or unknown input instead of
     * throwing the way valueOf does.
     */
    public static VendingConstants$PURCHASED_STATUS fromStatus(String status) {
        VendingConstants$PURCHASED_STATUS[] values = VendingConstants$PURCHASED_STATUS.values();

        for (VendingConstants$PURCHASED_STATUS value : values) {
            if (value.mPurchasedStatus.equalsIgnoreCase(status)) {
                return VendingConstants$PURCHASED_STATUS.valueOf(value.name());
            }
        }
        return null;
    }
}
