package com.symerex.client.vending.constants;

/**
 * Constants for purchases and offers.
 */
public final class VendingConstants {

    private VendingConstants() {
    }

    public enum PURCHASED_STATUS {
        ACTIVE("active"), CANCELED("canceled"), EXPIRED("expired"), SCHEDULED("scheduled");

        public final String mPurchasedStatus;

        private PURCHASED_STATUS(String status) {
            mPurchasedStatus = status;
        }

        /**
         * Matches the wire string ignoring case. Returns null for null or unknown input instead of
         * throwing the way valueOf does.
         */
        public static PURCHASED_STATUS fromStatus(String status) {
            PURCHASED_STATUS[] values = PURCHASED_STATUS.values();

            for (PURCHASED_STATUS value : values) {
                if (value.mPurchasedStatus.equalsIgnoreCase(status)) {
                    return PURCHASED_STATUS.valueOf(value.name());
                }
            }
            return null;
        }
    }

    /**
     * Where the user stands with an offer: free, a trial or a monthly recurring charge (MRC),
     * each available, active or canceled, or prepaid. The order is fixed: OfferActions and
     * TokenTranslationMaps switch on the ordinals (1 trial available ... 7 prepaid).
     */
    public enum PURCHASE_STATE {
        FREE,
        TRIAL_AVAILABLE,
        TRIAL_ACTIVE,
        TRIAL_CANCELED,
        MRC_AVAILABLE,
        MRC_ACTIVE,
        MRC_CANCELED,
        PREPAID
    }
}
