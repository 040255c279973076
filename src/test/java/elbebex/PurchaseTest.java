/*
 * Drives reportPurchaseIfHw after a start whose server config supplies sdk_url, the purchase
 * tokens and the two ratios. A matching purchase goes out first unverified as HwNoVerfy. Once the
 * back end confirms it, it goes out again as HwLTVPurchaseVerfy and as a HWPurchase revenue event
 * scaled by purchaseRatio, or by purchaseSubscribeRatio for a subscription. A negative or failed
 * verification, another store, or an order id not starting with GPA. must produce no verified
 * report.
 */
package elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A purchase is reported unverified at once, then again once the back end verifies it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule
    public final HostApp host = new HostApp();

    @Before
    public void setUp() {
        // Every test needs the server config, since sdk_url and the ratios come from it.
        host.startWithServerConfig();
    }

    @Test
    public void verifiedPurchaseIsReportedAgain() {
        host.manager.reportPurchaseIfHw("HwPurchase", "5", "USD", "token1", "coins", 0, "GPA.1111", "");
        assertTrue(host.adjustPackage("HwNoVerfy").contains(
                "productId=coins&orderId=GPA.1111&money=5&currency=USD&purchaseType=0&purchaseToken=token1&sdkVersion=10.2.53"));
        // money 4.0 is the amount 5 times purchaseRatio 0.8.
        assertTrue(host.adjustPackage("HwLTVPurchaseVerfy").contains(
                "productId=coins&orderId=GPA.1111&currency=USD&purchaseType=0&money=4.0\""));
        String revenue = host.adjustPackage("HWPurchase");
        // pur123 is TAB_JSON's hwPurchaseToken.
        assertTrue(revenue, revenue.contains("event_token=pur123") && revenue.contains("revenue=4.0"));
        assertTrue(host.backEndRequests.contains("https://sdk.adconfig.example/purchase/verify?appid=gb10086"
                + "&packageName=elbebex.host&productId=coins&purchaseToken=token1&purchaseType=0&orderId=GPA.1111"));

        // A subscription takes purchaseSubscribeRatio.
        host.manager.reportPurchaseIfHw("HwPurchase", "5", "USD", "token2", "vip", 1, "GPA.2222", "");
        host.waitFor(() -> host.adjustPackageCount("HwLTVPurchaseVerfy") == 2);
        // 5 times purchaseSubscribeRatio 0.5 gives 2.5; the trailing quote stops a longer number
        // from matching.
        assertEquals(1, host.adjustPackageCount("orderId=GPA.2222&currency=USD&purchaseType=1&money=2.5\""));
    }

    @Test
    public void unverifiedPurchaseIsNotReportedAgain() {
        host.purchaseVerify = HostApp.json("{\"valid\":false}");
        host.manager.reportPurchaseIfHw("HwPurchase", "5", "USD", "token1", "coins", 0, "GPA.1111", "");
        host.adjustPackage("HwNoVerfy");
        // Waits until the verify request has been answered before the next purchase.
        host.waitFor(() -> host.backEndRequests.stream().anyMatch(u -> u.contains("orderId=GPA.1111")));

        host.purchaseVerify = new MockResponse().setResponseCode(503);
        host.manager.reportPurchaseIfHw("HwPurchase", "5", "USD", "token2", "coins", 0, "GPA.2222", "");
        assertTrue(host.adjustPackage("serviceErrorMessage").contains("10.2.53_Server Error_503"));
        // Neither purchase produced a verified report.
        assertEquals(0, host.adjustPackageCount("HwLTVPurchaseVerfy"));
        assertEquals(0, host.adjustPackageCount("HWPurchase"));
    }

    @Test
    public void onlyHwPurchasesWithAGooglePlayOrderAreReported() {
        host.manager.reportPurchaseIfHw("OtherStore", "5", "USD", "token1", "coins", 0, "GPA.1111", "");
        host.manager.reportPurchaseIfHw("HwPurchase", "5", "USD", "token2", "coins", 0, "ORDER.2222", "");
        host.manager.reportPurchaseIfHw("HwPurchase", "5", "USD", "token3", "coins", 0, "GPA.3333", "");
        // Once the third purchase's verified report has arrived, the counts below show that the
        // first two sent nothing.
        host.adjustPackage("HwLTVPurchaseVerfy");
        assertEquals(1, host.adjustPackageCount("HwNoVerfy"));
        assertTrue(host.adjustPackage("HwNoVerfy").contains("orderId=GPA.3333"));
        // Only one verify request went out, for GPA.3333.
        assertEquals(1, host.backEndRequests.stream().filter(u -> u.contains("/purchase/verify")).count());
    }
}
