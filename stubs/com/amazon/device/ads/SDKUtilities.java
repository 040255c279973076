package com.amazon.device.ads;

/**
 * Stand-in for Amazon APS, which no registry serves here: an ad service, not rebuilt.
 */
public class SDKUtilities {
    public static String getBidInfo(DTBAdResponse response) {
        return response.bidInfo;
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response.pricePoint;
    }
}
