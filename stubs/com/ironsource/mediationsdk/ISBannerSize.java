package com.ironsource.mediationsdk;

/**
 * Stand-in for the IronSource mediation SDK, which no registry serves here: an ad service, not rebuilt.
 */
public class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();
}
