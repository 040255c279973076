/*
 * Drives the ad SDK stubs' callbacks into the host app and checks the Adjust packages it builds
 * for ad revenue, user value, AEO events and service errors. Each test starts the host through the
 * HostApp rule before it calls the manager, because the listeners only exist after start. The
 * stubs keep their state in static or singleton fields that outlive a test, so the first test
 * clears the Ad Quality revenues and uses only the newest impression listener.
 */
package elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ad revenue and the game's events, as Adjust sends them. */
@RunWith(RobolectricTestRunner.class)
public class RevenueTest {
    @Rule
    public final HostApp host = new HostApp();

    @Test
    public void impressionsReportRevenueWithTheAbIds() throws Exception {
        IronSourceAdQuality.getInstance().revenues.clear();
        host.startWithServerConfig();
        host.manager.parseSetSegJson("{\"data\":[{\"test_id\":\"127\",\"variant_code\":\"1\"}]}");
        // The newest entry is the one this start added; earlier entries come from earlier tests.
        ImpressionDataListener listener = IronSource.impressionDataListeners.get(IronSource.impressionDataListeners.size() - 1);
        for (String[] unitAndType : new String[][]{{"interstitial", "Inter"}, {"rewarded_video", "Reward"}, {"banner", "Banner"}}) {
            listener.onImpressionSuccess(new ImpressionData(new JSONObject().put("adUnit", unitAndType[0])
                    .put("adNetwork", "ironSource").put("placement", "Default").put("revenue", 0.0012345678)));
            String ltv = host.adjustPackage("&adtype=" + unitAndType[1] + "&");
            // Revenue 0.0012345678 is written with six decimals, so it appears as 0.001235.
            assertTrue(ltv, ltv.contains("adPlatform=Ironsource&adtype=" + unitAndType[1] + "&adSource=ironSource&adRevenue=0.001235&"));
            // The segment set above appears as test_id-variant_code, giving 127-1.
            assertTrue(ltv, ltv.contains("&abTest=127-1\""));
        }
        host.waitFor(() -> host.adjustPackageCount("/ad_revenue") == 3);
        assertTrue(host.adjustPackage("/ad_revenue").contains("source=ironsource_sdk"));
        // Banner has no Ad Quality type, so only the interstitial and rewarded impressions reach
        // the stub, in that order.
        assertEquals(2, IronSourceAdQuality.getInstance().revenues.size());
        assertEquals(ISAdQualityAdType.REWARDED_VIDEO, IronSourceAdQuality.getInstance().revenues.get(1).adType);

        // An impression without revenue is not reported; the user's value carries the last revenue.
        listener.onImpressionSuccess(new ImpressionData(new JSONObject().put("adUnit", "interstitial")));
        host.manager.trackUserLamination("vip", "3", "coins");
        assertTrue(host.adjustPackage("HwUserLamination").contains(
                "userValue=vip&watchNumber=3&productId=coins&adRevenue=0.001235&adSource=ironSource\""));
        // Still three, because the impression without revenue added no LTV package.
        assertEquals(3, host.adjustPackageCount("HwV1LTVRevenue"));
    }

    @Test
    public void admobPaidEventAndSplashAdReportRevenue() {
        // The Admob config goes into the tab JSON, so the banner is an Admob AdView.
        host.tabJson = HostApp.json(HostApp.TAB_JSON.replace("${conf}", AdsTest.ADMOB_CONF));
        host.startWithServerConfig();
        host.manager.showBanner();
        AdView adView = (AdView) host.manager.getBannerView();
        adView.adListener.onAdImpression();
        // 1,500,000 micros divided by a million gives 1.500000, and adSource is the adapter name
        // that the stub's loadAd stored in ResponseInfo.
        adView.onPaidEventListener.onPaidEvent(new AdValue(1, "USD", 1500000));
        assertTrue(host.adjustPackage("adPlatform=Admob&adtype=Banner&").contains(
                "&adSource=com.google.ads.mediation.admob.AdMobAdapter&adRevenue=1.500000&"));
        host.manager.trackSplashAd();
        // A splash ad goes out with revenue 0 and with Admob as its source.
        assertTrue(host.adjustPackage("&adtype=SP&").contains("adPlatform=Admob&adtype=SP&adSource=Admob&adRevenue=0&"));
    }

    @Test
    public void eventsCarryTheirParameters() {
        host.startWithServerConfig();
        // An empty event token sends nothing, as the single HWAEO package counted at the end
        // shows.
        host.manager.trackAeoEvent("", "tag", "level", "win");
        host.manager.trackAeoEvent("aeo123", "tag", "level", "win");
        assertTrue(host.adjustPackage("HWAEO").contains("event_token=aeo123"));
        assertTrue(host.adjustPackage("HWAEO").contains("tag_level_win"));
        host.manager.trackServiceError("", "", "3001");
        host.manager.trackServiceError("timeout", "408", "2001");
        // An empty type and code become error and errorCode in the event name, while the third
        // argument goes into serviceErrorType.
        assertTrue(host.adjustPackage("10.2.53_error_errorCode").contains("\"serviceErrorType\":\"3001\""));
        host.adjustPackage("10.2.53_timeout_408");
        assertEquals(1, host.adjustPackageCount("HWAEO"));
    }
}
