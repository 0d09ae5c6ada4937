/*
 * Exchanges the one-time code from the web login for a token by posting a JSON body to the token
 * path of the auth server. The request runs on PaycoApiExecutor's background pool, and the
 * listener is called on the main thread because a null handler is passed. Client credentials come
 * from PaycoLoginConfig, so init must have run first.
 */
package com.pridalio.android.paycologin.api;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.PaycoApiExecutor;
import com.pridalio.android.paycologin.http.response.factory.JsonHttpResponseFactory;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.util.AppInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인증 서버 호출.
 */
public class AuthApi {

    /**
     * 일회용 코드를 토큰으로 교환한다. 서버는 보낸 state를 응답에 그대로 돌려준다.
     */
    public static void getUserTokenInfos(String onetimeCode, String state,
                                         HttpExecutor.OnResponseListener<JSONObject> onResponseListener) {
        try {
            DefaultHttpRequest request = new DefaultHttpRequest.Builder("POST")
                    .path(UrlManager.buildPath("oauth2.0", "token"))
                    .addBody("grant_type", "authorization_code")
                    .addBody("serviceProviderCode", PaycoLoginConfig.getServiceProviderCode())
                    .addBody("client_id", PaycoLoginConfig.getClientId())
                    .addBody("client_secret", PaycoLoginConfig.getClientSecret())
                    .addBody("code", onetimeCode)
                    .addBody("state", state)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", AppInfoUtils.getDefaultApiUserAgent())
                    .build();
            new PaycoApiExecutor(UrlManager.getAuthBaseUrl())
                    .executeAsync(request, null, new JsonHttpResponseFactory(), onResponseListener);
        } catch (JSONException e) {
            // addBody can throw JSONException; it goes to the same listener instead of escaping,
            // so callers handle one failure path.
            onResponseListener.onFailure(e);
        }
    }
}
