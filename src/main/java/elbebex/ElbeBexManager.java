/*
 * Runs one app-wide manager that starts ad mediation, attribution and analytics, and paces
 * full-screen ads using remote config. preInit must come first and must get an Activity: it sets
 * activity, context and the shared preferences that later calls dereference, starts Adjust and the
 * consent flow, checks the bundled hw-services.json, and resets or restores daily counters. Config
 * comes from one of two places. If an earlier successful fetch cached it in preferences, the ad
 * SDKs start from that at once; otherwise a tab_json request is made, and its parse stores every
 * value and starts the SDKs once on the UI thread. Ad callbacks update shared fields such as
 * lastShowAdTime, playedGameCount and the retry counters, and isHwInterstitialReady and
 * isInterChangeToReward read them to decide what to show. Each impression or paid event goes to
 * Adjust as an LTV string with the AB test ids saved by the segment request, and to Firebase
 * unless preInit left it off.
 */
package elbebex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hw.hwadssdk.ElbeBexBannerListener;
import com.hw.hwadssdk.ElbeBexInterstitialListener;
import com.hw.hwadssdk.ElbeBexRewardVideoListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告（IronSource、Admob、APS）、Adjust 归因、Firebase 上报和 AB 参数的统一管理单例。
 */

public class ElbeBexManager {
    /**
     * Set in preInit by casting the context passed there, so that context must be an Activity or
     * the cast throws ClassCastException. It hosts the UI-thread posts, IronSource init, banner
     * views and dialogs.
     */
    public Activity activity;
    /**
     * Static copy of the preInit context, so that the static getFirstInstallTime can read package
     * info. While it is still null, that method returns 0.
     */
    public static Context appContext;
    public Context context;
    // add ump test devide id ;
    public String adjustAppToken = "";
    /**
     * Read only by initConsent, which runs inside preInit, so setUmpTestDeviceId must be called
     * before preInit for the EEA debug geography to apply. Empty means a normal consent request.
     */
    public String umpTestDeviceId = "";
    /**
     * Holds "yes" or "no" once setAbTestState runs. The LTV reports read the stored "abTestState"
     * first and fall back to this field.
     */
    public String abTestState = "yes";
    /**
     * Multiplier parsed with Double.valueOf on each purchase report; for example, an amount of
     * "10" with "0.8" reports 8.0. A value that is not a number throws NumberFormatException
     * there, because that parse sits outside the try block.
     */
    public String purchaseRatio = "0.8";
    /**
     * Same kind of multiplier, used in place of purchaseRatio when a purchase report passes
     * subscribeFlag 1.
     */
    public String purchaseSubscribeRatio = "0.8";
    /**
     * Adjust event token shared by the day-open, LTV revenue, unverified purchase and user
     * lamination events. It comes from config and stays empty until config is parsed or restored.
     */
    public String importantEventToken = "";
    public String tokenOne = "EVENT_TOKEN_1";
    public String tokenTwo = "EVENT_TOKEN_2";
    public String tokenThree = "EVENT_TOKEN_3";
    public String tokenFour = "EVENT_TOKEN_4";
    /**
     * Adjust event token for trackAdjustPurchase, filled from the hwPurchaseToken config key.
     */
    public String purchaseToken = "";
    /**
     * Event token for trackServiceError. It is empty until config is parsed or restored, so
     * request failures before then build their event from an empty token.
     */
    public String serviceErrorToken = "";
    /**
     * Counts failed tab_json attempts and is stored after each one. preInit restores it on the
     * same day and zeroes the stored value on a new day; retryServerConfig stops once it passes
     * its limit.
     */
    public int todayRequestTimes = 0;
    /**
     * Incremented on every requestAdidWithRetry call, including the calls the polling loop makes
     * itself. Only the first call sends the AB request at once, and the loop stops once this
     * passes 30.
     */
    public int adidRequestCount = 0;
    public String sdkUrl = "";
    /**
     * "1" lets trackAdjustPurchase report. That method rereads the stored "isAdjustPurchase" with
     * default "1" and overwrites this field each time.
     */
    public String adjustPurchaseFlag = "1";
    /**
     * Sent as is_new in the segment URL: "0" when preInit finds cached server params, "1"
     * otherwise.
     */
    public String newInstallFlag = "1";
    public static final List<String> requiredPermissions = new ArrayList<>();

    /**
     * Daily cap on interstitial requests that are turned into rewarded videos, compared with
     * todayWatchTimes. With "0" the swap never happens, because the count can't be below zero.
     */
    public String interToRewardCount = "0";
    /**
     * Minutes, not seconds: isInterChangeToReward multiplies it by 60 * 1000, so "3" means 180000
     * ms since the last ad.
     */
    public String interToRewardIntervalTime = "3";
    /**
     * Seconds since the last ad after which an interstitial may show regardless of the game count;
     * "35" becomes 35000 ms.
     */
    public String interAdsInterval = "35";
    /**
     * Seconds after the stored InstallTime during which isHwInterstitialReady allows no
     * interstitial. "120" blocks the first two minutes after the first preInit.
     */
    public String noAdTime = "120";
    /**
     * Seconds after the last ad during which interstitials are refused outright. It is checked
     * before interAdsInterval and interAdsCount.
     */
    public String noAdsInterval = "20";
    /**
     * Number of counted games that unlocks an interstitial before interAdsInterval has passed. "0"
     * turns that path off, leaving only the time rule.
     */
    public String interAdsCount = "3";

    /**
     * Counts isHwInterstitialReady calls in judged mode and is stored on each increment.
     * showInterstitial resets it to 0 only in memory, so the stored value catches up on the next
     * increment.
     */
    public int playedGameCount = 0;
    /**
     * Epoch millis of the last ad, set by recordLastShowTime without storing it. preInit reads it
     * back only on a same-day start, so after a new day it stays 0 and the first checks treat the
     * last ad as long past.
     */
    public long lastShowAdTime = 0;
    /**
     * Number of interstitial-to-reward swaps today. showHwInterstitial stores it, and preInit
     * zeroes the stored value on a new day.
     */
    public int todayWatchTimes = 0;
    /**
     * Whole hours between AB parameter requests, parsed with Integer.parseInt inside isTimeUp. A
     * value that is not a number lands in that method's catch and makes it return false.
     */
    public String timeInterval = "4"; //默认4个小时,
    public String splashAdSwitch = "0";
    /**
     * Becomes true once the third-party SDKs are started, either from the cache in preInit or in
     * the UI runnable posted by parseServerConfigJson. It keeps a later parse from starting them
     * again and keeps retryServerConfig from applying the bundled asset.
     */
    public boolean serverParamsCached = false;
    /**
     * Sent as hwABtest on the fallback URLs that retryServerConfig builds.
     */
    public String abTestFlag = "0";
    /**
     * App id. It is expanded into the tab_json URL, sent as app_id on the segment request, and
     * compared with gb_id in the bundled asset, where a mismatch throws and ends the app.
     */
    public String gbId = "";
    /**
     * "1" turns on the pacing rules in isHwInterstitialReady and the reward swap in
     * isInterChangeToReward. Any other value makes the first depend on IronSource readiness alone
     * and the second always false.
     */
    public String isSdkJudge = "1";
    /**
     * The "HwSDK" store, created in preInit. Methods that read it before preInit throw
     * NullPointerException.
     */
    public SharedPreferences prefs;
    /**
     * One editor shared by every method, so each commit also writes whatever other methods have
     * put but not yet committed.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Set only by initConsent; isPrivacyOptionsRequired and handleConsentResult dereference it.
     */
    public ConsentInformation consentInformation;

    /**
     * The activity's android.R.id.content view. loadBanner looks it up and uses it as the parent
     * of the IronSource banner.
     */
    public ViewGroup contentRootView;
    /**
     * Client and most recent request for tab_json config. The client is built on first use and
     * then reused; the request is rebuilt for each fetch.
     */
    public OkHttpClient httpClient;
    public Request configRequest;

    /**
     * Separate client and request for the AB segment endpoint, handled the same way as the config
     * pair.
     */
    public OkHttpClient legacyHttpClient;
    public Request legacyConfigRequest;

    /**
     * JSON array text of AB test entries, each holding test_id and variant_code. It stays null
     * until a segment response is parsed, and it is also the default when reading the stored
     * "abTestParams".
     */
    public String abTestParamsJson;
    public String adid;
    /**
     * APS ids shorter than five characters count as absent, so those ads load through IronSource
     * without an APS bid.
     */
    public String apsAppId = "";
    public String apsBannerId = "";
    public String apsVideoInterId = "";
    public String initAppId = "";
    /**
     * Only "yes" (any case) passed to preInit sets this to "yes". While it is "no", the Firebase
     * report methods return early.
     */
    public String firebaseFlag = "no";
    public String packageName = "";
    /**
     * Set before the arguments are checked, so a call with a blank gbId or token still blocks
     * every later preInit.
     */
    public boolean preInitDone = false;
    /**
     * Full URL of the most recent segment request. Retries pass it back to requestSegment, which
     * finds "http" in it and sends it unchanged.
     */
    public String serverParamsUrl = "";
    /**
     * Failed segment attempts, stored as "todaySetABRequestTimes". retrySetSegment gives up once
     * it exceeds 4, so at most four retries follow the first attempt.
     */
    public int abRequestCount = 0;
    /**
     * Most recent tab_json URL, already carrying country and hwABtest, which retryServerConfig
     * reuses as it is.
     */
    public String tabJsonUrl = "";
    public String maxBannerId = "";
    public String purchaseLogFlag = "0";

    /**
     * IronSource app key, used for both IronSource.init and the ad quality SDK.
     */
    public String ironSourceAppKey = "";
    public String ironSourceBannerId = "";
    public String ironSourceInterId = "";
    public String ironSourceRewardId = "";
    /**
     * "1" makes initThirdPartySdks run IronSource integration validation. That method rereads the
     * stored value with default "0".
     */
    public String ironSourceDebugger = "0";

    public String admobBannerId = "";
    /**
     * Replaced by a new AdView on every loadAdmobBanner call.
     */
    public AdView admobBannerView;
    /**
     * Null means the current AdView still needs its adaptive size and a request;
     * requestAdmobBanner fills in both once.
     */
    public AdRequest admobAdRequest;
    public FrameLayout.LayoutParams admobLayoutParams;
    /**
     * Normalized adapter name of the last loaded AdMob banner, sent as the Firebase network name
     * on paid events.
     */
    public String mediationNetwork;
    /**
     * Set only on the AdMob path, from the adaptive size. It stays 0 while only IronSource banners
     * are used.
     */
    public int bannerHeightPx;
    /**
     * Shared by the AdMob and IronSource banner retries. The delay is 2 to the power min(5, count)
     * seconds, so 2, 4, 8, 16, 32 and then 32 s again; a load success resets it.
     */
    public int bannerRetryCount;


    /**
     * "1" sends the show, hide, view and loaded calls to AdMob. Any other value, including empty,
     * sends them to IronSource.
     */
    public String bannerSourceFlag = "";
    public boolean admobBannerLoaded = false;
    public boolean admobBannerShowing = false;
    /**
     * ARGB colour painted behind the IronSource banner; preInit replaces this default with its
     * argument.
     */
    public int bannerBackgroundColor = 0x33000000;
    public boolean ironSourceBannerLoaded = false;

    /**
     * Consecutive interstitial load failures. The retry waits 2 to the power min(6, count)
     * seconds, so from 2 s up to a cap of 64 s, and onAdReady resets it.
     */
    public int interLoadFailCount = 0;
    public IronSourceBannerLayout ironSourceBanner;
    public boolean interstitialReady = false;
    public boolean facebookInterReady = false;
    /**
     * True while a rewarded video stands in for an interstitial. postRewardCloseCallback then
     * sends the interstitial dismissed callback instead of the reward callbacks, and clears this
     * flag.
     */
    public boolean rewardInterPending = false;
    /**
     * Raised when a rewarded ad opens, and cleared by whichever of the reward handler and the
     * delayed close handler sends the callback first.
     */
    public boolean needSendRewardCallback = true;
    /**
     * Ad type label ("Inter", "Reward" or "Banner") set from each impression's ad unit and read by
     * the LTV report posted 40 ms later.
     */
    public String adSourceType = "Other";
    /**
     * Time of the last canSendRewardCallback check. It is static, so every instance shares the
     * 3000 ms gate, and its starting value of 0 lets the first callback through.
     */
    public static long lastRewardCallbackTime;
    public long lastRewardCheckTime;
    /**
     * Set true by the rewarded event. postRewardCloseCallback reads it to choose between sending
     * completed plus closed, or closed alone.
     */
    public boolean rewardWatched = false;

    public int appVersionCode;
    public String appVersionName;

    /**
     * Optional game-side listeners. Every use checks for null, so leaving one unset just drops its
     * events.
     */
    public ElbeBexBannerListener bannerListener;
    public ElbeBexInterstitialListener interstitialListener;
    public ElbeBexRewardVideoListener rewardVideoListener;

    /**
     * One-shot switch: the first APS banner result starts IronSource.loadBanner and clears it, so
     * later APS refresh callbacks only update the bid data. It is static, so it stays cleared for
     * the rest of the process.
     */
    public static boolean bannerRetryEnabled = true;

