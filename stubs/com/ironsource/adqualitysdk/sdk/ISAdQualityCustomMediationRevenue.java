// Stand-in for IronSource Ad Quality, which no registry serves here: an ad service, not rebuilt.
package com.ironsource.adqualitysdk.sdk;

/**
 * The stub's IronSourceAdQuality only stores this in revenues, where tests read adType, while the
 * SDK forwards it to its service.
 */
public class ISAdQualityCustomMediationRevenue {
    public ISAdQualityMediationNetwork mediationNetwork;
    public ISAdQualityAdType adType;
    public String placement;
    public double revenue;

    public static class Builder {
        private final ISAdQualityCustomMediationRevenue revenue = new ISAdQualityCustomMediationRevenue();

        public Builder setMediationNetwork(ISAdQualityMediationNetwork mediationNetwork) {
            revenue.mediationNetwork = mediationNetwork;
            return this;
        }

        public Builder setAdType(ISAdQualityAdType adType) {
            revenue.adType = adType;
            return this;
        }

        public Builder setPlacement(String placement) {
            revenue.placement = placement;
            return this;
        }

        public Builder setRevenue(double value) {
            revenue.revenue = value;
            return this;
        }

        public ISAdQualityCustomMediationRevenue build() {
            return revenue;
        }
    }
}
