/*
 * Sets up each test's world before it and tears it down after. It resets static SDK state and
 * starts a local back end that answers tab_json, A/B and purchase-verify requests from three
 * swappable responses. It also starts a local HTTPS server that records each Adjust package and
 * answers with a fixed adid. The manager's two HTTP clients become one whose interceptor sends
 * every request to the local back end and keeps the requested URL in a header, and Adjust gets
 * test options aimed at the HTTPS server. A test then calls start or startWithServerConfig and
 * observes results through waitFor, adjustPackage and heard.
 */
package elbebex;

import android.Manifest;
import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;
import com.hw.hwadssdk.ElbeBexBannerListener;
import com.hw.hwadssdk.ElbeBexInterstitialListener;
import com.hw.hwadssdk.ElbeBexRewardVideoListener;
import com.ironsource.mediationsdk.IronSource;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host app of the example and the tests: an Activity with an AppCompat theme, the asset
 * src/test/assets/hw-services.json, a local config back end that the library's OkHttp clients are
 * pointed at, and a local HTTPS server that Adjust is pointed at. Nothing leaves this machine. A test
 * class holds it as a JUnit rule.
 */
public class HostApp extends ExternalResource {
    public static final String GB_ID = "gb10086";
    public static final String ADJUST_TOKEN = "abcdefghijkl";
    /**
     * The adid that every Adjust answer carries; the A/B tests look for it in requests.
     */
    public static final String ADID = "00000000000000000000000000000001";
    /** The back end's tab_json, as hw-services.json without gb_id; ${conf} takes the "conf" keys. */
    public static final String TAB_JSON = "{\"adjust_token\":\"abcdefghijkl\",\"hwImportantToken\":\"imp123\","
            + "\"hwPurchaseToken\":\"pur123\",\"hwServiceErrorToken\":\"err123\",\"sdk_url\":\"sdk.adconfig.example\","
            + "\"purchaseRatio\":\"0.8\",\"purchaseSubscribeRatio\":\"0.5\",\"conf\":{\"ia\":\"serverkey1\","
            + "\"ic\":\"DefaultBanner\",\"id\":\"DefaultInterstitial\",\"ie\":\"DefaultRewardedVideo\"${conf}}}";

    public final MockWebServer backEnd = new MockWebServer();
    public final MockWebServer adjustServer = new MockWebServer();
    /** Each request the back end got, as the URL that the library asked for. */
    public final List<String> backEndRequests = new CopyOnWriteArrayList<>();
    /** Each package Adjust sent, url-decoded: path, then body. */
    public final List<String> adjustPackages = new CopyOnWriteArrayList<>();
    /**
     * volatile because the server thread reads these while a test swaps them mid-test, as
     * ConfigTest and PurchaseTest do.
     */
    public volatile MockResponse tabJson = json(TAB_JSON.replace("${conf}", ""));
    public volatile MockResponse abTest = json("{\"data\":[{\"test_id\":\"127\",\"variant_code\":\"1\"}]}");
    public volatile MockResponse purchaseVerify = json("{\"valid\":true}");
    public ActivityController<Activity> controller;
    public Activity activity;
    /**
     * Passed in, so Example can use the shared instance while each test gets a fresh manager.
     */
    public final ElbeBexManager manager;
    /** What the game's listeners heard, in order. */
    public final List<String> heard = new CopyOnWriteArrayList<>();

    public HostApp() {
        this(new ElbeBexManager());
    }

    public HostApp(ElbeBexManager manager) {
        this.manager = manager;
    }

