package com.symerex.client.connect.mobile.shop;

import java.io.Serializable;

/**
 * Types of the shop's service details.
 */
public class ServiceDetailsModel {

    /**
     * One screenshot of a service; fallbackUrl is shown when imageUrl is empty.
     */
    public static class Screenshot implements Serializable {
        public String imageUrl;
        public String fallbackUrl;

        public Screenshot(String imageUrl, String fallbackUrl) {
            this.imageUrl = imageUrl;
            this.fallbackUrl = fallbackUrl;
        }
    }
}
