package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which no registry serves here: an ad service, not rebuilt.
 */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
