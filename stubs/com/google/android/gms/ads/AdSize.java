// Stand-in for Google Mobile Ads, which no registry serves here: an ad service, not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The anchored adaptive size keeps the width in dp and takes a height of an eighth of it, within
 * the 50 to 90 dp that an anchored banner may have.
 */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 8)));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
