// Stand-in for the IronSource mediation SDK, which no registry serves here: an ad service, not rebuilt.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
