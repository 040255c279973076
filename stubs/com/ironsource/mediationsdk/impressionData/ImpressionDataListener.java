package com.ironsource.mediationsdk.impressionData;

/**
 * Stand-in for the IronSource mediation SDK, which no registry serves here: an ad service, not rebuilt.
 */
public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
