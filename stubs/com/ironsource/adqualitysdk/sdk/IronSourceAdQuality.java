// Stand-in for IronSource Ad Quality, which no registry serves here: an ad service, not rebuilt.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * It keeps the app key, the config and every revenue it is sent, and tells the config's init
 * listener, if any, that it started.
 */
public class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();
    public String appKey;
    public ISAdQualityConfig config;
    public final List<ISAdQualityCustomMediationRevenue> revenues = new ArrayList<>();

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        this.appKey = appKey;
        this.config = config;
        if (config.initListener != null) {
            config.initListener.adQualitySdkInitSuccess();
        }
    }

    public void sendCustomMediationRevenue(ISAdQualityCustomMediationRevenue revenue) {
        revenues.add(revenue);
    }
}
