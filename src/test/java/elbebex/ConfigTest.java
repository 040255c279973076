/*
 * Checks how preInit gets its configuration. A first install fetches tab_json, caches it in prefs
 * and starts IronSource and Adjust from it, and a later start reads the cache with no request. A
 * failing back end falls back to the hw-services.json asset and retries. A missing asset, or a GB
 * id that differs from the asset's, shows a dialog and then throws. It also follows the A/B
 * request, sent again once Adjust has an adid, and the abTest field that then appears in revenue
 * events.
 */
package elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start, the config's fall-back and errors, the A/B parameters. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Rule
    public final HostApp host = new HostApp();

    @Test
    public void newInstallFetchesCachesAndStartsTheSdks() {
        host.startWithServerConfig();
        // The message argument is the URL itself, so a failure prints what was asked; hwABtest=0
        // goes with the "no" that startWithServerConfig passes.
        assertTrue(host.backEndRequests.get(0), host.backEndRequests.get(0)
                .startsWith("https://console.adconfig.example/advertise/tab_json?appid=gb10086&country=US&hwABtest=0"));
        assertTrue(host.manager.prefs.getBoolean("hasISServerParams", false));
        assertEquals("serverkey1", host.manager.prefs.getString("appKey", ""));
        assertEquals("serverkey1", IronSource.appKey);
        assertTrue(IronSource.isInterstitialReady());
        assertTrue(host.manager.isBannerLoaded());
        // imp123 is TAB_JSON's hwImportantToken, so the hw_open event goes out under the token
        // from the back end.
        assertTrue(host.adjustPackage("hw_open").contains("event_token=imp123"));

        // Later, the cache starts the SDKs inside preInit, with no request.
        IronSource.appKey = null;
        int requests = host.backEndRequests.size();
        ElbeBexManager later = new ElbeBexManager();
        // Shares the redirecting client, so any request the new manager made would be counted.
        later.httpClient = later.legacyHttpClient = host.manager.httpClient;
        later.preInit(host.activity, HostApp.GB_ID, HostApp.ADJUST_TOKEN, "yes", 0, "no");
        assertEquals("serverkey1", IronSource.appKey);
        // A second start on the same prefs is not a new install.
        assertEquals("0", later.newInstallFlag);
        assertEquals(requests, host.backEndRequests.size());
    }

    @Test
    public void backEndFailureAppliesTheLocalAssetAndRetries() {
        host.tabJson = new MockResponse().setResponseCode(500);
        host.start(HostApp.GB_ID, "no");
        // serverParamsCached turns true even though the fetch failed, once the local config is
        // applied.
        host.waitFor(() -> host.manager.serverParamsCached);
        assertEquals("localkey1", IronSource.appKey);
        assertFalse(host.manager.prefs.getBoolean("hasISServerParams", false));
        // The failure reaches Adjust as the version, the status text and the code.
        assertTrue(host.adjustPackage("serviceErrorMessage").contains("10.2.53_Server Error_500"));

        // Only the response changes; the retry that follows picks it up without another preInit.
        host.tabJson = HostApp.json(HostApp.TAB_JSON.replace("${conf}", ""));
        host.waitFor(() -> host.manager.prefs.getBoolean("hasISServerParams", false));
        assertEquals("serverkey1", host.manager.prefs.getString("appKey", ""));
    }

    /** An Activity whose assets lack hw-services.json. */
    public static class NoAssetActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // System assets lack the app's own files, so hw-services.json cannot be found.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void configErrorsShowTheDialogThenCrash() {
        // gb99999 differs from the GB id in the asset, which HostApp starts with as gb10086.
        assertConfigError(host.activity, "gb99999", "hw-services文件的GBID和初始化传的GBID不符");

        Activity noAsset = Robolectric.buildActivity(NoAssetActivity.class).create().get();
        noAsset.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        assertConfigError(noAsset, HostApp.GB_ID, "请在assets目录下添加hw-services.json文件");
    }

    private void assertConfigError(Activity activity, String gbId, String message) {
        try {
            new ElbeBexManager().preInit(activity, gbId, HostApp.ADJUST_TOKEN, "yes", 0, "no");
            fail("no crash");
        } catch (RuntimeException e) {
            // The crash follows the dialog, which stays showing for the checks below.
            assertEquals("Test Crash", e.getMessage());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void abTestParamsAreFetchedStoredAndReported() {
        // "yes" turns the A/B request on.
        host.start(HostApp.GB_ID, "yes");
        // The first request goes out with no adid; once Adjust has one, it goes out again with it.
        host.waitFor(() -> host.backEndRequests.stream().anyMatch(u -> u.contains("adjust_id=" + HostApp.ADID)));
        String request = host.backEndRequests.stream().filter(u -> u.contains("adjust_id=" + HostApp.ADID)).findFirst().get();
        assertTrue(request, request.startsWith("https://ab.adconfig.example/abtest/getConfig?app_id=gb10086&adjust_id=" + HostApp.ADID));
        assertTrue(request, request.contains("&country=US&installTime="));
        assertTrue(request, request.contains("&device_id="));
        assertEquals(HostApp.ADID, host.manager.getAdid());
        host.waitFor(() -> host.manager.getAbTestParams() != null);
        assertEquals("[{\"test_id\":\"127\",\"variant_code\":\"1\"}]", host.manager.getAbTestParams());

        // A list without test_id leaves the stored parameters alone.
        host.manager.parseSetSegJson("{\"data\":[{\"variant_code\":\"2\"}]}");
        assertEquals("[{\"test_id\":\"127\",\"variant_code\":\"1\"}]", host.manager.getAbTestParams());

        host.manager.trackSplashAd();
        // The parameters appear as test_id-variant_code, 127-1 here.
        assertTrue(host.adjustPackage("HwV1LTVRevenue").contains("&abTest=127-1\""));
        host.manager.setAbTestState("no");
        // With the A/B state set to "no", the next event carries an empty abTest.
        host.manager.trackSplashAd();
        host.waitFor(() -> host.adjustPackageCount("HwV1LTVRevenue") == 2);
        assertTrue(host.adjustPackages.stream().anyMatch(p -> p.contains("HwV1LTVRevenue") && p.contains("&abTest=\"")));
    }
}
