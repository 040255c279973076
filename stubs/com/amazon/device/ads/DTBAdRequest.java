// Stand-in for Amazon APS, which no registry serves here: an ad service, not rebuilt.
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * With no bidder here every bid request fails at once; the request, with its sizes and
 * callback, is kept in requests so that a test can supply a bid.
 */
public class DTBAdRequest {
    public static final List<DTBAdRequest> requests = new ArrayList<>();
    public List<DTBAdSize> sizes;
    public boolean refreshFlag;
    public DTBAdCallback callback;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void setRefreshFlag(boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    public void loadAd(DTBAdCallback callback) {
        this.callback = callback;
        requests.add(this);
        // Every load fails at once; the real APS asks its bidders and answers later.
        callback.onFailure(new AdError("no bidder"));
    }
}
