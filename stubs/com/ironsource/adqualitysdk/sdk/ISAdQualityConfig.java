// Stand-in for IronSource Ad Quality, which no registry serves here: an ad service, not rebuilt.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    /**
     * This stub only ever reports success, and at once, whereas the SDK can also report that init
     * failed.
     */
    public ISAdQualityInitListener initListener;
    public String userId;
    public ISAdQualityLogLevel logLevel;

    public static class Builder {
        private final ISAdQualityConfig config = new ISAdQualityConfig();

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            config.initListener = listener;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setLogLevel(ISAdQualityLogLevel logLevel) {
            config.logLevel = logLevel;
            return this;
        }

        public ISAdQualityConfig build() {
            return config;
        }
    }
}
