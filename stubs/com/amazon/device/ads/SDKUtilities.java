// Stand-in for Amazon APS, which no registry serves here: an ad service, not rebuilt.
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getBidInfo(DTBAdResponse response) {
        return response.bidInfo;
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response.pricePoint;
    }
}
