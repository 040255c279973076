package com.ironsource.adqualitysdk.sdk;

/**
 * Stand-in for IronSource Ad Quality, which no registry serves here: an ad service, not rebuilt.
 */
public enum ISAdQualityLogLevel {
    INFO
}
