// Stand-in for Amazon APS, which no registry serves here: an ad service, not rebuilt.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
