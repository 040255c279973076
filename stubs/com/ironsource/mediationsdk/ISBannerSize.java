// Stand-in for the IronSource mediation SDK, which no registry serves here: an ad service, not rebuilt.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();
}
