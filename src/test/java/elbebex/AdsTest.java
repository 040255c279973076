/*
 * Drives the manager's ad paths through HostApp: consent from the stored TCF string, IronSource
 * and AdMob banners, interstitial pacing, APS bids, the switch from interstitial to rewarded
 * video, the order of rewarded-video callbacks, and the Activity lifecycle reaching Adjust. Each
 * test starts through HostApp with a config whose conf keys it can extend. It then calls the
 * listeners held by the IronSource, AdMob and APS classes directly to cause loads, failures and
 * bids. Assertions read host.heard, the ordered list of game callbacks. Retries and delays are
 * driven by advancing the main looper.
 */
package elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Consent, banners, interstitials, rewarded videos, the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Takes the place of ${conf} inside the conf object, so it starts with a comma; with these
     * keys the banner is an AdView, and the AdMob test checks its ad unit id.
     */
    static final String ADMOB_CONF = ",\"cj\":\"1\",\"ci\":\"ca-app-pub-0000/0001\"";
    @Rule
    public final HostApp host = new HostApp();

    private void startWithConf(String conf) {
        // Set before the start, since the back end hands out whatever tabJson holds when the
        // tab_json request arrives.
        host.tabJson = HostApp.json(HostApp.TAB_JSON.replace("${conf}", conf));
        host.startWithServerConfig();
        // Drops the callbacks from the start, so later assertions see only what the test itself
        // caused.
        host.heard.clear();
    }

    @Test
    public void consentFollowsTheStoredTcfString() {
        SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(host.activity);
        // commit, not apply, writes synchronously, so the preInit in the start below reads this
        // value.
        tcf.edit().putString("IABTCF_PurposeConsents", "1111").commit();
        // Reset, so the assertion below shows a value set by this start and not one left in the
        // static field.
        IronSource.consent = null;
        // Outside the EEA no privacy options are needed, and the stored choice applies at once.
        host.startWithServerConfig();
        assertFalse(host.manager.isPrivacyOptionsRequired());
        assertEquals(Boolean.TRUE, IronSource.consent);

        // A test device is put in the EEA: options are required, and the form's choice applies.
        IronSource.consent = null;
        // A second manager, since host.manager has already started; the test device id is set
        // before preInit so that preInit uses it.
        ElbeBexManager eea = new ElbeBexManager();
        eea.setUmpTestDeviceId("TEST-DEVICE-HASH");
        eea.preInit(host.activity, HostApp.GB_ID, HostApp.ADJUST_TOKEN, "yes", 0, "no");
        assertTrue(eea.isPrivacyOptionsRequired());
        assertNull(IronSource.consent);
        // Only the first digit changes from 1 to 0, and the consent passed on flips from TRUE to
        // FALSE.
        tcf.edit().putString("IABTCF_PurposeConsents", "0111").commit();
        eea.showPrivacyOptions();
        assertEquals(Boolean.FALSE, IronSource.consent);
    }

    @Test
    public void ironSourceBannerLoadsShowsHidesAndRetries() {
        host.startWithServerConfig();
        assertTrue(host.heard.contains("bannerLoaded"));
        assertTrue(host.manager.isBannerLoaded());
        View banner = host.manager.getBannerView();
        // The IronSource banner is attached to the content view once it loads and stays there;
        // show and hide only change its visibility.
        assertSame(host.activity.findViewById(android.R.id.content), banner.getParent());
        assertEquals(View.GONE, banner.getVisibility());
        host.manager.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.manager.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());

        host.heard.clear();
        ((IronSourceBannerLayout) banner).levelPlayBannerListener.onAdLoadFailed(new IronSourceError(606, "no fill"));
        assertFalse(host.manager.isBannerLoaded());
        // waitFor advances the looper until the retry loads again; HostApp turns
        // bannerRetryEnabled on before each test.
        host.waitFor(() -> host.manager.isBannerLoaded());
        assertEquals(Arrays.asList("bannerFailed", "bannerLoaded"), host.heard);
    }

    @Test
    public void admobBannerLoadsOnTheFirstShowAndAttachesOnTheSecond() {
        startWithConf(ADMOB_CONF);
        // The first show only loads; the AdView is not attached yet.
        host.manager.showBanner();
        assertEquals(Arrays.asList("bannerLoaded"), host.heard);
        assertTrue(host.manager.isBannerLoaded());
        AdView adView = (AdView) host.manager.getBannerView();
        assertEquals("ca-app-pub-0000/0001", adView.adUnitId);
        assertNull(adView.getParent());
        // The second show attaches the loaded view, and the reported height is the ad size's
        // height in pixels.
        host.manager.showBanner();
        assertNotNull(adView.getParent());
        assertEquals(adView.adSize.getHeightInPixels(host.activity), host.manager.getBannerHeightPx());
        host.manager.hideBanner();
        // Unlike the IronSource banner, hiding detaches the AdView instead of changing its
        // visibility.
        assertNull(adView.getParent());
        // After a failed load the next show builds a new AdView, which gets its own size.
        adView.adListener.onAdFailedToLoad(new LoadAdError(3));
        host.manager.showBanner();
        assertNotSame(adView, host.manager.getBannerView());
        assertTrue(host.manager.isBannerLoaded());
    }

    @Test
    public void interstitialShowsOnlyWhenThePacingAllows() {
        host.startWithServerConfig();
        assertTrue(host.heard.contains("interLoaded"));
        ElbeBexManager manager = host.manager;
        host.heard.clear();
        // Within the grace period after install (aa, 120 s) nothing shows, though an ad is ready.
        manager.showHwInterstitial();
        assertTrue(host.heard.isEmpty());
        // With the grace period at zero the ready ad shows, and the next load is heard before the
        // dismissal.
        manager.noAdTime = "0";
        manager.showHwInterstitial();
        assertEquals(Arrays.asList("interShown", "interLoaded", "interDismissed"), host.heard);
        // Within the minimum gap (ad, 20 s) after an ad nothing shows; past it and before the
        // interval (ab, 35 s), the third game (ac) does.
        assertFalse(manager.isHwInterstitialReady());
        // The next two calls return false, then true, with nothing changed between them, so each
        // readiness check counts; adding or removing a check shifts which one returns true.
        manager.noAdsInterval = "0";
        assertFalse(manager.isHwInterstitialReady());
        assertTrue(manager.isHwInterstitialReady());
        // isSDKJudge "0" asks IronSource alone.
        manager.noAdTime = "120";
        manager.isSdkJudge = "0";
        assertTrue(manager.isHwInterstitialReady());

        // A failed load is told to the game and retried after two seconds.
        host.heard.clear();
        // Marked not ready, so the later interLoaded can only come from the retry.
        IronSource.interstitialReady = false;
        IronSource.interstitialListener.onAdLoadFailed(new IronSourceError(509, "no fill"));
        // After 1.9 s only the failure is heard; the next 0.1 s reaches the 2 s retry, which
        // loads.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("interFailed"), host.heard);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("interFailed", "interLoaded"), host.heard);
    }

    @Test
    public void apsBidsReachIronSourceBeforeTheLoads() throws Exception {
        // The request list is static and keeps entries from earlier tests, so indexes 0 and 1
        // below depend on clearing it.
        DTBAdRequest.requests.clear();
        startWithConf(",\"pa\":\"aps-app-1\",\"pc\":\"aps-banner-1\",\"pd\":\"aps-inter-1\"");
        assertEquals("aps-app-1", AdRegistration.appId);
        // No bidder answers here, so both ads loaded without a bid.
        assertTrue(IronSource.isInterstitialReady());
        assertTrue(host.manager.isBannerLoaded());
        // The interstitial request goes out before the banner request, and its size is a video
        // size.
        DTBAdRequest inter = DTBAdRequest.requests.get(0);
        DTBAdRequest banner = DTBAdRequest.requests.get(1);
        assertTrue(inter.sizes.get(0) instanceof DTBAdSize.DTBVideo);
        assertEquals("aps-banner-1", banner.sizes.get(0).slotUUID);

        // Cleared, so being ready again after the bid shows that the bid caused a new load.
        IronSource.interstitialReady = false;
        inter.callback.onSuccess(new DTBAdResponse("bid-1", "price-1", Collections.emptyList()));
        JSONObject bid = IronSource.networkData.get("APS").getJSONObject("INTERSTITIAL");
        assertEquals("bid-1 price-1 aps-inter-1", bid.getString("bidInfo") + " " + bid.getString("pricePointEncoded") + " " + bid.getString("uuid"));
        assertTrue(IronSource.isInterstitialReady());
        // A banner bid also carries its size, 320x50 here, which is stored as width and height.
        banner.callback.onSuccess(new DTBAdResponse("bid-2", "price-2", Arrays.asList(new DTBAdSize(320, 50, "aps-banner-1"))));
        bid = IronSource.networkData.get("APS").getJSONObject("BANNER");
        assertEquals("bid-2 320x50", bid.getString("bidInfo") + " " + bid.getInt("width") + "x" + bid.getInt("height"));
    }

    @Test
    public void interstitialTurnsIntoARewardedVideoWhileAllowed() {
        // With these two keys the next interstitial request plays a rewarded video instead.
        startWithConf(",\"ae\":\"1\",\"af\":\"0\"");
        host.manager.showHwInterstitial();
        // The rewarded video's start comes first, then the interstitial's dismissal, then the next
        // rewarded video load.
        assertEquals(Arrays.asList("rewardStarted", "interDismissed", "rewardLoaded"), host.heard);
        assertEquals(1, host.manager.prefs.getInt("todayWatchTimes", 0));
        // ae allows one a day.
        assertFalse(host.manager.isInterChangeToReward());
    }

    @Test
    public void rewardedVideoReportsOneCloseInThreeSeconds() {
        startWithConf("");
        assertTrue(host.manager.isRewardedVideoAvailable());
        host.manager.showRewardVideoForScene("level3");
        // The scene name is stored under RewardScene when the video is shown.
        assertEquals("level3", host.manager.prefs.getString("RewardScene", ""));
        assertEquals(Arrays.asList("rewardStarted", "rewardCompleted", "rewardClosed", "rewardLoaded"), host.heard);

        // The rewarded event may come after the close event; the reward still counts.
        host.heard.clear();
        // Moves the static time of the last reward callback 3 s into the past, so the three-second
        // guard lets the callbacks below through.
        ElbeBexManager.lastRewardCallbackTime -= 3000;
        IronSource.rewardedVideoListener.onAdOpened(new AdInfo());
        IronSource.rewardedVideoListener.onAdClosed(new AdInfo());
        IronSource.rewardedVideoListener.onAdRewarded(new Placement(), new AdInfo());
        // One second of looper time lets the delayed close report go out, with the late reward
        // counted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("rewardStarted", "rewardCompleted", "rewardClosed"), host.heard);

        host.heard.clear();
        IronSource.rewardedVideoListener.onAdOpened(new AdInfo());
        IronSource.rewardedVideoListener.onAdClosed(new AdInfo());
        // These callbacks come within three seconds of the last ones, so only the start is
        // reported, and the reward that arrives after the looper ran adds nothing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        IronSource.rewardedVideoListener.onAdRewarded(new Placement(), new AdInfo());
        assertEquals(Arrays.asList("rewardStarted"), host.heard);
        // Three seconds later a close without a reward is reported as closed only, whatever came
        // late from the showing before.
        ElbeBexManager.lastRewardCallbackTime -= 3000;
        IronSource.rewardedVideoListener.onAdOpened(new AdInfo());
        IronSource.rewardedVideoListener.onAdClosed(new AdInfo());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("rewardStarted", "rewardStarted", "rewardClosed"), host.heard);
    }

    @Test
    public void activityResumeAndPauseReachAdjust() throws Exception {
        host.start(HostApp.GB_ID, "no");
        host.adjustPackage("/session");
        host.controller.pause();
        // Paused for longer than the session interval (1 s), a resume starts a new session.
        Thread.sleep(1500);
        host.controller.resume();
        // A second /session package shows that the resume reached Adjust.
        host.waitFor(() -> host.adjustPackageCount("/session") == 2);
    }
}
