// Stand-in for Amazon APS, which no registry serves here: an ad service, not rebuilt.
package com.amazon.device.ads;

import java.util.List;

/**
 * A bid; only a test builds one, since no bidder answers here.
 */
public class DTBAdResponse {
    public final String bidInfo;
    public final String pricePoint;
    private final List<DTBAdSize> ads;

    public DTBAdResponse(String bidInfo, String pricePoint, List<DTBAdSize> ads) {
        this.bidInfo = bidInfo;
        this.pricePoint = pricePoint;
        this.ads = ads;
    }

    public List<DTBAdSize> getDTBAds() {
        return ads;
    }
}
