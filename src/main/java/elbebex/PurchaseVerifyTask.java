/*
 * Asks the SDK back end whether one purchase is real, and reports it to the LTV and Adjust
 * purchase trackers only when the back end says so. run makes a blocking GET, so it belongs off
 * the main thread. It returns early on a non-200 status, a network or URL error, a body that is
 * not JSON, or a "valid" that is not the JSON boolean true. Only transport and status failures go
 * to trackServiceError; a rejected or non-JSON answer is only logged. The manager's httpClient,
 * sdkUrl, gbId and packageName are read when run starts, so their values at that moment decide
 * where the request goes.
 */
package elbebex;

import android.util.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买二次校验：在子线程里向 SDK 后台（配置里的 sdk_url）校验购买，只有后台回答 200 且 "valid" 为 true 时，
 * 才上报已校验的购买（HwLTVPurchaseVerfy 和 Adjust 购买事件）。
 */
public class PurchaseVerifyTask implements Runnable {
    private final ElbeBexManager manager;
    private final String purchaseToken;
    private final String productId;
    /**
     * Sent as its decimal string and passed to both trackers; PurchaseTest uses 0 for a one-time
     * product and 1 for a subscription.
     */
    private final int purchaseType;
    private final String orderId;
    /**
     * Passed unchanged to both trackers; PurchaseTest passes "5" as the amount.
     */
    private final String number;
    private final String currency;

    public PurchaseVerifyTask(ElbeBexManager manager, String purchaseToken, String productId, int purchaseType,
                              String orderId, String number, String currency) {
        this.manager = manager;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.purchaseType = purchaseType;
        this.orderId = orderId;
        this.number = number;
        this.currency = currency;
    }

    @Override
    public void run() {
        // Creates a default client only when the manager has none; the tests set one beforehand,
        // so their redirecting client is used.
        if (manager.httpClient == null) {
            manager.httpClient = new OkHttpClient();
        }
        try {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL, which the catch
            // below reports like a network failure.
            HttpUrl url = HttpUrl.get("https://" + manager.sdkUrl + "/purchase/verify").newBuilder()
                    .addQueryParameter("appid", manager.gbId)
                    .addQueryParameter("packageName", manager.packageName)
                    .addQueryParameter("productId", productId)
                    .addQueryParameter("purchaseToken", purchaseToken)
                    .addQueryParameter("purchaseType", String.valueOf(purchaseType))
                    .addQueryParameter("orderId", orderId)
                    .build();
            Request request = new Request.Builder().addHeader("Connection", "close").url(url).build();
            // try-with-resources closes the response and its body on every path, including both
            // early returns.
            try (Response response = manager.httpClient.newCall(request).execute()) {
                if (response.code() != 200) {
                    Log.e("ElbeBexMain", "purchaseVerify onResponse Failure: " + response.code());
                    manager.trackServiceError(response.message(), String.valueOf(response.code()), "2001");
                    return;
                }
                String body = response.body().string();
                // opt returns the raw value, so only a JSON true passes; a missing key or the
                // string "true" is rejected.
                if (!Boolean.TRUE.equals(new JSONObject(body).opt("valid"))) {
                    Log.e("ElbeBexMain", "purchaseVerify: 校验未通过 " + body);
                    return;
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e("ElbeBexMain", "purchaseVerify onFailure: " + e.toString());
            manager.trackServiceError(e.toString(), "4001", "2001");
            return;
        } catch (JSONException e) {
            Log.e("ElbeBexMain", "purchaseVerify: 校验结果不是JSON " + e.toString());
            return;
        }
        // Reached only when the try block finishes normally, so reporting runs after the response
        // is closed and outside the catch blocks.
        Log.i("ElbeBexMain", "purchaseVerify: 校验通过 productId:" + productId + " orderId:" + orderId);
        // For productId coins, orderId GPA.1111, currency USD and purchaseType 0 this gives
        // "productId=coins&orderId=GPA.1111&currency=USD&purchaseType=0".
        String purchaseInfo = "productId" + "=" + productId + "&orderId" + "=" + orderId + "&currency" + "=" + currency + "&purchaseType" + "=" + purchaseType;
        manager.trackPurchaseLtv(number, purchaseInfo, purchaseType);
        manager.trackAdjustPurchase(number, currency, purchaseType);
    }
}
