// Stand-in for the IronSource mediation SDK, which no registry serves here: an ad service, not rebuilt.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

/**
 * One impression, read from the JSON object it is built from (keys adUnit, adNetwork, placement,
 * instanceName, revenue); a missing revenue is null.
 */
public class ImpressionData {
    private final JSONObject allData;

    public ImpressionData(JSONObject allData) {
        this.allData = allData;
    }

    public String getAdUnit() {
        return allData.optString("adUnit", null);
    }

    public String getAdNetwork() {
        return allData.optString("adNetwork", null);
    }

    public String getPlacement() {
        return allData.optString("placement", null);
    }

    public String getInstanceName() {
        return allData.optString("instanceName", null);
    }

    public Double getRevenue() {
        return allData.has("revenue") ? allData.optDouble("revenue") : null;
    }

    public String getAllData() {
        return allData.toString();
    }

    @Override
    public String toString() {
        return getAllData();
    }
}
