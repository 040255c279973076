// Stand-in for the IronSource mediation SDK, which no registry serves here: an ad service, not rebuilt.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * It behaves as the service does when it always has an ad: init completes, loads succeed, a show
 * calls back opened (rewarded, for a rewarded video) and closed, and the ad is then not ready until
 * it is loaded again (a rewarded video loads again by itself, as IronSource does). What it is handed
 * is kept in public fields; it invents no impressions, revenue or consent.
 */
public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, BANNER }

    public static String appKey;
    public static String userId;
    public static Boolean consent;
    public static final Map<String, JSONObject> networkData = new HashMap<>();
    public static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    public static LevelPlayInterstitialListener interstitialListener;
    public static LevelPlayRewardedVideoListener rewardedVideoListener;
    public static boolean interstitialReady;
    public static boolean rewardedVideoAvailable;

    public static void init(Activity activity, String appKey, InitializationListener listener) {
        IronSource.appKey = appKey;
        listener.onInitializationComplete();
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void setUserId(String userId) {
        IronSource.userId = userId;
    }

    public static void setNetworkData(String network, JSONObject data) {
        networkData.put(network, data);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        banner.levelPlayBannerListener.onAdLoaded(new AdInfo());
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Unlike IronSource, which loads over the network and may fail, this makes an interstitial
     * ready at once.
     */
    public static void loadInterstitial() {
        interstitialReady = true;
        interstitialListener.onAdReady(new AdInfo());
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            interstitialListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), new AdInfo());
            return;
        }
        interstitialReady = false;
        interstitialListener.onAdOpened(new AdInfo());
        interstitialListener.onAdShowSucceeded(new AdInfo());
        interstitialListener.onAdClosed(new AdInfo());
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
        // A rewarded video is available as soon as the listener is set, with no load.
        rewardedVideoAvailable = true;
        listener.onAdAvailable(new AdInfo());
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable) {
            rewardedVideoListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), new AdInfo());
            return;
        }
        rewardedVideoAvailable = false;
        rewardedVideoListener.onAdOpened(new AdInfo());
        rewardedVideoListener.onAdRewarded(new Placement(), new AdInfo());
        rewardedVideoListener.onAdClosed(new AdInfo());
        setLevelPlayRewardedVideoListener(rewardedVideoListener);
    }
}
