/*
 * Sends member requests to the API gateway. Each static method builds a DefaultHttpRequest, hands
 * it to a new PaycoApiExecutor for UrlManager.getApiGatewayBaseUrl() and returns at once, and the
 * outcome reaches the caller's listener later. JSON responses are parsed by
 * JsonHttpResponseFactory and plain text by StringHttpResponseFactory. The one-time-code exchange
 * also attaches provision data from JsonUtils. The aid request reads the current access token from
 * PaycoLoginInstance, so it relies on login data already being stored.
 */
package com.pridalio.android.paycologin.api;

import com.google.gson.JsonObject;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.PaycoApiExecutor;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.response.factory.JsonHttpResponseFactory;
import com.pridalio.android.paycologin.http.response.factory.StringHttpResponseFactory;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.util.AppInfoUtils;
import com.pridalio.android.paycologin.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberApi {

    private static final String TAG = "MemberApi";

    public static void getTokenByOnetimeCode(
            String serviceProviderCode,
            String targetClientId,
            String onetimeCode,
            boolean isPolicyVisible,
            HttpExecutor.OnResponseListener<JSONObject> onResponseListener) {

        // addBody can throw JSONException, and so can the JSONObject conversion below; sendLogAid,
        // which uses no addBody, needs no try block. Here either error is handed to onFailure
        // rather than thrown.
        try {
            DefaultHttpRequest.Builder requestBuilder = new DefaultHttpRequest.Builder("POST")
                    .path(UrlManager.buildPath("payco", "member", "getTokenByOnetimeCode.json"))
                    .addBody("serviceProviderCode", serviceProviderCode)
                    .addBody("version", "1.0")
                    .addBody("onetimeCode", onetimeCode)
                    .addBody("targetClientId", targetClientId)
                    .addBody("clientIp", AppInfoUtils.getIpAddress())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", AppInfoUtils.getDefaultApiUserAgent());

            // When provision data exists, it is sent under "provision" if isPolicyVisible is true
            // and under "terms" otherwise. When it is null, neither key is added and the request
            // still goes out.
            JsonObject provisionByJson = JsonUtils.getProvisionByJson();

            if (provisionByJson != null) {
                if (isPolicyVisible) {
                    // The Gson JsonObject is turned into an org.json JSONObject by reparsing its
                    // JSON text, so the body receives an org.json object.
                    requestBuilder.addBody("provision", new JSONObject(provisionByJson.toString()));
                } else {
                    requestBuilder.addBody("terms", new JSONObject(provisionByJson.toString()));
                }
            }

            PaycoApiExecutor httpExecutor = new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl());
            // executeAsync returns before the response arrives; onResponseListener is called later
            // with the parsed JSONObject or with the failure.
            httpExecutor.executeAsync(requestBuilder.build(), null, new JsonHttpResponseFactory(), onResponseListener);
        } catch (JSONException e) {
            e.printStackTrace();
            onResponseListener.onFailure(e);
        }
    }

    public static void sendLogAid(String aid, HttpExecutor.OnResponseListener<String> onResponseListener) {
        // The access token and client id travel as headers, while sid, aid and toast_bid go in the
        // query string; the response body is delivered as a String.
        DefaultHttpRequest request = new DefaultHttpRequest.Builder("GET")
                .path(UrlManager.buildPath("payco", "member", "exid"))
                .addHeader("access_token", PaycoLoginInstance.getInstance().getAccessToken())
                .addHeader("client_id", PaycoLoginConfig.getClientId())
                .addQueryParameter("sid", "payco_app")
                .addQueryParameter("aid", aid)
                .addQueryParameter("toast_bid", "donotsetcookie")
                .build();

        PaycoApiExecutor httpExecutor = new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl());
        httpExecutor.executeAsync(request, null, new StringHttpResponseFactory(), onResponseListener);
    }

    public static void getThirdPartyYn(String serviceProviderCode, String serviceClientId, HttpExecutor.OnResponseListener<JSONObject> onResponseListener) {
        try {
            DefaultHttpRequest request = new DefaultHttpRequest.Builder("POST")
                    .path(UrlManager.buildPath("payco", "member", "getThirdPartyYn.json"))
                    .addBody("serviceProviderCode", serviceProviderCode)
                    .addBody("serviceClientId", serviceClientId)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", AppInfoUtils.getDefaultApiUserAgent())
                    .build();

            PaycoApiExecutor httpExecutor = new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl());
            // The request is sent like the one in getTokenByOnetimeCode, but without version,
            // client IP or provision fields, and the JSON response goes to onResponseListener
            // asynchronously.
            httpExecutor.executeAsync(request, null, new JsonHttpResponseFactory(), onResponseListener);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

}