    static {
        requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Must run once per process, from an Activity, before any other call. The order matters:
     * Adjust and consent start from the arguments, then preferences open, the bundled asset is
     * checked, daily counters are reset or restored, and config is taken from the cache or
     * requested.
     */
    public void preInit(Context context, String gbId, String adjustToken, String supportFirebase,
                        int bannerBackgroundColor, String requestAbTest) {
        if (preInitDone) {
            Log.i("ElbeBexMain", "preInit: 已经初始化过了，只初始化一次");
            return;
        }
        preInitDone = true;
        this.context = context;
        appContext = context;
        // trim runs before the emptiness test, so a null gbId or token throws NullPointerException
        // instead of reaching the error log below.
        if (!TextUtils.isEmpty(gbId.trim()) && !TextUtils.isEmpty(adjustToken.trim())) {
            adjustAppToken = adjustToken;
            Log.i("ElbeBexMain", "preInit: AppToken：" + adjustAppToken);
            Log.e("ElbeBexMain", "getFirstInstallTime：" + getFirstInstallTime());
            initAppId = gbId;
            packageName = getPackName();
            activity = (Activity) context;
            this.bannerBackgroundColor = bannerBackgroundColor;
            // Runs before the cached preferences are read, so Adjust always starts with the token
            // passed into this call.
            initAdjust();
            // initConsent reads umpTestDeviceId and activity, and both are set by this point.
            initConsent();
            if ("yes".equalsIgnoreCase(supportFirebase)) {
                firebaseFlag = "yes";
            }
            this.gbId = gbId;
            prefs = this.context.getSharedPreferences("HwSDK", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            // With true, the asset is only checked and its values are not applied. A missing file,
            // bad JSON or a gb_id different from gbId shows a dialog and throws RuntimeException.
            loadLocalConfig(true);
            // Written only on the first run; isHwInterstitialReady measures noAdTime from it. The
            // put is committed together with the counters below.
            if (prefs.getLong("InstallTime", 0L) == 0L) {
                prefsEditor.putLong("InstallTime", System.currentTimeMillis());
            }
            // isNewDay also commits the new LastLoginTime, so a second call on the same date
            // returns false.
            boolean newDay = isNewDay();
            // The resets go to preferences only; the fields keep their defaults, which are already
            // 0 on the single preInit.
            if (newDay) {
                Log.i("ElbeBexMain", "onCreate: is new day");
                prefsEditor.putInt("playedGameCount", 0);
                prefsEditor.putLong("lastShowAdTime", System.currentTimeMillis());
                prefsEditor.putInt("todayWatchTimes", 0);
                prefsEditor.putInt("todayRequestTimes", 0);
                // Read by the IronSource init callback; a missing value counts as a new day there.
                prefsEditor.putBoolean("hwIsNewDay", true);
            } else {
                Log.i("ElbeBexMain", "onCreate: is not a new day");
                playedGameCount = prefs.getInt("playedGameCount", 0);
                lastShowAdTime = prefs.getLong("lastShowAdTime", 0L);
                todayWatchTimes = prefs.getInt("todayWatchTimes", 0);
                todayRequestTimes = prefs.getInt("todayRequestTimes", 0);
                prefsEditor.putBoolean("hwIsNewDay", false);
            }
            // commit writes synchronously and flushes every pending put, including InstallTime and
            // LastLoginTime.
            prefsEditor.commit();
            // Set only by a successful network parse, so a first install, or a run where every
            // fetch failed, takes the request branch.
            boolean hasServerParams = prefs.getBoolean("hasISServerParams", false);
            if (hasServerParams) {
                Log.i("ElbeBexMain", "preInit: 服务端参数已缓存");
                newInstallFlag = "0";
                interToRewardCount = prefs.getString("interChangeToVideoCount", interToRewardCount);
                interToRewardIntervalTime = prefs.getString("interChangeToVideoIntervalTime", interToRewardIntervalTime);
                interAdsInterval = prefs.getString("interadsinteral", interAdsInterval);
                noAdTime = prefs.getString("noadtime", noAdTime);
                noAdsInterval = prefs.getString("hwnoadsinterval", noAdsInterval);
                interAdsCount = prefs.getString("interadscount", interAdsCount);
                timeInterval = prefs.getString("timeInterval", timeInterval);
                maxBannerId = prefs.getString("maxBannerID", maxBannerId);
                ironSourceAppKey = prefs.getString("appKey", ironSourceAppKey);
                ironSourceDebugger = prefs.getString("ironsourceDebugger", ironSourceDebugger);
                ironSourceBannerId = prefs.getString("ironsourceBannerID", ironSourceBannerId);
                ironSourceInterId = prefs.getString("ironsourceInterID", ironSourceInterId);
                ironSourceRewardId = prefs.getString("ironsourceRewardID", ironSourceRewardId);
                apsAppId = prefs.getString("APS_APP_ID", apsAppId);
                apsBannerId = prefs.getString("APSBannerID", apsBannerId);
                apsVideoInterId = prefs.getString("APSVideoInterID", apsVideoInterId);
                admobBannerId = prefs.getString("admobBannerID", admobBannerId);
                bannerSourceFlag = prefs.getString("isBannerMaxOrAdmob", bannerSourceFlag);
                splashAdSwitch = prefs.getString("splashAdSwitch", splashAdSwitch);
                adjustAppToken = prefs.getString("adjust_token", adjustAppToken);
                importantEventToken = prefs.getString("hwImportantToken", importantEventToken);
                purchaseToken = prefs.getString("hwPurchaseToken", purchaseToken);
                serviceErrorToken = prefs.getString("hwServiceErrorToken", serviceErrorToken);
                sdkUrl = prefs.getString("sdk_url", sdkUrl);
                adjustPurchaseFlag = prefs.getString("isAdjustPurchase", adjustPurchaseFlag);
                purchaseRatio = prefs.getString("purchaseRatio", purchaseRatio);
                purchaseSubscribeRatio = prefs.getString("purchaseSubscribeRatio", purchaseSubscribeRatio);
                purchaseLogFlag = prefs.getString("purchaseTestLog", "0");
                isSdkJudge = prefs.getString("isSDKJudge", "1");
                // The SDKs start from cached values before any network refresh. Setting
                // serverParamsCached afterwards keeps the refresh parse from starting them a
                // second time.
                initThirdPartySdks();
                serverParamsCached = true;
            } else {
                newInstallFlag = "1";
                Log.i("ElbeBexMain", "preInit: 新安装，向adconfig请求参数");
                // gbId is short and has no "http", so requestTabJsonWithAb expands it into the
                // full tab_json URL.
                requestTabJsonWithAb(this.gbId, "0");
            }
            // A new day refreshes the cached config. The parse updates fields and preferences, but
            // the SDKs have already started with the earlier values.
            if (newDay && hasServerParams) {
                Log.i("ElbeBexMain", "preInit: 过了一天，向adconfig请求参数，更新本地存储的值");
                requestTabJsonWithAb(this.gbId, "0");
            }
            if ("yes".equalsIgnoreCase(requestAbTest)) {
                String savedAdid = prefs.getString("adid", "");
                // isTimeUp is evaluated first, so when its interval has passed it stamps
                // LastRequestABTime even if newDay alone would have triggered the request. A
                // stored adid shorter than five characters counts as missing.
                if (isTimeUp() || newDay || savedAdid.length() < 5) {
                    Log.i("ElbeBexMain", "preInit: 时间到，请求AB参数，更新本地存储的值");
                    requestAdidWithRetry();
                }
            }
            return;
        }
        Log.e("ElbeBexMain", "ElbeBexMain 初始化失败，请确保初始化参数是否正确");
    }

    //距离上次请求AB参数的小时数是否达到 timeInterval
    public final boolean isTimeUp() {
        long currentTimeMillis = System.currentTimeMillis();
        // Formatting and parsing at second resolution drops the milliseconds from both times. A
        // parse failure lands in the catch and returns false.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = dateFormat.format(currentTimeMillis);
        long lastRequestTimeMillis = prefs.getLong("LastRequestABTime", 0L);
        String lastRequestTime = dateFormat.format(lastRequestTimeMillis);
        try {
            Date currentDate = dateFormat.parse(currentTime);
            Date lastDate = dateFormat.parse(lastRequestTime);
            long diff = currentDate.getTime() - lastDate.getTime();
            // Worked example: times 26 hours apart give days 1 and a rest of 2 hours, so hours is
            // 2. It holds the hours left after whole days, not the total.
            long days = diff / DateUtils.DAY_IN_MILLIS;
            long rest = diff - DateUtils.DAY_IN_MILLIS * days;
            long hours = rest / DateUtils.HOUR_IN_MILLIS;
            long minutes = (rest - DateUtils.HOUR_IN_MILLIS * hours) / DateUtils.MINUTE_IN_MILLIS;
            Log.i("ElbeBexMain", "isTimeUp: days:" + days);
            Log.i("ElbeBexMain", "isTimeUp: hours:" + hours);
            Log.i("ElbeBexMain", "isTimeUp: minutes:" + minutes);
            Log.i("ElbeBexMain", "isTimeUp: lastLoginTimeMills:" + lastRequestTimeMillis);
            Log.i("ElbeBexMain", "isTimeUp: lastLoginTime:" + lastRequestTime);
            Log.i("ElbeBexMain", "isTimeUp: currentTime:" + currentTime);
            // With timeInterval "4", the 26-hour case returns false because hours is 2. A stored
            // time of 0 means no earlier request and always gives true.
            if (hours < Integer.parseInt(timeInterval) && lastRequestTimeMillis != 0L) {
                return false;
            }
            Log.i("ElbeBexMain", "isTimeUp: hours大于:" + timeInterval);
            // The new time is stored only on the true path, so a false result keeps the interval
            // counting from the old request.
            prefsEditor.putLong("LastRequestABTime", currentTimeMillis);
            prefsEditor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Works only after initConsent has run inside preInit; before that, consentInformation is null
     * and this throws NullPointerException.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    //用来添加测试用的设备ID
    public void setUmpTestDeviceId(String testDeviceId) {
        umpTestDeviceId = testDeviceId;
    }

    /**
     * Shows the UMP privacy options form on the UI thread. When the form is dismissed, it passes
     * the stored TCF purpose-consent flag on to IronSource.
     */
    public void showPrivacyOptions() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        activity,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                //更新后的回调
                                String savedConsentString = PreferenceManager.getDefaultSharedPreferences(context)
                                        .getString("IABTCF_PurposeConsents", "");
                                Log.e("ElbeBexMain", "6呵呵哈哈哈" + savedConsentString);
                                //第一个是否有效，并进行处理
                                if (!savedConsentString.isEmpty()) {
                                    String firstChar = String.valueOf(savedConsentString.charAt(0));
                                    Log.e("ElbeBexMain", "5呵呵哈哈哈" + firstChar);
                                    boolean consent = firstChar.equals("1");
                                    IronSource.setConsent(consent);
                                    Log.e("ElbeBexMain", "7呵呵哈哈哈" + consent);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Builds the consent request, with EEA debug geography and the hashed test device id when one
     * was set. It then asks UMP for an update, and on success loads the consent form if UMP
     * requires it.
     */
    public final void initConsent() {
        ConsentRequestParameters params;
        if (!umpTestDeviceId.isEmpty()) {
            Log.i("ElbeBexMain", "umpTestDeviceIdentifiers有值");
            // 测试用的编号
            String testDeviceId = umpTestDeviceId;
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(context)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(testDeviceId)
                    .build();
            params = new ConsentRequestParameters
                    .Builder()
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            Log.i("ElbeBexMain", "umpTestDeviceIdentifiers是空值");
            params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }

        // The update callback runs the form flow. A failure is only logged, and this class does
        // not retry it.
        consentInformation =
                UserMessagingPlatform.getConsentInformation(context);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    loadAndShowConsentForm();
                },
                error -> {
                    Log.e("ElbeBexMain", String.format("CMP报错%s: %s", error.getErrorCode(), error.getMessage()));
                });
    }

    /**
     * The form is shown only when UMP requires it, but the callback runs either way, with error
     * null when nothing went wrong.
     */
    private void loadAndShowConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> {
            // 弹出窗口后的回调。
            handleConsentResult(error);
        });
    }

    /**
     * A form error is logged but does not stop the consent check. IronSource gets a consent value
     * only once UMP says ads may be requested.
     */
    private void handleConsentResult(final FormError error) {
        if (error != null) {
            Log.e("ElbeBexMain", String.format("CMP错误%s: %s", error.getErrorCode(), error.getMessage()));
        }
        if (consentInformation.canRequestAds()) {
            Log.e("ElbeBexMain", "1呵呵哈哈哈" +consentInformation.getConsentStatus());
            final String savedConsentString = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PurposeConsents", "");

            Log.i("ElbeBexMain", "6呵呵哈哈哈" +savedConsentString);
            
            //第一个是否有效，并进行处理
            if (!savedConsentString.isEmpty()) {
                // '1' in the first position means consent; any other character, such as '0',
                // passes false.
                boolean consent = String.valueOf(savedConsentString.charAt(0)).equals("1");
                IronSource.setConsent(consent);
                Log.i("ElbeBexMain", "7呵呵哈哈哈" +consent);
            }
        }
    }

    /**
     * Sends the AB request at once with whatever adid is stored. It then polls every 5 s until
     * Adjust has an adid to save and resend with, or until the count passes 30.
     */
    public final void requestAdidWithRetry() {
        adidRequestCount++;
        if (adidRequestCount == 1) {
            Log.i("ElbeBexMain", "发出ab请求");
            requestSegmentWithSavedAdid();
        }
        //每次延时5s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // adidRequestCount grows by one per attempt, so polling stops after about 30
                // attempts of five seconds each, roughly 150 seconds.
                if (adidRequestCount > 30) {
                    return;
                }
                String tempAdid = prefs.getString("adid", "");
                // When Adjust has an adid and none is stored, it is saved and the request is
                // resent. When a stored adid of five or more characters exists, neither branch
                // runs and polling ends.
                if (Adjust.getAdid() != null && tempAdid.length() < 5) {
                    Log.i("ElbeBexMain", "sucess--Adjust.getAdid: " + Adjust.getAdid());
                    prefsEditor.putString("adid", Adjust.getAdid());
                    prefsEditor.commit();
                    requestSegmentWithSavedAdid();
                } else if (tempAdid.length() < 5) {
                    Log.i("ElbeBexMain", "failed--Adjust.getAdid: " + Adjust.getAdid());
                    // The recursive call only raises the count and schedules the next check. It
                    // does not resend, because the count is already past 1.
                    requestAdidWithRetry();
                }
            }
        }, 5 * 1000);   //延时5s
    }

    public final void requestSegmentWithSavedAdid() {
        // The stored adid wins over the field. adid is null only when nothing is stored and the
        // field was never set, and then an empty id is sent.
        adid = prefs.getString("adid", adid);
        Log.i("ElbeBexMain", "before-requestGBSetSegment--Adjust.getAdid: " + adid);
        if (adid != null) {
            requestSegment(adid);
        } else {
            requestSegment("");
            Log.i("ElbeBexMain", "else-requestGBSetSegment--Adjust.getAdid: " + adid);
        }
    }

    /**
     * 获取android id
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return "";
    }

    /**
     * The argument is either an Adjust id or, on retries, the full URL from serverParamsUrl; the
     * presence of "http" tells them apart.
     */
    public final void requestSegment(String adid) {

        Log.i("ElbeBexMain", "onCreate: initHwSDK");
        String strURl = adid;
        if (!adid.contains("http")) {
            strURl = "https://ab.adconfig.example/abtest/getConfig?app_id=" + gbId + "&adjust_id=" + adid + "&platform=android&platform_version=" + Build.VERSION.SDK_INT + "&sdk_version=" + "10.2.53" + "&app_version=" + getVersionCode() + "&is_new=" + newInstallFlag;
            String ca = getCountryCode(context);

            // Anything but a two-letter country, such as an empty string, is sent as "-1".
            ca = ca.length() == 2 ? ca : "-1";
            strURl += "&country=" + ca;
            strURl += "&installTime=" + getFirstInstallTime();
            strURl += "&device_id=" + getAndroidId(context);
        }

        Log.i("ElbeBexMain", "requestGBSetSegment parseServerParams" + strURl);
        // Stored before the network check, so the offline retry and retrySetSegment resend this
        // exact URL.
        this.serverParamsUrl = strURl;
        if (isNetworkAvailable(context)) {
            Log.i("ElbeBexMain", "InitSDK: network available");
            try {
                Log.i("ElbeBexMain", "Time2 parseServerParams");
                sendSegmentRequest(serverParamsUrl);

            } catch (Exception e) {
                Log.i("ElbeBexMain", "initHwSDK: " + e.toString());
                e.printStackTrace();
            }
        } else {
            // When offline, it checks again every 5 s with no limit, on a Handler bound to the
            // calling thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("ElbeBexMain", "InitSDK: network not available");
                    requestSegment(serverParamsUrl);
                }
            }, 5 * 1000);   //延时5s
        }
        Log.i("ElbeBexMain", "onCreate: strURl:" + strURl);
    }

    /**
     * Builds a fresh request each time but reuses one client. The callbacks run on an OkHttp
     * worker thread, which is why retrySetSegment switches to the UI thread before creating a
     * Handler.
     */
    public final void sendSegmentRequest(String strURl) throws Exception {
        Log.i("ElbeBexMain", "parseServerParams: " + strURl);
        Log.i("ElbeBexMain", "parseServerParams: request is null");
        legacyConfigRequest = new Request.Builder()
                .addHeader("Connection", "close")
                .url(strURl).build();
        if (legacyHttpClient == null) {
            //判断当前运行的 Android 系统版本号，是否高于或等于 Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                Log.i("ElbeBexMain", "parseServerParams: 系统版本过低");
                return;
            }
            Log.i("ElbeBexMain", "parseServerParams: okHttpClient is null");
            legacyHttpClient = new OkHttpClient();
        }
        legacyHttpClient.newCall(legacyConfigRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ElbeBexMain", "onFailure: " + e.toString());
                // A transport failure retries and also reports a service error with code "4001"
                // and type "2001".
                retrySetSegment();
                Log.e("ElbeBexMain", "新增的token===onFailure: " + serviceErrorToken);
                trackServiceError(e.toString(), "4001", "2001");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final Headers responseHead = response.headers();
                    for (int i = 0; i < responseHead.size(); i++) {
                        System.out.println(responseHead.name(i) + ": " + responseHead.value(i));
                        Log.i("ElbeBexMain", "onResponse: header " + responseHead.value(i));
                    }
                    Log.i("ElbeBexMain", "run: threadid:" + Thread.currentThread().getId());

                    // string() reads the whole body and closes it; parsing then runs on the worker
                    // thread.
                    final String jsonData = response.body().string();
                    parseSetSegJson(jsonData);
                } else {
                    // A non-2xx response is closed before the retry, and its HTTP status, such as
                    // 503, becomes the error code.
                    response.close();
                    retrySetSegment();

                    Log.e("ElbeBexMain", "新增的token===onResponse Failure: " + serviceErrorToken);
                    String errorCode = String.valueOf(response.code());
                    trackServiceError(response.message(), errorCode, "2001");

                    Log.e("ElbeBexMain", "onResponse Failure: " + response.message());
                    Log.e("ElbeBexMain", "onResponse Failure: " + response.code());
                }
            }
        });
    }

    /**
     * Counts and stores the failure, then stops after at most four retries. Each retry waits 3 s
     * and resends serverParamsUrl.
     */
    public final void retrySetSegment() {
        abRequestCount++;
        prefsEditor.putInt("todaySetABRequestTimes", abRequestCount);
        prefsEditor.commit();
        Log.i("ElbeBexMain", "requestSetSegAgain: " + abRequestCount);
        if (abRequestCount > 4) {
            return;
        }
        // The Handler is created inside a UI-thread runnable so it binds to the main Looper. The
        // OkHttp callback thread that calls this method has no Looper of its own.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSegment(serverParamsUrl);
                    }
                }, 3 * 1000);   //延时3s
            }
        });
    }

    public void parseSetSegJson(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // data may be an array or a string holding one, because it is turned into a string and
            // parsed again.
            final JSONArray jsonArray = new JSONArray(jsonObject.get("data").toString());
            if (jsonArray.length() > 0) {
                JSONObject firstEntry = (JSONObject) jsonArray.get(0);
                // The whole array is stored only when its first entry has test_id. An empty array
                // or any other shape keeps the earlier value, and any parse error is only logged.
                if (firstEntry.has("test_id")) {
                    abTestParamsJson = jsonArray.toString();
                    prefsEditor.putString("abTestParams", abTestParamsJson);
                    prefsEditor.commit();
                    Log.i("ElbeBexMain", "parseSetSegJSONWithJSONArray==" + jsonArray);
                }
            }
        } catch (Exception e) {
            Log.i("ElbeBexMain", "parseJSONWithJSONObject: error " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 获取保存的AB测试参数
     */
    public String getAbTestParams() {
        return prefs.getString("abTestParams", abTestParamsJson);
    }

    /**
     * 设置AB 是否有效
     */
    public void setAbTestState(String state) {
        if ("yes".equalsIgnoreCase(state)) {
            abTestState = "yes";
            prefsEditor.putString("abTestState", "yes");
            prefsEditor.commit();
        } else {
            abTestState = "no";
            prefsEditor.putString("abTestState", "no");
            prefsEditor.commit();
        }
    }

    /**
     * A live Adjust adid wins; otherwise the stored one is used, then the field, which may be
     * null.
     */
    public String getAdid() {
        String tempAdid = prefs.getString("adid", adid);

        Log.i("ElbeBexMain", "HwGetAdjustID--Adjust.getAdid: " + tempAdid);
        return Adjust.getAdid() != null ? Adjust.getAdid() : tempAdid;
    }

    /**
     * Starts IronSource with the current app key; its completion callback registers the listeners
     * and starts the first interstitial and banner loads. It also registers APS when an APS app id
     * is set, and starts the ad quality SDK with the same key.
     */
    public final void initThirdPartySdks() {
        // Reread from preferences with default "0", so the field's current value is replaced here.
        ironSourceDebugger = prefs.getString("ironsourceDebugger", "0");
        if ("1".equals(ironSourceDebugger)) {
            IntegrationHelper.validateIntegration(activity);
        }

        if (Adjust.getAdid() != null) {
            Log.i("ElbeBexMain", "Adjust.getAdid: " + Adjust.getAdid());
            // Gives IronSource the Adjust adid as its user id when Adjust already has one;
            // otherwise the impression and LTV handlers set it later.
            IronSource.setUserId(Adjust.getAdid());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // APS registers only for an app id longer than five characters, and only on API 19 or
            // newer.
            if (apsAppId.length() > 5) {
                AdRegistration.getInstance(apsAppId, context);
                AdRegistration.enableLogging(true);
            }
        }

        InitializationListener initializationListener = new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.i("ElbeBexMain", "onInitializationComplete: ");

                // The listeners are registered before the loads below, so the first load results
                // reach them.
                registerRewardedListener();
                registerInterstitialListener();
                createIronSourceBanner();
                registerImpressionListener();
                loadApsInterstitial();
                loadApsBanner();
                // Defaults to true, so a run with no stored flag counts as a new day.
                if (prefs.getBoolean("hwIsNewDay", true)) {
                    Log.i("ElbeBexMain", "isNewDay: hwAdInitSuccess");
                    notifyStateChanged();
                }
            }
        };
        IronSource.init(activity, ironSourceAppKey, initializationListener);
        ISAdQualityInitListener adQualityInitListener = new ISAdQualityInitListener() {
            @Override
            public void adQualitySdkInitSuccess() {
                Log.d("AdQualityInitListener", "adQualitySdkInitSuccess");
            }

            @Override
            public void adQualitySdkInitFailed(ISAdQualityInitError errorType, String msg) {
                Log.d("AdQualityInitListener", "adQualitySdkInitFailed " + errorType + " message: " + msg);
            }
        };
        ISAdQualityConfig.Builder adQualityConfigBuilder = new ISAdQualityConfig.Builder().setAdQualityInitListener(adQualityInitListener);
        if (Adjust.getAdid() != null) {
            Log.i("ElbeBexMain", "adQualityConfigBuilder-Adjust.getAdid: " + Adjust.getAdid());
            // The ad quality user id is set only if the Adjust adid is known at this moment;
            // nothing in this class updates it later.
            adQualityConfigBuilder.setUserId(Adjust.getAdid());
        }
        adQualityConfigBuilder.setLogLevel(ISAdQualityLogLevel.INFO);
        ISAdQualityConfig adQualityConfig = adQualityConfigBuilder.build();
        IronSourceAdQuality.getInstance().initialize(activity, ironSourceAppKey, adQualityConfig);
    }

    /**
     * Returns without loading when the IronSource interstitial id is blank or shorter than five
     * characters. Without an APS video id it loads IronSource directly; with one it first asks APS
     * for a bid and hands that bid to IronSource. Every APS outcome handled here, whether success,
     * failure or JSON error, ends in loadHwInterstitial, so an IronSource load follows.
     */
    public final void loadApsInterstitial() {
        if (TextUtils.isEmpty(ironSourceInterId)) {
            return;
        }
        if (ironSourceInterId != null && ironSourceInterId.length() < 5) {
            return;
        }
        if (apsVideoInterId.length() < 5) {
            loadHwInterstitial();
        } else {
            Log.e("ElbeBexMain", "APS InterstitialAd加载" + apsVideoInterId);
            DTBAdRequest interstitialAdLoader = new DTBAdRequest();
            // Asks for one APS video slot of 320 by 480 under this id.
            interstitialAdLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, apsVideoInterId));

            interstitialAdLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.e("ElbeBexMain", "APSInterstitialAd加载广告失败" + adError.getMessage());
                    loadHwInterstitial();
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    try {
                        Log.e("ElbeBexMain", "APSInterstitialAd-onSuccess");
                        Log.e("ElbeBexMain", "APS Inter-onSuccess" + SDKUtilities.getBidInfo(dtbAdResponse));
                        Log.e("ElbeBexMain", "2APS Inter-onSuccess" + SDKUtilities.getPricePoint(dtbAdResponse));
                        // The bid reaches IronSource as network data for "APS", keyed by the
                        // interstitial ad unit name, and is set before loadHwInterstitial runs.
                        JSONObject bid = new JSONObject();
                        bid.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                        bid.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                        bid.put("uuid", apsVideoInterId);
                        JSONObject bidCollection = new JSONObject();
                        bidCollection.put(IronSource.AD_UNIT.INTERSTITIAL.toString(), bid);
                        IronSource.setNetworkData("APS", bidCollection);
                        loadHwInterstitial();
                    } catch (JSONException e) {
                        Log.e("ElbeBexMain", "APSInterstitialAd-error");
                        loadHwInterstitial();
                    }
                }
            });
        }
    }

    /**
     * Uses the same guards as the interstitial path, applied to the banner id. Without an APS
     * banner id it calls IronSource.loadBanner directly; with one it asks APS for a 320 by 50 bid
     * and passes it to IronSource together with the ad size.
     */
    public void loadApsBanner() {
        if (TextUtils.isEmpty(ironSourceBannerId)) {
            return;
        }
        if (ironSourceBannerId != null && ironSourceBannerId.length() < 5) {
            return;
        }
        if (apsBannerId.length() < 5) {
            IronSource.loadBanner(ironSourceBanner);
        } else {
            Log.e("ElbeBexMain", "APS BannerAd加载" + apsBannerId);
            /** Declare an ad loader object **/
            DTBAdRequest bannerAdLoader = new DTBAdRequest();
            // With refresh on, APS calls back again with later bids, and bannerRetryEnabled lets
            // only the first callback start an IronSource load.
            bannerAdLoader.setRefreshFlag(true);
            /** Configure the ad loader object **/
            bannerAdLoader.setSizes(new DTBAdSize(320, 50, apsBannerId));

            bannerAdLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.e("ElbeBexMain", "APS Banner Failed to load the ad " + adError.getMessage());
                    if (bannerRetryEnabled) {
                        bannerRetryEnabled = false;
                        IronSource.loadBanner(ironSourceBanner);
                    }
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    try {
                        Log.e("ElbeBexMain", "APS Banner-onSuccess" + SDKUtilities.getBidInfo(dtbAdResponse));
                        Log.e("ElbeBexMain", "2APS Banner-onSuccess" + SDKUtilities.getPricePoint(dtbAdResponse));
                        JSONObject bid = new JSONObject();
                        bid.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                        bid.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                        bid.put("uuid", apsBannerId);
                        // The width and height come from the first ad in the APS response.
                        bid.put("width", dtbAdResponse.getDTBAds().get(0).getWidth());
                        bid.put("height", dtbAdResponse.getDTBAds().get(0).getHeight());
                        JSONObject bidCollection = new JSONObject();
                        bidCollection.put(IronSource.AD_UNIT.BANNER.toString(), bid);
                        IronSource.setNetworkData("APS", bidCollection);
                        if (bannerRetryEnabled) {
                            bannerRetryEnabled = false;
                            IronSource.loadBanner(ironSourceBanner);
                        }
                    } catch (JSONException e) {
                        // A JSON error loads the IronSource banner without checking
                        // bannerRetryEnabled.
                        IronSource.loadBanner(ironSourceBanner);
                        Log.e("ElbeBexMain", "APS Banner-error");
                    }
                }
            });
        }

    }

    /**
     * A value without "http" and shorter than 20 characters is taken as an app id. Country and
     * hwABtest are then appended with "&", so the URL must already have a query string.
     */
    public final void requestTabJsonWithAb(String strURl, String abTestFlag) {

        Log.i("ElbeBexMain", "onCreate: initHwSDK");

        if (!strURl.contains("http") && strURl.length() < 20) {
            // For example, app id "123" with country "US" ends up as
            // "...tab_json?appid=123&country=US&hwABtest=0".
            strURl = "https://console.adconfig.example/advertise/tab_json?appid=" + strURl;
        }
        String ca = getCountryCode(context);
        ca = ca.length() == 2 ? ca : "-1";
        strURl += "&country=" + ca;
        // A null flag leaves hwABtest out of the URL.
        if (abTestFlag != null) {
            strURl += "&hwABtest=" + abTestFlag;
        }
        Log.i("ElbeBexMain", "onCreate: strURl:" + strURl);
        loadTabJson(strURl);
    }

    /**
     * Starts Adjust in production mode with verbose logging, and its attribution and tracking
     * listeners only log.
     */
    public final void initAdjust() {
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, adjustAppToken, environment);

        Log.i("ElbeBexMain", "Init: AppToken：" + adjustAppToken);
        Log.i("ElbeBexMain", "environment: " + environment);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                Log.i("ElbeBexMain", "onAttributionChanged: " + adjustAttribution.toString());
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {

            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                Log.i("ElbeBexMain", "onFinishedEventTrackingSucceeded: " + adjustEventSuccess.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {

            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                Log.i("ElbeBexMain", "onFinishedEventTrackingFailed: " + adjustEventFailure.toString());
            }
        });

        config.setDefaultTracker("AJElbeBex");
        config.setSendInBackground(true);
        Adjust.onCreate(config);
        // Registered on the Application, so Adjust.onResume and onPause follow every activity from
        // here on; the one-shot guard in preInit keeps it from being registered twice.
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    /**
     * Reads firstInstallTime through the static appContext, and returns 0 before preInit has set
     * it.
     */
    public static long getFirstInstallTime() {
        if (appContext == null) {
            return 0;
        }
        PackageManager pm = appContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("ElbeBexMain", "getFirstInstallTime: " + packageInfo.firstInstallTime);
        return packageInfo.firstInstallTime;
    }

    /**
     * Returns the locale's country code, which can be empty; callers replace anything but two
     * letters with "-1".
     */
    public final String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Keeps the URL for retryServerConfig, then fetches now. When offline, it checks again every 5
     * s with no limit.
     */
    public final void loadTabJson(String strURl) {
        tabJsonUrl = strURl;
        if (isNetworkAvailable(context)) {
            Log.i("ElbeBexMain", "InitSDK: network available");
            fetchServerConfigSafely(tabJsonUrl);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("ElbeBexMain", "InitSDK: network not available");
                    loadTabJson(strURl);
                }
            }, 5 * 1000);   //延时5s
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a null context or
     * service gives false.
     */
    public final boolean isNetworkAvailable(Context context) {
        if (context == null) {
            Log.i("ElbeBexMain", "context:== null");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * Compares calendar dates as yyyy-MM-dd in the default time zone, so 23:50 and 00:10 the next
     * day count as a new day although only 20 minutes passed. A stored 0 formats to a long-past
     * date, so the first run counts as a new day.
     */
    public final boolean isNewDay() {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentTimeString = dateFormat.format(currentTime);
        long lastLoginTimeLong = prefs.getLong("LastLoginTime", 0);
        String lastLoginTime = dateFormat.format(lastLoginTimeLong);
        Log.i("ElbeBexMain", "isNewDay: lastLoginTime:" + lastLoginTime);
        Log.i("ElbeBexMain", "isNewDay: currentTime:" + currentTimeString);
        Log.i("ElbeBexMain", "isNewDay: currentTime.equals(lastLoginTime):" + currentTimeString.equals(lastLoginTime));
        if (!currentTimeString.equals(lastLoginTime)) {
            // Stores now only on a new day and commits it, so a second call on the same date
            // returns false.
            prefsEditor.putLong("LastLoginTime", currentTime);
            prefsEditor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps fetchServerConfig so callers need not handle its checked Exception. Errors thrown
     * while the request is built are logged and not retried.
     */
    public final void fetchServerConfigSafely(String strURl) {
        try {
            Log.i("ElbeBexMain", "Time2 parseServerParams");
            fetchServerConfig(strURl);
        } catch (Exception e) {
            Log.i("ElbeBexMain", "initHwSDK: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The AdMob path runs on the calling thread. The IronSource path switches to the UI thread
     * when the caller is not on the thread named "main".
     */
    public void showBanner() {
        if ("1".equals(bannerSourceFlag)) {
            showAdmobBanner();
        } else {
            if ("main".equals(Thread.currentThread().getName())) {
                showIronSourceBanner();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showIronSourceBanner();
                    }
                });
            }
        }
    }

    /**
     * The IronSource hide switches threads by itself; the AdMob hide does not, so it needs to be
     * called on the UI thread.
     */
    public void hideBanner() {
        if ("1".equals(bannerSourceFlag)) {
            hideAdmobBanner();
        } else {
            hideIronSourceBanner();
        }
    }

    /**
     * May return null while no banner exists, and such a call starts a load or creates the banner.
     */
    public View getBannerView() {
        if ("1".equals(bannerSourceFlag)) {
            return getAdmobBannerAdView();
        } else {
            return getIronSourceBannerView();
        }
    }

    /**
     * Blank ids and ids shorter than five characters skip the load.
     */
    public final void loadAdmobBannerIfIdSet() {
        if (TextUtils.isEmpty(admobBannerId.trim())) {
            return;
        }
        if (admobBannerId != "" && admobBannerId.length() < 5) {
            return;
        }
        if (admobBannerView == null) {
            Log.i("ElbeBexMain", "creatAdmobBanner: 1111111111111");
        }
        loadAdmobBanner();
    }

    /**
     * Returns the current AdView even before it has loaded. When there is none, it starts a load
     * and returns null, so callers must ask again later.
     */
    public View getAdmobBannerAdView() {
        if (admobBannerView != null) {
            Log.i("ElbeBexMain", "getAdmobBannerAdView: 返回banner对象");
            return admobBannerView;
        } else {
            Log.i("ElbeBexMain", "getAdmobBannerAdView: 当前banner没有加载好，请稍后；正在重新加载");
            loadAdmobBanner();
            return null;
        }
    }

    /**
     * Every call builds a new AdView with a new listener; the old view is simply dropped, and the
     * request is built again so that the new view gets its ad size.
     */
    public final void loadAdmobBanner() {
        Log.i("ElbeBexMain", "loadAdmobBanner: ");
        // A missing id is only logged; the AdView is still built and the load is attempted.
        if (admobBannerId == null || admobBannerId.isEmpty()) {
            Log.i("ElbeBexMain", "banner id 为空，告知对接人员: ");
        }

        // Cleared so that requestAdmobBanner does not take its early return while the new view
        // loads.
        admobBannerLoaded = false;
        admobLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        //使用gravity设置对齐方式为居中底部显示
        admobLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        Log.i("ElbeBexMain", "requestBanner: 111111111111111");
        admobBannerView = new AdView(context);
        // Reset so that requestAdmobBanner sets the adaptive size on this new view.
        admobAdRequest = null;
        admobBannerView.setAdUnitId(admobBannerId);
        Log.i("ElbeBexMain", "requestBanner: 22222222222222222");
        admobBannerView.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("ElbeBexMain", "Banner onAdClosed: ");
            }

            @Override
            public void onAdFailedToLoad(final LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i("ElbeBexMain", "Banner onAdFailedToLoad: " + loadAdError.getCode());
                admobBannerLoaded = false;
                // Backoff: 2 s after the first failure, then 4, 8, 16 and 32, and 32 s from the
                // fifth failure on. The retry reuses this view and its request.
                bannerRetryCount++;
                long delay =
                        TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, bannerRetryCount)));
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        requestAdmobBanner();
                                    }
                                },
                                delay);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("ElbeBexMain", "Banner onAdOpened: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("ElbeBexMain", "a Banner onAdLoaded: ");
                bannerRetryCount = 0;
                admobBannerLoaded = true;
                // For example, an adapter class name containing "admob" becomes "Admob".
                mediationNetwork = normalizeMediationName(admobBannerView.getResponseInfo().getMediationAdapterClassName());
                if (bannerListener != null) {
                    bannerListener.onBannerLoadSuccess();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i("ElbeBexMain", "onAdClicked: ");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("ElbeBexMain", "Banner onAdImpression: 111111111111");
                String normalizedSource = normalizeMediationName(mediationNetwork);
                // A new paid listener is set on every impression and replaces the previous one, so
                // each paid event is reported once.
                admobBannerView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        Log.i("ElbeBexMain", "Banner onPaidEvent: micros:" + adValue.getValueMicros() + " cuurencyCode:" + adValue.getCurrencyCode() + " precisionType:" + adValue.getPrecisionType() + " classname：" + admobBannerView.getResponseInfo().getMediationAdapterClassName());
                        String adapterSource = admobBannerView.getResponseInfo().getMediationAdapterClassName();

                        // Converts micros to currency units: 12345 micros gives 0.012345, which
                        // formatRevenue prints as "0.012345".
                        float revenueAmount = adValue.getValueMicros() * 1.0f / 1000000;
                        // The LTV string carries the raw adapter class name, while Firebase gets
                        // the normalized name.
                        String revenue = "adPlatform" + "=" + "Admob" + "&adtype" + "=" + "Banner" + "&adSource" + "=" + adapterSource + "&adRevenue" + "=" + formatRevenue(revenueAmount) + "&currentTime" + "=" + currentTimeMillis() + "&createID" + "=" + generateRandomId(6);
                        trackLtvRevenue(revenue);
                        reportAdmobPaidEvent(adValue, normalizedSource);
                    }
                });
            }
        });

        Log.i("ElbeBexMain", "requestBanner: 3333333333333333");
        requestAdmobBanner();
    }

    /**
     * Returns at once when an ad is already loaded. The request object and the adaptive size are
     * created once per AdView and then reused for every retry.
     */
    public final void requestAdmobBanner() {
        Log.i("ElbeBexMain", "requestAdmobBanner: ");
        if (admobBannerLoaded) {
            return;
        }

        // 创建 AdRequest 用于 admobBannerView 或其他自适应横幅
        if (admobAdRequest == null) {
            admobAdRequest = new AdRequest.Builder().build();
            Log.i("ElbeBexMain", "requestBanner: 44444444444444");

            // The size is taken from the screen width at the first request for this view and kept
            // for its retries.
            AdSize adaptiveSize = getAdaptiveBannerSize();
            bannerHeightPx = adaptiveSize.getHeightInPixels(context);
            Log.i("ElbeBexMain", "requestAdmobBanner: " + bannerHeightPx);

            admobBannerView.setAdSize(adaptiveSize);
            Log.i("ElbeBexMain", "requestBanner: 55555555555555555");
        }
        admobBannerView.loadAd(admobAdRequest);
    }

    /**
     * Converts the display width to dp for the anchored adaptive size: 1080 px at density 2.625
     * gives 411 dp, with the cast dropping the fraction.
     */
    public final AdSize getAdaptiveBannerSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


    /**
     * Handles three cases. A view hidden with GONE is made visible again, a loaded view not yet
     * shown is attached at the bottom centre, and anything else starts a reload. A load success
     * does not show the banner by itself, so showBanner has to be called again.
     */
    public void showAdmobBanner() {
        Log.i("ElbeBexMain", "showAdmobBanner: ");

        if (admobBannerShowing) {
            Log.i("ElbeBexMain", "showAdmobBanner: set banner ");
            return;
        }

        if (admobBannerView != null && admobBannerView.getVisibility() == View.GONE) {
            Log.i("ElbeBexMain", "showAdmobBanner: banner is re visible");
            admobBannerShowing = true;
            admobBannerView.setVisibility(View.VISIBLE);
        } else if (admobBannerView != null && admobLayoutParams != null && admobBannerLoaded) {
            Log.i("ElbeBexMain", "showAdmobBanner: banner show");
            admobBannerShowing = true;
            // A view can have only one parent, and removing it first avoids the
            // IllegalStateException that addView throws for a child that already has one.
            if (admobBannerView.getParent() != null) {
                Log.i("ElbeBexMain", "add a view: first remove before add ");
                ((ViewGroup) admobBannerView.getParent()).removeView(admobBannerView);
            }
            activity.addContentView(admobBannerView, admobLayoutParams);
        } else {
            // Clearing the showing flag lets the next showBanner call try again once the reload
            // finishes.
            Log.i("ElbeBexMain", "showAdmobBanner: reload");
            admobBannerShowing = false;
            loadAdmobBannerIfIdSet();
        }
    }


    /**
     * Removes the view from its parent instead of hiding it, so the next show takes the attach
     * branch as long as the view is still loaded.
     */
    public void hideAdmobBanner() {
        Log.i("ElbeBexMain", "hideAdmobBanner: ");
        if (admobBannerShowing) {
            Log.i("ElbeBexMain", "hideAdmobBanner: banner is showing");
            if (admobBannerView != null && admobBannerView.getVisibility() == View.VISIBLE) {
                Log.i("ElbeBexMain", "hideAdmobBanner: remove banner");
                admobBannerShowing = false;
                ((ViewGroup) admobBannerView.getParent()).removeView(admobBannerView);
            } else {
                Log.i("ElbeBexMain", "hideAdmobBanner: ");
            }
        } else {
            Log.i("ElbeBexMain", "hideAdmobBanner: banner is already hide");
        }
    }

    /**
     * Creates the SMART IronSource banner and its listener once, then on each call attaches the
     * view, hidden, through loadBanner. The actual IronSource ad requests come from loadApsBanner
     * or from the failure retry below.
     */
    public final void createIronSourceBanner() {
        if (TextUtils.isEmpty(ironSourceBannerId)) {
            return;
        }
        if (ironSourceBannerId != null && ironSourceBannerId.length() < 5) {
            return;
        }
        if (ironSourceBanner == null) {
            ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.SMART);
            ironSourceBanner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    Log.i("ElbeBexMain", "onBannerAdLoaded: ");
                    bannerRetryCount = 0;
                    // A loaded banner still stays GONE until showIronSourceBanner makes it
                    // visible.
                    ironSourceBannerLoaded = true;
                    if (bannerListener != null) {
                        bannerListener.onBannerLoadSuccess();
                    }
                }

                @Override
                public void onAdLoadFailed(IronSourceError error) {
                    Log.i("ElbeBexMain", "onBannerAdLoadFailed: " + error.getErrorMessage().toString());
                    ironSourceBannerLoaded = false;
                    // Uses the same backoff as the AdMob banner and shares bannerRetryCount with
                    // it. The retry calls IronSource.loadBanner directly, without a fresh APS bid.
                    bannerRetryCount++;
                    long delay =
                            TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, bannerRetryCount)));
                    if (bannerListener != null) {
                        bannerListener.onBannerLoadFailed();
                    }
                    new Handler()
                            .postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            IronSource.loadBanner(ironSourceBanner);
                                            notifyStateChanged();
                                        }
                                    },
                                    delay);
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {
                    Log.i("ElbeBexMain", "onBannerAdClicked: ");
                }

                @Override
                public void onAdScreenPresented(AdInfo adInfo) {
                    Log.i("ElbeBexMain", "onBannerAdScreenPresented: ");
                }

                @Override
                public void onAdScreenDismissed(AdInfo adInfo) {
                    Log.i("ElbeBexMain", "onBannerAdScreenDismissed: ");
                }

                @Override
                public void onAdLeftApplication(AdInfo adInfo) {
                    Log.i("ElbeBexMain", "onBannerAdLeftApplication: ");
                }
            });
        }

        loadBanner();
        notifyStateChanged();
    }

    /**
     * Makes no ad request: it attaches the banner view at the bottom of the content root and hides
     * it. It returns at once when a banner has already loaded.
     */
    public final void loadBanner() {
        Log.i("ElbeBexMain", "loadBanner: ");
        if (ironSourceBannerLoaded) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT

        );

        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // These params are replaced by contentParams when addView runs on the UI thread.
        ironSourceBanner.setLayoutParams(params);
        ironSourceBanner.setBackgroundColor(bannerBackgroundColor);

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT

        );

        contentParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // Shared field, read by the runnable posted below.
        contentRootView = activity.findViewById(android.R.id.content);

        // The removal runs on the calling thread while the add is posted to the UI thread, so the
        // old parent is gone before the add happens.
        if (ironSourceBanner.getParent() != null) {
            Log.i("ElbeBexMain", "loadBanner: first remove before add ");
            ((ViewGroup) ironSourceBanner.getParent()).removeView(ironSourceBanner);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentRootView.addView(ironSourceBanner, contentParams);
            }
        });

        Log.i("ElbeBexMain", "loadBanner: banner");
        // Set at once, before the posted add runs, so the banner is attached already hidden.
        ironSourceBanner.setVisibility(View.GONE);
    }

    /**
     * Height of the AdMob adaptive banner in pixels; it stays 0 until requestAdmobBanner has run.
     */
    public int getBannerHeightPx(){
        Log.i("ElbeBexMain", "getBannerHeightPx: " + bannerHeightPx);
        return bannerHeightPx;
    }

    /**
     * Null until createIronSourceBanner has made the view; this call starts the creation but still
     * returns null.
     */
    public View getIronSourceBannerView() {
        if (ironSourceBanner != null) {
            Log.i("ElbeBexMain", "getBannerAdView: ");
            return ironSourceBanner;
        } else {
            Log.i("ElbeBexMain", "getBannerAdView: ");
            createIronSourceBanner();
            return null;
        }
    }

    /**
     * Makes the view visible even when no ad has loaded yet. It must run on the UI thread, which
     * showBanner takes care of.
     */
    public void showIronSourceBanner() {
        Log.i("ElbeBexMain", "showBanner: ");

        if (ironSourceBanner != null) {
            ironSourceBanner.setVisibility(View.VISIBLE);
            notifyStateChanged();
        }
    }

    public void hideIronSourceBanner() {
        Log.i("ElbeBexMain", "hideBanner: ");
        if (ironSourceBanner != null) {
            if ("main".equals(Thread.currentThread().getName())) {
                ironSourceBanner.setVisibility(View.GONE);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ironSourceBanner.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    /**
     * On the IronSource path, a banner that has not loaded also triggers notifyStateChanged on the
     * singleton.
     */
    public boolean isBannerLoaded() {
        if ("1".equals(bannerSourceFlag)) {
            Log.i("ElbeBexMain", "isHwBannerAdLoaded: " + admobBannerLoaded);
            return admobBannerLoaded;
        } else {
            Log.i("ElbeBexMain", "isBannerLoaded: " + ironSourceBannerLoaded);

            if (!ironSourceBannerLoaded) {
                getInstance().notifyStateChanged();
            }

            return ironSourceBannerLoaded;
        }

    }

    /**
     * Sets the LevelPlay interstitial listener, and returns early when the interstitial id is
     * blank or shorter than five characters. Loads go through loadApsInterstitial: failures retry
     * it with backoff, and a close or a show failure reloads it.
     */
    public final void registerInterstitialListener() {
        if (TextUtils.isEmpty(ironSourceInterId)) {
            return;
        }
        if (ironSourceInterId != null && ironSourceInterId.length() < 5) {
            return;
        }
        LevelPlayInterstitialListener levelPlayInterstitialListener = new LevelPlayInterstitialListener() {
            /**
             * Invoked when the interstitial ad was loaded successfully.
             */
            @Override
            public void onAdReady(AdInfo adInfo) {
                Log.i("ElbeBexMain", "onInterstitialAdReady: ");
                interLoadFailCount = 0;
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialLoaded();
                }
            }

            /**
             * Invoked when the interstitial ad loading failed.
             * @param error - An object which represents the reason of loading failure.
             */
            @Override
            public void onAdLoadFailed(IronSourceError error) {
                Log.i("ElbeBexMain", "onInterstitialAdLoadFailed: " + error.getErrorMessage().toString());
                interLoadFailCount++;

                if (interstitialListener != null) {
                    interstitialListener.onInterstitialFailed();
                }

                // Failures 1 to 6 wait 2, 4, 8, 16, 32 and 64 s; later failures stay at 64 s.
                long delay =
                        TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interLoadFailCount)));
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each retry goes through loadApsInterstitial, so it first
                                        // asks APS for a fresh bid when an APS id is set.
                                        loadApsInterstitial();
                                        notifyStateChanged();
                                    }
                                },
                                delay);
            }

            /**
             * Invoked when the Interstitial Ad Unit has opened. This is the impression indication.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.i("ElbeBexMain", "onInterstitialAdOpened: ");

                if (interstitialListener != null) {
                    interstitialListener.onInterstitialShown();
                }

                // Both open and close record the time, so pacing counts from when the ad closes.
                recordLastShowTime();

            }

            /**
             * Invoked when the ad is closed and the user is about to return to the application.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.i("ElbeBexMain", "onInterstitialAdClosed: ");
                facebookInterReady = false;
                // Starts the next load as soon as the ad closes.
                loadApsInterstitial();
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialDismissed(false);
                }

                recordLastShowTime();

            }

            /**
             * Invoked when the interstitial was shown successfully.
             */
            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                Log.i("ElbeBexMain", "onInterstitialAdShowSucceeded: ");
            }

            /**
             * Invoked when the ad failed to show.
             * @param error - An object which represents the reason of showing failure.
             */
            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                Log.i("ElbeBexMain", "onInterstitialAdShowFailed: ");

                // A show failure reloads and reports the interstitial to the game as dismissed
                // with false.
                loadApsInterstitial();
                notifyStateChanged();

                if (interstitialListener != null) {
                    interstitialListener.onInterstitialDismissed(false);
                }
            }

            /**
             * Invoked when end user clicked on the interstitial ad.
             */
            @Override
            public void onAdClicked(AdInfo adInfo) {
                Log.i("ElbeBexMain", "onInterstitialAdClicked: ");

                if (interstitialListener != null) {
                    interstitialListener.onInterstitialClicked();
                }
            }
        };
        IronSource.setLevelPlayInterstitialListener(levelPlayInterstitialListener);

        notifyStateChanged();
    }

    /**
     * Lowercases the name, strips underscores, then maps the first key found, in the order tested,
     * to a display name. Unknown names come back lowercased without underscores, so "My_Net" gives
     * "mynet", and a null argument throws NullPointerException.
     */
    public final String normalizeMediationName(String adapterSource) {
        adapterSource = adapterSource.toLowerCase();
        adapterSource = adapterSource.replaceAll("_", "");
        if (adapterSource.contains("pangle")) {
            adapterSource = "CSJ";
        } else if (adapterSource.contains("unity")) {
            adapterSource = "UnityAds";
        } else if (adapterSource.contains("google ad manager")) {
            adapterSource = "Google Ad Manager";
        } else if (adapterSource.contains("admob")) {
            adapterSource = "Admob";
        } else if (adapterSource.contains("adcolony")) {
            adapterSource = "AdColony";
        } else if (adapterSource.contains("facebook") || adapterSource.contains("meta")) {
            adapterSource = "Facebook";
        } else if (adapterSource.contains("inmobi")) {
            adapterSource = "InMobi";
        } else if (adapterSource.contains("ironsource")) {
            adapterSource = "IronSource";
        } else if (adapterSource.contains("vungle")) {
            adapterSource = "Vungle";
        } else if (adapterSource.contains("fyber") || adapterSource.contains("dt exchange")) {
            adapterSource = "Fyber";
        } else if (adapterSource.contains("tapjoy")) {
            adapterSource = "Tapjoy";
        } else if (adapterSource.contains("mintegral")) {
            adapterSource = "Mintegral";
        } else if (adapterSource.contains("chartboost")) {
            adapterSource = "Chartboost";
        } else if (adapterSource.contains("smaato")) {
            adapterSource = "Smaato";
        } else if (adapterSource.contains("applovin")) {
            adapterSource = "AppLovin";
        }

        return adapterSource;
    }

    /**
     * Loads the IronSource interstitial directly, without an APS bid.
     */
    public final void loadHwInterstitial() {
        Log.i("ElbeBexMain", "loadHwInterAd: ");
        IronSource.loadInterstitial();
        notifyStateChanged();
    }

    /**
     * When IronSource has an ad ready, shows it on the UI thread, resets the game count in memory
     * and records the time at once, before the ad opens. Otherwise it starts a reload through the
     * APS path.
     */
    public final void showInterstitial() {
        Log.i("ElbeBexMain", "showInter: ");
        if (IronSource.isInterstitialReady()) {
            Log.i("ElbeBexMain", "showInter: inter is ready");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial();
                }
            });
            playedGameCount = 0;

            recordLastShowTime();
            notifyStateChanged();
        } else {
            Log.i("ElbeBexMain", "showInter: inter is not ready reload");
            loadApsInterstitial();
            notifyStateChanged();
            notifyStateChanged();
        }

    }

    /**
     * Not a pure query: in judged mode every call counts one game and stores it. The gates, in
     * order, are time since InstallTime above noAdTime, time since the last ad of at least
     * noAdsInterval, then either interAdsInterval passed or enough games counted, and finally
     * IronSource readiness. Config values that are not numbers throw NumberFormatException.
     */
    public boolean isHwInterstitialReady() {
        if (isSdkJudge.equals("1")) {
            Log.i("ElbeBexMain", "isHwInterAdLoaded--isSDKJudge=" + isSdkJudge);
            incrementPlayedGameCount();
            // Reset first, so any blocked gate makes the method return false.
            interstitialReady = false;
            Log.i("ElbeBexMain", "isHwInterAdLoaded: " + (System.currentTimeMillis() - lastShowAdTime));
            // A missing InstallTime defaults to now, which makes the age 0 and blocks the ad.
            if ((System.currentTimeMillis() - prefs.getLong("InstallTime", System.currentTimeMillis())) > (Long.parseLong(noAdTime) * 1000)) {
                if ((System.currentTimeMillis() - lastShowAdTime) < (Long.parseLong(noAdsInterval) * 1000)) {
                    Log.i("ElbeBexMain", "isHwInterAdLoaded: 20");
                } else if (((System.currentTimeMillis() - lastShowAdTime) >= (Long.parseLong(interAdsInterval) * 1000)) || ((Integer.parseInt(interAdsCount) > 0) && (playedGameCount >= Integer.parseInt(interAdsCount)))) {
                    interstitialReady = IronSource.isInterstitialReady();
                    Log.i("ElbeBexMain", "isHwInterAdLoaded: 30 :" + interstitialReady);
                    Log.i("ElbeBexMain", "isHwInterAdLoaded: " + interstitialReady);
                    if (interstitialReady) {
                        return true;
                    }
                    notifyStateChanged();
                }
            }
        } else {
            Log.i("ElbeBexMain", "isHwInterAdLoaded--isSDKJudge=" + isSdkJudge);
            interstitialReady = IronSource.isInterstitialReady();
            if (interstitialReady) {
                return true;
            }
            notifyStateChanged();
        }
        return interstitialReady;
    }

    public boolean isFacebookInterReady() {
        Log.i("ElbeBexMain", "isFacebookInter: " + facebookInterReady);
        return facebookInterReady;
    }

    /**
     * Either turns the request into a rewarded video, or shows an interstitial when
     * isHwInterstitialReady passes, which also counts a game. The swap counts in todayWatchTimes
     * and sets rewardInterPending, so the close is reported as an interstitial dismissal. When
     * both are blocked, it starts a load only if IronSource has no interstitial ready.
     */
    public void showHwInterstitial() {
        Log.i("ElbeBexMain", "showHwInterAd: ");

        if (isInterChangeToReward()) {
            rewardInterPending = true;
            todayWatchTimes++;
            prefsEditor.putInt("todayWatchTimes", todayWatchTimes);
            prefsEditor.commit();

            // Scene "test" is stored as RewardScene.
            showRewardVideoForScene("test");
        } else {
            if (isHwInterstitialReady()) {
                Log.i("ElbeBexMain", "showHwInterAd: 111");
                showInterstitial();
            } else {
                if (!IronSource.isInterstitialReady()) {
                    loadHwInterstitial();
                    notifyStateChanged();
                }
            }
        }
    }

    /**
     * Handles each IronSource impression that has revenue: it tags the impression Inter, Reward or
     * Banner from the ad unit name, and sends interstitial and rewarded revenue to the ad quality
     * SDK. Every tagged impression is then reported to Adjust, Firebase and the LTV event. A
     * banner impression starts a new APS banner bid when an APS banner id is set.
     */
    public final void registerImpressionListener() {
        /**
         * Add ImpressionDataListener
         */
        IronSource.addImpressionDataListener(new ImpressionDataListener() {

            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                if (null != impressionData) {
                    Log.i("ElbeBexMain", "onImpressionSuccess" + impressionData.toString());
                    if (null != impressionData.getRevenue()) {
                        if (Adjust.getAdid() != null) {
                            Log.i("ElbeBexMain", "Impression Adjust.getAdid: " + Adjust.getAdid());
                            IronSource.setUserId(Adjust.getAdid());
                        }

                        String unitType = impressionData.getAdUnit();
                        // Matched by substring of the ad unit name, interstitial before rewarded;
                        // anything else counts as a banner.
                        if (unitType.contains("interstitial")) {
                            adSourceType = "Inter";
                            ISAdQualityCustomMediationRevenue.Builder builder = new ISAdQualityCustomMediationRevenue.Builder()
                                    .setMediationNetwork(ISAdQualityMediationNetwork.SELF_MEDIATED)
                                    .setAdType(ISAdQualityAdType.INTERSTITIAL)
                                    .setPlacement(impressionData.getPlacement())
                                    .setRevenue(impressionData.getRevenue());
                            IronSourceAdQuality.getInstance().sendCustomMediationRevenue(builder.build());
                        } else if (unitType.contains("rewarded")) {
                            adSourceType = "Reward";
                            ISAdQualityCustomMediationRevenue.Builder builder = new ISAdQualityCustomMediationRevenue.Builder()
                                    .setMediationNetwork(ISAdQualityMediationNetwork.SELF_MEDIATED)
                                    .setAdType(ISAdQualityAdType.REWARDED_VIDEO)
                                    .setPlacement(impressionData.getPlacement())
                                    .setRevenue(impressionData.getRevenue());
                            IronSourceAdQuality.getInstance().sendCustomMediationRevenue(builder.build());
                        } else {
                            adSourceType = "Banner";
                            if (apsBannerId.length() > 5) {
                                loadApsBanner();
                            }
                        }

                        String tempImpressionData = impressionData.getAllData();
                        Log.i("ElbeBexMain", "tempImpressionData:" + tempImpressionData);
                        // The LTV report is posted 40 ms later and reads adSourceType at that
                        // moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String adData = "adPlatform" + "=" + "Ironsource" + "&adtype" + "=" + adSourceType + "&adSource" + "=" + impressionData.getAdNetwork() + "&adRevenue" + "=" + formatRevenue(impressionData.getRevenue()) + "&currentTime" + "=" + currentTimeMillis() + "&createID" + "=" + generateRandomId(6) + "&allImpressionData" + "=" + impressionData.getAllData();
                                trackLtvRevenue(adData);
                                if ("Banner".equals(adSourceType)) {
                                    notifyStateChanged();
                                }
                            }
                        }, 40);

                        Log.i("ElbeBexMain", "onImpressionSuccess:" + adSourceType);
                        // Only full-screen ads move lastShowAdTime; banner impressions do not.
                        if ("Inter".equals(adSourceType) || "Reward".equals(adSourceType)) {
                            recordLastShowTime();
                        }

                        reportAdjustRevenue(impressionData);
                        reportFirebaseImpression(impressionData);

                        // Kept as the latest revenue: 0.0123 from network "ironSource" is stored
                        // as "0.012300&adSource=ironSource", which trackUserLamination then sends.
                        String allAdRevenueData = formatRevenue(impressionData.getRevenue()) + "&adSource=" + impressionData.getAdNetwork();
                        prefsEditor.putString("adRevenue", allAdRevenueData);
                        prefsEditor.commit();
                    } else {
                        Log.i("ElbeBexMain", "impressionData.getAllData:" + impressionData.getAllData());
                    }
                }
            }
        });
    }

    /**
     * needSendRewardCallback is raised on open and cleared by the rewarded event or, a second after
     * the close event, by the close. This sends at most one close callback per showing.
     */
    public final void registerRewardedListener() {

        LevelPlayRewardedVideoListener rewardedVideoListener = new LevelPlayRewardedVideoListener() {

            /**
             * Invoked when the RewardedVideo ad view has opened.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.i("ElbeBexMain", "onRewardedVideoAdOpened: ");

                // Each open rearms the single callback for this showing and clears any earlier
                // reward.
                needSendRewardCallback = true;
                rewardWatched = false;
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoStarted();
                }

            }

            /*
             * Invoked when the RewardedVideo ad view is about to be closed.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.i("ElbeBexMain", "onRewardedVideoAdClosed: needSendReawardCallBack :" + needSendRewardCallback);

                // The rewarded event may come after the close event, so the callback waits a
                // second for it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (needSendRewardCallback) {
                            Log.i("ElbeBexMain", "onAdHidden: postRewardCloseCallBack");
                            // Reached only when no reward arrived within the second, so
                            // rewardWatched is false and the game gets closed without completed.
                            postRewardCloseCallback();
                            needSendRewardCallback = false;
                        }
                    }
                }, 1000);
                // Recorded at the close event, before the delayed callback runs.
                recordLastShowTime();
            }

            /*
             * Invoked when a rewarded video becomes available.
             */
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.i("ElbeBexMain", "onRewardedVideoAvailable");
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoLoadSuccess();
                }
            }

            /*
             * Invoked when the user completed the video and should be rewarded.
             *
             * @param - placement - the Placement the user completed a video from.
             */
            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                Log.i("ElbeBexMain", "onRewardedVideoAdRewarded: ");

                // Set before sending, so postRewardCloseCallback reports completed.
                rewardWatched = true;

                // When the reward comes first, completed and closed are sent before the close
                // event arrives, and the delayed close handler then finds the flag cleared.
                if (needSendRewardCallback) {
                    Log.i("ElbeBexMain", "onUserRewarded: postRewardCloseCallBack");
                    postRewardCloseCallback();
                    needSendRewardCallback = false;
                }
            }

            /*
             * Invoked when RewardedVideo call to show a rewarded video has failed
             * @param IronSourceError which includes information about the error
             */
            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.i("ElbeBexMain", "onRewardedVideoAdShowFailed: " + ironSourceError.getErrorMessage().toString());
                rewardWatched = false;
                if (rewardVideoListener != null) {
                    Log.i("ElbeBexMain", "onAdDisplayFailed: onRewardedVideoPlaybackError");
                    // A show failure calls closed directly, without going through
                    // postRewardCloseCallback, so rewardInterPending keeps its value.
                    rewardVideoListener.onRewardedVideoClosed();
                }
            }

            /*
             * Invoked when the video ad was clicked.
             *
             * @param - placement - the Placement the user clicked on.
             */
            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                Log.i("ElbeBexMain", "onRewardedVideoAdClicked: ");
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoClicked();
                }

            }

            @Override
            public void onAdUnavailable() {
            }
        };

        // Set the rewardedVideoListener
        IronSource.setLevelPlayRewardedVideoListener(rewardedVideoListener);
    }

    /**
     * Reports the impression to Adjust as ironSource SDK revenue in USD, with network, unit and
     * placement taken from it. The only caller passes impressions whose revenue is not null.
     */
    public final void reportAdjustRevenue(ImpressionData impressionData) {
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("ironsource_sdk");
        adjustAdRevenue.setRevenue(impressionData.getRevenue(), "USD");
        adjustAdRevenue.setAdRevenueNetwork(impressionData.getAdNetwork());
        adjustAdRevenue.setAdRevenueUnit(impressionData.getAdUnit());
        adjustAdRevenue.setAdRevenuePlacement(impressionData.getPlacement());

        Adjust.trackAdRevenue(adjustAdRevenue);

    }

    /**
     * Logs two events from one bundle, a custom one and the standard ad_impression; value is added
     * only when revenue is present.
     */
    public final void reportFirebaseImpression(ImpressionData impressionData) {
        if ("no".equals(firebaseFlag)) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "ironSource"); // ironSource确定固定，登记Firebase
        bundle.putString("ad_source", impressionData.getAdNetwork());
        bundle.putString("ad_format", impressionData.getAdUnit());
        bundle.putString("ad_unit_name", impressionData.getInstanceName());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        if (impressionData.getRevenue() != null) {
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, impressionData.getRevenue()); // ironSource使用的是Revenue单位dollars
        }
        firebaseAnalytics.logEvent("Ad_Impression_Revenue1", bundle);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
    }

    /**
     * Converts micros to units as a double, so 12345 gives 0.012345. The currency is always
     * labelled USD, whatever currency code AdValue carries.
     */
    public final void reportAdmobPaidEvent(AdValue adValue, String adapterSource) {
        if ("no".equals(firebaseFlag)) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putDouble("value", adValue.getValueMicros() / 1000000d);
        bundle.putString("currency", "USD");
        bundle.putString("precisionType", "" + adValue.getPrecisionType());
        bundle.putString("adNetwork", adapterSource);
        firebaseAnalytics.logEvent("Ad_Impression_Revenue1", bundle);
    }

    /**
     * Sends a standard Firebase purchase event, and skips it with a log when Firebase was not
     * enabled at preInit.
     */
    public final void reportFirebasePurchase(String productId, String itemName, String number, String currency, String itemCategory) {
        if ("no".equals(firebaseFlag)) {
            Log.e("ElbeBexMain", "这是一条温馨提示，确定不需要把数据传到firebase么？如果需要，请看SDK初始化的API，ElbeBexInterface.initSDK的第5个参数，是否支持Firebase");
            return;
        }

        double tempPurchaseMoney = 0;
        try {
            // An unparsable number is logged and sent as price 0. A null number throws
            // NullPointerException.
            tempPurchaseMoney = Double.valueOf(number);
        } catch (NumberFormatException e) {
            Log.e("ElbeBexMain", "不是Double类型");
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("item_id", productId);
        bundle.putString("item_name", itemName);
        bundle.putDouble("price", tempPurchaseMoney);
        bundle.putString("currency", currency);
        bundle.putString("item_category", itemCategory);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        Log.i("ElbeBexMain", "postFirebaseEvent: PURCHASE:" + number + " ITEM_ID:" + productId);
    }

    /**
     * Sends at most one reward result per 3 s window. A swapped interstitial gets
     * dismissed(false), a watched reward gets completed then closed, and an unwatched one gets
     * closed. The flags are cleared only when something was sent, while the last-show time is
     * recorded either way.
     */
    public final void postRewardCloseCallback() {
        Log.i("ElbeBexMain", "postRewardCloseCallBack: ");
        if (canSendRewardCallback()) {
            Log.i("ElbeBexMain", "postRewardCloseCallBack:  reward close send callback");
            if (rewardInterPending) {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialDismissed(false);
                }
            } else {
                if (rewardWatched) {
                    Log.i("ElbeBexMain", "postRewardCloseCallBack: reward watch success");
                    if (rewardVideoListener != null) {
                        rewardVideoListener.onRewardedVideoCompleted();
                        rewardVideoListener.onRewardedVideoClosed();
                    }
                } else {
                    Log.i("ElbeBexMain", "postRewardCloseCallBack: reward watch failed");
                    if (rewardVideoListener != null) {
                        Log.i("ElbeBexMain", "onAdHidden: onRewardedVideoPlaybackError");
                        rewardVideoListener.onRewardedVideoClosed();
                    }
                }
            }

            rewardWatched = false;
            rewardInterPending = false;
            Log.i("ElbeBexMain", "Time6 reloadReward");

        } else {
            // A refused call still moves the gate forward; see canSendRewardCallback.
            Log.i("ElbeBexMain", "postRewardCloseCallBack: send callback too fast");
        }

        recordLastShowTime();
    }

    public boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * Stores the scene, shows the video on the UI thread, and records the show time even when no
     * video is available.
     */
    public void showRewardVideoForScene(String scene) {
        Log.i("ElbeBexMain", "ShowReward:  Thread id:" + Thread.currentThread().getId());

        prefsEditor.putString("RewardScene", scene);
        prefsEditor.commit();

        if ("main".equals(Thread.currentThread().getName())) {
            showRewardedVideoNow();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("ElbeBexMain", "run: Thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());

                    showRewardedVideoNow();
                }
            });
        }

        recordLastShowTime();
    }

    /**
     * When no video is available, nothing is shown and no listener is called, so the game gets no
     * closed callback.
     */
    public final void showRewardedVideoNow() {
        Log.i("ElbeBexMain", "showReward: " + IronSource.isRewardedVideoAvailable());
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
            notifyStateChanged();
        } else {
            notifyStateChanged();
        }
    }

    //两次奖励回调之间至少间隔3秒
    public final boolean canSendRewardCallback() {
        long currentRewardCheckTime = System.currentTimeMillis();
        lastRewardCheckTime = currentRewardCheckTime;
        // Worked example: for calls at 0, 2 and 4 s, the first passes if the previous call was 3 s
        // or more earlier. The second is refused at 2 s, and the third is also refused, being only
        // 2 s after the refused one.
        boolean canSend = (currentRewardCheckTime - lastRewardCallbackTime) >= 3000;
        // Updated even on refusal, which is why refused calls extend the wait.
        lastRewardCallbackTime = currentRewardCheckTime;
        return canSend;
    }

    /**
     * Works like sendSegmentRequest but fetches config, and below Lollipop it applies the bundled
     * asset instead. A 2xx body is parsed as network config; other results retry through
     * retryServerConfig and report a service error.
     */
    public final void fetchServerConfig(String strURl) throws Exception {
        Log.i("ElbeBexMain", "parseServerParams: " + strURl);
        Log.i("ElbeBexMain", "parseServerParams: request is null");
        configRequest = new Request.Builder()
                .addHeader("Connection", "close")
                .url(strURl).build();
        if (httpClient == null) {
            //判断当前运行的 Android 系统版本号，是否高于或等于 Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                Log.i("ElbeBexMain", "parseServerParams: 系统版本过低");
                // With false, the asset values are applied; since they do not come from the
                // network, hasISServerParams stays unset.
                loadLocalConfig(false);
                return;
            }
            Log.i("ElbeBexMain", "parseServerParams: okHttpClient is null");
            httpClient = new OkHttpClient();
        }
        httpClient.newCall(configRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ElbeBexMain", "onFailure: " + e.toString());
                retryServerConfig();
                Log.e("ElbeBexMain", "新增的token===onFailure: " + serviceErrorToken);
                trackServiceError(e.toString(), "4001", "2001");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final Headers responseHead = response.headers();
                    for (int i = 0; i < responseHead.size(); i++) {
                        System.out.println(responseHead.name(i) + ": " + responseHead.value(i));
                        Log.i("ElbeBexMain", "onResponse: header " + responseHead.value(i));
                    }
                    Log.i("ElbeBexMain", "run: threadid:" + Thread.currentThread().getId());

                    final String jsonData = response.body().string();
                    // Runs on the OkHttp worker thread; the parse posts the SDK start to the UI
                    // thread.
                    parseServerConfigJson(jsonData, true);
                } else {
                    response.close();
                    retryServerConfig();

                    Log.e("ElbeBexMain", "新增的token===onResponse Failure: " + serviceErrorToken);
                    String errorCode = String.valueOf(response.code());
                    trackServiceError(response.message(), errorCode, "2001");

                    Log.e("ElbeBexMain", "onResponse Failure: " + response.message());
                    Log.e("ElbeBexMain", "onResponse Failure: " + response.code());
                }
            }
        });
    }

    /**
     * Applies config JSON: optional keys under "conf" and at the top level overwrite fields, while
     * adjust_token, hwImportantToken and hwPurchaseToken are required. If one of those is missing,
     * getString throws before any put, so the fields set above change in memory but nothing is
     * stored and no SDK starts. A missing "conf" object stops the parse at once.
     */
    public void parseServerConfigJson(String s, boolean networkLoaded) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject jsonObjectConfig = jsonObject.getJSONObject("conf");
            // Each short key below fills the field named in its branch; a key that is absent keeps
            // that field's current value.
            if (jsonObjectConfig.has("ae")) {
                interToRewardCount = jsonObjectConfig.getString("ae");
            }
            if (jsonObjectConfig.has("af")) {
                interToRewardIntervalTime = jsonObjectConfig.getString("af");
            }
            if (jsonObjectConfig.has("ab")) {
                interAdsInterval = jsonObjectConfig.getString("ab");
            }

            if (jsonObjectConfig.has("aa")) {
                noAdTime = jsonObjectConfig.getString("aa");
            }
            if (jsonObjectConfig.has("ad")) {
                noAdsInterval = jsonObjectConfig.getString("ad");
            }
            if (jsonObjectConfig.has("ac")) {
                interAdsCount = jsonObjectConfig.getString("ac");
            }
            if (jsonObjectConfig.has("ce")) {
                splashAdSwitch = jsonObjectConfig.getString("ce");
            }
            Log.i("ElbeBexMain", "parseJSONWithJSONObject: " + jsonObject.toString());

            if (jsonObjectConfig.has("md")) {
                maxBannerId = jsonObjectConfig.getString("md");
                Log.i("ElbeBexMain", "parseJSONWithJSONObject: createBannerAd:" + maxBannerId);
            }
            if (jsonObjectConfig.has("mi")) {
                purchaseLogFlag = jsonObjectConfig.getString("mi");
            }

            if (jsonObjectConfig.has("ci")) {
                admobBannerId = jsonObjectConfig.getString("ci");
            }
            if (jsonObjectConfig.has("cj")) {
                bannerSourceFlag = jsonObjectConfig.getString("cj");
            }

            //ironsource
            if (jsonObjectConfig.has("ia")) {
                ironSourceAppKey = jsonObjectConfig.getString("ia");
            }
            if (jsonObjectConfig.has("ib")) {
                ironSourceDebugger = jsonObjectConfig.getString("ib");
            }
            if (jsonObjectConfig.has("ic")) {
                ironSourceBannerId = jsonObjectConfig.getString("ic");
            } else {
                Log.e("ElbeBexMain", "告知对接人员，没有banner id");
            }
            if (jsonObjectConfig.has("id")) {
                ironSourceInterId = jsonObjectConfig.getString("id");
            } else {
                Log.e("ElbeBexMain", "告知对接人员，没有inter id");
            }
            if (jsonObjectConfig.has("ie")) {
                ironSourceRewardId = jsonObjectConfig.getString("ie");
            } else {
                Log.e("ElbeBexMain", "告知对接人员，没有reward id");
            }

            if (jsonObject.has("hwServiceErrorToken")) {
                serviceErrorToken = jsonObject.getString("hwServiceErrorToken");
            }

            if (jsonObject.has("sdk_url")) {
                sdkUrl = jsonObject.getString("sdk_url");
            }
            if (jsonObject.has("isAdjustPurchase")) {
                adjustPurchaseFlag = jsonObject.getString("isAdjustPurchase");
            }

            if (jsonObject.has("isSDKJudge")) {
                isSdkJudge = jsonObject.getString("isSDKJudge");
            }

            if (jsonObject.has("purchaseRatio")) {
                purchaseRatio = jsonObject.getString("purchaseRatio");
            }

            if (jsonObject.has("purchaseSubscribeRatio")) {
                purchaseSubscribeRatio = jsonObject.getString("purchaseSubscribeRatio");
            }

            if (jsonObject.has("timeInterval")) {
                timeInterval = jsonObject.getString("timeInterval");
            }

            if (jsonObjectConfig.has("pa")) {
                apsAppId = jsonObjectConfig.getString("pa");
            }
            if (jsonObjectConfig.has("pc")) {
                apsBannerId = jsonObjectConfig.getString("pc");
            }
            if (jsonObjectConfig.has("pd")) {
                apsVideoInterId = jsonObjectConfig.getString("pd");
            }

            // Required top-level keys; a missing one sends control to the catch.
            this.adjustAppToken = jsonObject.getString("adjust_token");

            this.importantEventToken = jsonObject.getString("hwImportantToken");
            this.purchaseToken = jsonObject.getString("hwPurchaseToken");

            Log.e("ElbeBexMain", "parseJSONWithJSONObject: adjust_token:" + adjustAppToken);
            prefsEditor.putString("interChangeToVideoCount", interToRewardCount);
            prefsEditor.putString("interChangeToVideoIntervalTime", interToRewardIntervalTime);
            prefsEditor.putString("interadsinteral", interAdsInterval);
            prefsEditor.putString("noadtime", noAdTime);
            prefsEditor.putString("hwnoadsinterval", noAdsInterval);
            prefsEditor.putString("interadscount", interAdsCount);
            prefsEditor.putString("maxBannerID", maxBannerId);

            // Only network data marks the cache, so the next preInit uses preferences instead of
            // waiting for a fetch.
            if (networkLoaded) {
                prefsEditor.putBoolean("hasISServerParams", true);
            }

            prefsEditor.putString("appKey", ironSourceAppKey);
            prefsEditor.putString("ironsourceDebugger", ironSourceDebugger);
            prefsEditor.putString("ironsourceBannerID", ironSourceBannerId);
            prefsEditor.putString("ironsourceInterID", ironSourceInterId);
            prefsEditor.putString("ironsourceRewardID", ironSourceRewardId);

            prefsEditor.putString("APS_APP_ID", apsAppId);
            prefsEditor.putString("APSBannerID", apsBannerId);
            prefsEditor.putString("APSVideoInterID", apsVideoInterId);
            prefsEditor.putString("purchaseTestLog", purchaseLogFlag);
            prefsEditor.putString("splashAdSwitch", splashAdSwitch);

            prefsEditor.putString("admobBannerID", admobBannerId);
            prefsEditor.putString("isBannerMaxOrAdmob", bannerSourceFlag);

            prefsEditor.putString("adjust_token", adjustAppToken);
            prefsEditor.putString("hwImportantToken", importantEventToken);
            prefsEditor.putString("hwPurchaseToken", purchaseToken);
            prefsEditor.putString("hwServiceErrorToken", serviceErrorToken);

            prefsEditor.putString("sdk_url", sdkUrl);
            prefsEditor.putString("isAdjustPurchase", adjustPurchaseFlag);
            prefsEditor.putString("purchaseRatio", purchaseRatio);
            prefsEditor.putString("purchaseSubscribeRatio", purchaseSubscribeRatio);
            prefsEditor.putString("timeInterval", timeInterval);
            prefsEditor.putString("isSDKJudge", isSdkJudge);

            prefsEditor.commit();

            // Sends a day-open event after every successful parse, asset parses included.
            trackAppDayOpen();

            // serverParamsCached is set inside the posted runnable, after initThirdPartySdks
            // returns.
            if (!serverParamsCached) {
                Log.i("ElbeBexMain", "before init sdk");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        initThirdPartySdks();
                        serverParamsCached = true;
                    }
                });
            }
        } catch (Exception e) {
            Log.i("ElbeBexMain", "parseJSONWithJSONObject: error " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * A cached config allows up to two retries a day. Without one, the local asset is applied
     * first, until the SDKs have started, and up to four retries are allowed.
     */
    public final void retryServerConfig() {
        // The same counter preInit restores, so failures from earlier runs on the same day count
        // too.
        todayRequestTimes++;
        prefsEditor.putInt("todayRequestTimes", todayRequestTimes);
        prefsEditor.commit();

        final boolean hasCachedServerParams = prefs.getBoolean("hasISServerParams", false);
        Log.i("ElbeBexMain", "requestAgain: " + todayRequestTimes);
        if (hasCachedServerParams) {
            // With a cache, retries happen while the count is 1 or 2; without one, up to 4.
            if (todayRequestTimes > 2) {
                return;
            }
        } else {
            if (!serverParamsCached) {
                // While no SDK has started, the bundled asset is parsed with false, and that parse
                // starts the SDKs from the asset values.
                loadLocalConfig(hasCachedServerParams);
            }

            if (todayRequestTimes > 4) {
                return;
            }
        }

        // Called from OkHttp worker threads, which have no Looper, so the Handler is created on
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ElbeBexMain", "initHwSDK:" + tabJsonUrl);

                        boolean hasCachedServerParams = prefs.getBoolean("hasISServerParams", false);

                        String strURl = "https://" + sdkUrl;
                        strURl = strURl + "/advertise/tab_json?appid=" + gbId;
                        // The count is at least 1 by now, so with a cache every retry uses the
                        // sdkUrl host. Without a cache, count 1 resends tabJsonUrl and count 2 or
                        // more switches to the sdkUrl host.
                        if (hasCachedServerParams) {
                            if (todayRequestTimes >= 1) {
                                requestTabJsonWithAb(strURl, abTestFlag);
                            } else {
                                // tabJsonUrl goes straight to the fetch because it already carries
                                // country and hwABtest; requestTabJsonWithAb would append them a
                                // second time.
                                fetchServerConfigSafely(tabJsonUrl);
                            }
                        } else {
                            if (todayRequestTimes >= 2) {
                                requestTabJsonWithAb(strURl, abTestFlag);
                            } else {
                                fetchServerConfigSafely(tabJsonUrl);
                            }
                        }
                    }
                }, 15 * 1000);   //延时15s
            }
        });
    }

    /**
     * Reads assets/hw-services.json line by line and checks its gb_id against gbId. When
     * hasCachedServerParams is false, it also applies the file as config, with networkLoaded
     * false.
     */
    public final void loadLocalConfig(boolean hasCachedServerParams) {
        try {
            Log.i("ElbeBexMain", "本地JSON----");
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("hw-services.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops the line breaks, which JSON parsing does not need.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            String json = stringBuilder.toString();

            JSONObject jsonObject = new JSONObject(json);
            String assetGbId = jsonObject.getString("gb_id");
            Log.i("ElbeBexMain", "hw-services文件的GBID" + assetGbId);
            Log.i("ElbeBexMain", "初始化传进来文件的GBID" + this.gbId);
            //闪退机制，提示是开发人员自己的问题
            if (!assetGbId.equals(this.gbId)) {
                Log.e("ElbeBexMain", "hw-services文件的GBID和初始化传的GBID不符");
                showErrorDialog("hw-services文件的GBID和初始化传的GBID不符");
                throw new RuntimeException("Test Crash");
            }

            Log.i("ElbeBexMain", "本地JSON----" + json);

            if (!hasCachedServerParams) {
                parseServerConfigJson(json, false);
            }
        } catch (IOException | JSONException e) {
            //闪退机制，提示是开发人员自己的问题
            Log.e("ElbeBexMain", "请在assets目录下添加hw-services.json文件");
            showErrorDialog("请在assets目录下添加hw-services.json文件");
            throw new RuntimeException("Test Crash");
        }
    }

    /**
     * Posted to the UI thread: a plain dialog with one button that does nothing else.
     */
    public final void showErrorDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton("确定", null);
                builder.show();
            }
        });
    }

    /**
     * Kept in memory only; the stored lastShowAdTime is written only by preInit on a new day.
     */
    public void recordLastShowTime() {
        Log.i("ElbeBexMain", "onImpressionSuccess");
        lastShowAdTime = System.currentTimeMillis();
    }

    /**
     * Stored at once, unlike the reset in showInterstitial.
     */
    public final void incrementPlayedGameCount() {
        playedGameCount++;
        prefsEditor.putInt("playedGameCount", playedGameCount);
        prefsEditor.commit();
    }

    /**
     * True only in judged mode, when a rewarded video is ready, fewer swaps than
     * interToRewardCount have happened today, and more than interToRewardIntervalTime minutes have
     * passed since the last ad. For example, with cap "2", interval "3", one swap so far and a
     * video ready, a last ad 4 min ago gives true and one 2 min ago gives false.
     */
    public final boolean isInterChangeToReward() {
        if (isSdkJudge.equals("1")) {
            Log.i("ElbeBexMain", "isInterChangeToReward--isSDKJudge=" + isSdkJudge);
            Log.i("ElbeBexMain", "isInterChangeToReward: isHwRewardAdLoaded " +
                    " todayWatchTimes:" + todayWatchTimes +
                    " Integer.parseInt(interChangeToVideoCount):" + Integer.parseInt(interToRewardCount) +
                    " System.currentTimeMillis() - lastShowAdTime:" + (System.currentTimeMillis() - lastShowAdTime) +
                    " Integer.parseInt(interChangeToVideoIntervalTime):" + Integer.parseInt(interToRewardIntervalTime));

            return isRewardedVideoAvailable() && (todayWatchTimes < Integer.parseInt(interToRewardCount)) && ((System.currentTimeMillis() - lastShowAdTime) > (Integer.parseInt(interToRewardIntervalTime) * 60 * 1000));
        } else {
            return false;
        }
    }

    /**
     * Only a network name containing "HwPurchase" is reported; other values return without doing
     * anything.
     */
    public void reportPurchaseIfHw(String netWork, String number, String currency, String purchaseToken, String productId, int purchaseType, String orderId, String observeKeys) {
        if (netWork.contains("HwPurchase")) {
            verifyPurchaseSecondly(purchaseToken, productId, purchaseType, number, currency, orderId);
        }
    }

    /**
     * Rejects an orderId that does not contain "GPA" somewhere, and rejects empty strings among
     * the token, product id, amount and currency. Otherwise it reports the purchase to Adjust as
     * unverified, then runs PurchaseVerifyTask on a new thread.
     */
    public final void verifyPurchaseSecondly(String purchaseToken, String productId, int purchaseType, String number, String currency, String orderId) {
        if (!orderId.contains("GPA")) {
            Log.e("ElbeBexMain", "订单ID传的不对，应该是以GPA开头的字符串");
            return;
        }

        if (!"".equals(purchaseToken) && !"".equals(productId) && !"".equals(purchaseType) && !"".equals(number) && !"".equals(currency)) {
            Log.i("ElbeBexMain", "queryPurchases  secondVerify: purchaseToken:" + purchaseToken + "    productId:" + productId + " purchaseType:" + purchaseType + " number:" + number + " currency:" + currency);
            //不论是否进行服务器请求校验，先上报一次
            String finalString = "productId" + "=" + productId + "&orderId" + "=" + orderId + "&money" + "=" + number + "&currency" + "=" + currency + "&purchaseType" + "=" + purchaseType + "&purchaseToken" + "=" + purchaseToken + "&sdkVersion" + "=" + "10.2.53" + "&appVersion" + "=" + getVersionCode() + "&appVersionName" + "=" + getVersionName();
            trackLtvNoVerify(finalString);

            new Thread(new PurchaseVerifyTask(this, purchaseToken, productId, purchaseType, orderId, number, currency)).start();
        } else {
            Log.e("ElbeBexMain", "请检查传的参数，是否有空的参数传递进来了，除了adjustDifferentPurchaseToken允许为空，其他的参数都不应该是空的");
        }

    }

    /**
     * Sends one Adjust event whose HWAEO parameter is tag, eventName and eventResult joined by
     * underscores, so "lvl", "win" and "1" give "lvl_win_1". An empty token is only logged.
     */
    public void trackAeoEvent(String token, String tag, String eventName, String eventResult) {
        String aeoParameter = tag + "_" + eventName + "_" + eventResult;
        if (!token.isEmpty()) {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.addCallbackParameter("HWAEO", aeoParameter);
            Adjust.trackEvent(adjustEvent);

        } else {
            Log.e("ElbeBexMain", "请检查推广AEO事件的Token，是否为空");
        }
    }

    /**
     * Records a splash ad view as an AdMob LTV entry with revenue "0".
     */
    public void trackSplashAd() {
        Log.i("ElbeBexMain", "HwSplashSceenAdAnalytic: ");
        String adData = "adPlatform" + "=" + "Admob" + "&adtype" + "=" + "SP" + "&adSource" + "=" + "Admob" + "&adRevenue" + "=" + "0" + "&currentTime" + "=" + currentTimeMillis() + "&createID" + "=" + generateRandomId(6);
        trackLtvRevenue(adData);
    }

    /**
     * Sends the day-open event with hw_open "0" on importantEventToken.
     */
    public void trackAppDayOpen() {
        Log.i("ElbeBexMain", "HwInitAppDayTimes: ");
        AdjustEvent adjustEvent = new AdjustEvent(importantEventToken);
        adjustEvent.addCallbackParameter("hw_open", "0");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Joins the version, message and code with underscores, so message "Not Found" and code "404"
     * give "10.2.53_Not Found_404". An empty message or code becomes "error" or "errorCode".
     */
    public void trackServiceError(String serviceErrorMessage, String serviceErrorCode, String serviceErrorType) {
        Log.i("ElbeBexMain", "HwAdjustServiceError: " + serviceErrorToken);
        AdjustEvent adjustEvent = new AdjustEvent(serviceErrorToken);
        String serviceErrorString = "10.2.53";
        if (!serviceErrorMessage.isEmpty()) {
            serviceErrorString += "_" + serviceErrorMessage;
        } else {
            serviceErrorString += "_error";
        }
        if (!serviceErrorCode.isEmpty()) {
            serviceErrorString += "_" + serviceErrorCode;
        } else {
            serviceErrorString += "_errorCode";
        }
        Log.i("ElbeBexMain", "HwAdjustServiceError: " + serviceErrorString);
        adjustEvent.addCallbackParameter("serviceErrorMessage", serviceErrorString);
        adjustEvent.addCallbackParameter("serviceErrorType", serviceErrorType);
        Adjust.trackEvent(adjustEvent);

    }

    /**
     * Reports revenue scaled by the ratio, while the HWPurchase parameter carries the raw amount;
     * for example, "10" with "0.8" reports 8.0 in the given currency. An amount that is not a
     * number reports 0.
     */
    public void trackAdjustPurchase(String number, String currency, int subscribeFlag) {
        adjustPurchaseFlag = prefs.getString("isAdjustPurchase", "1");
        if ("1".equals(adjustPurchaseFlag)) {
            AdjustEvent adjustEvent = new AdjustEvent(purchaseToken);
            adjustEvent.addCallbackParameter("HWPurchase", number);
            // Parsed outside the try, so an invalid ratio throws NumberFormatException to the
            // caller.
            double currentRatio = Double.valueOf(purchaseRatio);
            if (subscribeFlag == 1) {
                currentRatio = Double.valueOf(purchaseSubscribeRatio);
            }
            double tempPurchaseMoney = 0;
            try {
                tempPurchaseMoney = Double.valueOf(number);
            } catch (NumberFormatException e) {
                Log.e("ElbeBexMain", "不是Double类型");
            }
            adjustEvent.setRevenue(tempPurchaseMoney * currentRatio, currency);
            Adjust.trackEvent(adjustEvent);
        }

    }

    /**
     * Sends purchaseType followed by "&money=" and the scaled amount, so "sub" and "10" with 0.8
     * give "sub&money=8.0". An amount that is not a number becomes 0, while an invalid ratio
     * throws.
     */
    public void trackPurchaseLtv(String number, String purchaseType, int subscribeFlag) {
        AdjustEvent adjustEvent = new AdjustEvent(importantEventToken);
        double ratio = Double.valueOf(purchaseRatio);
        if (subscribeFlag == 1) {
            ratio = Double.valueOf(purchaseSubscribeRatio);
        }
        double tempPurchaseMoney = 0;
        try {
            tempPurchaseMoney = Double.valueOf(number);
        } catch (NumberFormatException e) {
            Log.e("ElbeBexMain", "不是Double类型");
        }
        adjustEvent.addCallbackParameter("HwLTVPurchaseVerfy", purchaseType + "&money" + "=" + (tempPurchaseMoney * ratio));
        Adjust.trackEvent(adjustEvent);
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Each character is drawn from 36 letters and digits, so 6 characters give 36^6 = 2176782336
     * possible ids; a new Random is made on every call.
     */
    public String generateRandomId(int length) {
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();

        String charTable = "abcdefghijklmnopqrstuvwxyz0123456789";
        int len = charTable.length();
        for (int i = 0; i < length; i++) {
            stringBuffer.append(charTable.charAt(random.nextInt(len)));
        }

        return stringBuffer.toString();
    }

    /**
     * BigDecimal(double) keeps the exact binary value, which is then rounded HALF_UP to 6 places
     * in plain notation. So 6e-7 prints "0.000001" and 4e-7 prints "0.000000", never scientific
     * notation.
     */
    public String formatRevenue(double adValue) {
        BigDecimal revenueDecimal = new BigDecimal(adValue);
        String revenueString = revenueDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
        Log.i("ElbeBexMain", "getMaxLengthValue: " + revenueString);
        return revenueString;
    }

    /**
     * Also stores the name in packageName; if the lookup fails, the previous value is returned.
     */
    public String getPackName() {
        PackageManager packageManager = context.getPackageManager();
        // 获取packageManager的实例
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i("ElbeBexMain", "getPackName: " + packageName);
        return packageName;
    }

    /**
     * If the lookup fails, the previous appVersionCode is returned, which is 0 at first.
     */
    public int getVersionCode() {
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.i("ElbeBexMain", "getVersionCode: " + appVersionCode);
        return appVersionCode;
    }

    /**
     * If the lookup fails, the previous name is returned, which is null at first.
     */
    public String getVersionName() {
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.i("ElbeBexMain", "getVersionName: " + appVersionName);
        return appVersionName;
    }

    //用户付费Token上报----HwUserLamination
    public void trackUserLamination(String userValue, String watchNumber, String productId) {

        // Uses the latest revenue string stored by the impression handler, or "0" when none has
        // been stored.
        String allAdRevenueData = prefs.getString("adRevenue", "0");
        AdjustEvent adjustEvent = new AdjustEvent(importantEventToken);
        adjustEvent.addCallbackParameter("HwUserLamination", "userValue" + "=" + userValue + "&watchNumber" + "=" + watchNumber + "&productId" + "=" + productId + "&adRevenue" + "=" + allAdRevenueData);
        Adjust.trackEvent(adjustEvent);
    }


    /**
     * 获取当前测试Ab参数
     *
     * @return eg. 127-1,322-8
     */
    public String buildAbTestIds() {
        StringBuilder abTestIds = new StringBuilder();
        // Falls back to the field when nothing is stored.
        String paramsJson = prefs.getString("abTestParams", abTestParamsJson);

        if (paramsJson.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(paramsJson);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        // Each entry needs test_id and variant_code; a missing one is rethrown as
                        // a RuntimeException.
                        String tabTestId = jsonObject.getString("test_id");
                        String tabTestVersion = jsonObject.getString("variant_code");
                        abTestIds.append(tabTestId).append("-").append(tabTestVersion).append(",");
                    }
                    if (abTestIds.length() > 0) {
                        // Drops the trailing comma left by the loop.
                        abTestIds.deleteCharAt(abTestIds.length() - 1);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return abTestIds.toString();
    }

    /**
     * Builds one HwV1LTVRevenue parameter from the ad data plus the SDK version and app version
     * code and name. When AB is on and params exist it also appends the AB ids, as in
     * "&abTest=127-1,322-8". It also refreshes the IronSource user id.
     */
    public void trackLtvRevenue(String adData) {
        if (Adjust.getAdid() != null) {
            IronSource.setUserId(Adjust.getAdid());
        }
        String tempAbTestState = prefs.getString("abTestState", abTestState);
        String tempAbParams = prefs.getString("abTestParams", abTestParamsJson);
        String abTestIdString = "";
        // With AB off or no params stored, abTest is sent empty.
        if ("yes".equalsIgnoreCase(tempAbTestState)) {
            if (tempAbParams != null) {
                abTestIdString = buildAbTestIds();
            }
        }

        AdjustEvent adjustEvent = new AdjustEvent(importantEventToken);
        adjustEvent.addCallbackParameter("HwV1LTVRevenue", adData + "&sdkVersion" + "=" + "10.2.53" + "&appVersionCode" + "=" + getVersionCode() + "&appVersionName" + "=" + getVersionName() + "&abTest" + "=" + abTestIdString);
        Adjust.trackEvent(adjustEvent);
    }

    //上报未经校验的购买数据
    public void trackLtvNoVerify(String finalString) {
        // Uses the same AB handling as trackLtvRevenue, but sends the result under HwNoVerfy.
        String tempAbTestState = prefs.getString("abTestState", abTestState);
        String tempAbParams = prefs.getString("abTestParams", abTestParamsJson);
        String abTestIdString = "";
        if ("yes".equalsIgnoreCase(tempAbTestState)) {
            if (tempAbParams != null) {
                abTestIdString = buildAbTestIds();
            }
        }
        finalString = finalString + "&abTest" + "=" + abTestIdString;
        Log.i("ElbeBexMain", "HwAdjustPurchaseLTVNoVerify: " + finalString);
        AdjustEvent adjustEvent = new AdjustEvent(importantEventToken);
        adjustEvent.addCallbackParameter("HwNoVerfy", finalString);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Replaces any earlier listener; null turns banner events off.
     */
    public void setBannerListener(ElbeBexBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setInterstitialListener(ElbeBexInterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public void setRewardVideoListener(ElbeBexRewardVideoListener rewardVideoListener) {
        this.rewardVideoListener = rewardVideoListener;
    }

    public void notifyStateChanged() {

    }

    /**
     * Forwards only the resume and pause of every activity to Adjust; the other lifecycle events
     * are ignored.
     */
    public static final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Called when the given activity was resumed; forwards to Adjust.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            Log.i("ElbeBexMain", "onActivityResumed: ");
            Adjust.onResume();
        }

        /**
         * Called when the given activity was paused; forwards to Adjust.
         */
        @Override
        public void onActivityPaused(Activity activity) {
            Log.i("ElbeBexMain", "onActivityPaused: ");
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Holder idiom: the JVM creates the instance when InstanceHolder is first initialized, and
     * that happens only once.
     */
    public static class InstanceHolder {
        public static final ElbeBexManager instance = new ElbeBexManager();

        public static ElbeBexManager get() {
            return instance;
        }
    }

    /**
     * synchronized adds a lock to every call, on top of the holder's one-time creation.
     */
    public static synchronized ElbeBexManager getInstance() {
        return ElbeBexManager.InstanceHolder.get();
    }
}
