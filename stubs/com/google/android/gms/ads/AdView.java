// Stand-in for Google Mobile Ads, which no registry serves here: an ad service, not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A load always fills, as Admob's own network, and calls the AdListener back; the listener and
 * the paid-event listener are kept in public fields, so a test can report an impression or a paid
 * event.
 */
public class AdView extends FrameLayout {
    public String adUnitId;
    public AdSize adSize;
    public AdListener adListener;
    public OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
        adListener.onAdLoaded();
    }
}