    @Override
    protected void before() throws Exception {
        // These static fields are shared and would otherwise carry values from an earlier test
        // into this one.
        ElbeBexManager.lastRewardCallbackTime = 0;
        ElbeBexManager.bannerRetryEnabled = true;
        IronSource.appKey = null;
        IronSource.interstitialReady = false;
        IronSource.rewardedVideoAvailable = false;
        IronSource.impressionDataListeners.clear();
        backEnd.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The interceptor below stores the URL before rewriting it, so routing and
                // backEndRequests see the library's own URL.
                String url = request.getHeader("X-Original-Url");
                backEndRequests.add(url);
                if (url.contains("/advertise/tab_json")) {
                    return tabJson;
                }
                // Any other path, including /purchase/verify, gets the purchase-verify response.
                return url.contains("/abtest/getConfig") ? abTest : purchaseVerify;
            }
        });
        backEnd.start();
        // Rewrites scheme, host and port to the local back end and keeps path and query; https
        // becomes http because the back end has no TLS.
        manager.httpClient = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .header("X-Original-Url", chain.request().url().toString())
                .url(chain.request().url().newBuilder().scheme("http").host(backEnd.getHostName()).port(backEnd.getPort()).build())
                .build())).build();
        // Both clients share the interceptor, so requests on either path reach the local back end.
        manager.legacyHttpClient = manager.httpClient;

        // A self-signed certificate for localhost, the host in the Adjust URLs below.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        adjustServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        adjustServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read here, and each package is recorded as path, a space, then the
                // decoded body.
                adjustPackages.add(request.getPath() + " " + URLDecoder.decode(request.getBody().readUtf8(), StandardCharsets.UTF_8));
                return json("{\"adid\":\"" + ADID + "\",\"message\":\"ok\"}");
            }
        });
        adjustServer.start();
        // Sets the process-wide default for HttpsURLConnection to one that trusts this
        // certificate, so those connections accept the local server.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());

        controller = Robolectric.buildActivity(Activity.class);
        activity = controller.get();
        // The AppCompat theme is set before create; ConfigTest's dialogs are shown on this kind of
        // Activity.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        controller.create();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        AdjustTestOptions options = new AdjustTestOptions();
        options.context = activity.getApplicationContext();
        // All three Adjust endpoints go to the local HTTPS server.
        options.baseUrl = options.gdprUrl = options.subscriptionUrl = "https://localhost:" + adjustServer.getPort();
        options.teardown = true;
        options.noBackoffWait = true;
        options.tryInstallReferrer = false;
        // Short timers and no back-off let packages arrive within waitFor's ten seconds; AdsTest's
        // resume test outlasts the 1000 ms session interval.
        options.timerIntervalInMilliseconds = 200L;
        options.timerStartInMilliseconds = 100L;
        options.sessionIntervalInMilliseconds = 1000L;
        // Applied in before, ahead of any preInit.
        Adjust.setTestOptions(options);
    }

    /** The game's three listeners: each call is printed and kept in heard. */
    public class Listeners implements ElbeBexBannerListener, ElbeBexInterstitialListener, ElbeBexRewardVideoListener {
        /**
         * Prints for the Example run and records for assertions.
         */
        private void hear(String callback) {
            System.out.println("listener: " + callback);
            heard.add(callback);
        }

        public void onBannerLoadSuccess() { hear("bannerLoaded"); }
        public void onBannerLoadFailed() { hear("bannerFailed"); }
        public void onInterstitialLoaded() { hear("interLoaded"); }
        public void onInterstitialFailed() { hear("interFailed"); }
        public void onInterstitialShown() { hear("interShown"); }
        /**
         * The rewarded flag is dropped, so a dismissal is recorded the same either way.
         */
        public void onInterstitialDismissed(boolean rewarded) { hear("interDismissed"); }
        public void onInterstitialClicked() { hear("interClicked"); }
        public void onRewardedVideoLoadSuccess() { hear("rewardLoaded"); }
        public void onRewardedVideoStarted() { hear("rewardStarted"); }
        public void onRewardedVideoCompleted() { hear("rewardCompleted"); }
        public void onRewardedVideoClosed() { hear("rewardClosed"); }
        public void onRewardedVideoClicked() { hear("rewardClicked"); }
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** The game's start: its listeners, preInit from onCreate, then the Activity comes to the front. */
    public void start(String gbId, String requestAbTest) {
        // One object serves as all three listeners, set before preInit so that callbacks fired
        // during the start are heard.
        Listeners listeners = new Listeners();
        manager.setBannerListener(listeners);
        manager.setInterstitialListener(listeners);
        manager.setRewardVideoListener(listeners);
        manager.preInit(activity, gbId, ADJUST_TOKEN, "yes", 0x33000000, requestAbTest);
        // The Activity comes to the front only after preInit, as after a game's onCreate.
        controller.start().resume().visible();
    }

    /** Starts and waits until the config from the back end is applied and the ad SDKs started. */
    public void startWithServerConfig() {
        start(GB_ID, "no");
        waitFor(() -> manager.serverParamsCached);
    }

    /** Runs the main looper, 100 ms of its clock each 20 ms, until the condition holds; fails after ten seconds. */
    public void waitFor(BooleanSupplier condition) {
        // The limit is on the wall clock: at 20 ms of sleep per pass that is at most about 500
        // passes, each moving the looper 100 ms, so up to about 50 s of looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the Adjust package that contains text, and returns it. */
    public String adjustPackage(String text) {
        waitFor(() -> adjustPackages.stream().anyMatch(p -> p.contains(text)));
        // Returns the earliest matching package, since the list keeps arrival order.
        return adjustPackages.stream().filter(p -> p.contains(text)).findFirst().get();
    }

    public long adjustPackageCount(String text) {
        // Counts without waiting, so callers wrap it in waitFor when packages may still be on the
        // way.
        return adjustPackages.stream().filter(p -> p.contains(text)).count();
    }

    @Override
    protected void after() {
        Adjust.onPause();
        try {
            backEnd.shutdown();
            adjustServer.shutdown();
        } catch (Exception e) {
            // Wraps the checked exception, since after cannot declare one.
            throw new IllegalStateException(e);
        }
    }
}
