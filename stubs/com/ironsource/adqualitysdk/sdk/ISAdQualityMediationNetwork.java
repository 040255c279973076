// Stand-in for IronSource Ad Quality, which no registry serves here: an ad service, not rebuilt.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityMediationNetwork {
    SELF_MEDIATED
}
