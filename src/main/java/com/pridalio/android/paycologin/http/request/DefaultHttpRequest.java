/*
 * Immutable description of one HTTP request, built through Builder and read by PaycoApiExecutor.
 * Header and query maps keep insertion order and are exposed read-only; the body is a JSONObject
 * sent only when it has at least one key. The method string goes as given to
 * HttpURLConnection.setRequestMethod.
 */
package com.pridalio.android.paycologin.http.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 하나의 HTTP 요청: 메서드, 경로, 헤더, 쿼리 파라미터, JSON 본문.
 */
public class DefaultHttpRequest {
    private final String method;
    private final String path;
    private final Map<String, String> headers;
    private final Map<String, String> queryParameters;
    private final JSONObject body;

    private DefaultHttpRequest(Builder builder) {
        method = builder.method;
        path = builder.path;
        // Read-only views over the builder's maps, not copies, and the body is the builder's own
        // object, so later builder calls show through here.
        headers = Collections.unmodifiableMap(builder.headers);
        queryParameters = Collections.unmodifiableMap(builder.queryParameters);
        body = builder.body;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    public JSONObject getBody() {
        return body;
    }

    public static class Builder {
        private final String method;
        /**
         * Empty by default, so without path() the request goes to baseUrl itself.
         */
        private String path = "";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> queryParameters = new LinkedHashMap<>();
        private final JSONObject body = new JSONObject();

        public Builder(String method) {
            this.method = method;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // put replaces an earlier value for the same name, so each header holds one value.
            headers.put(name, value);
            return this;
        }

        public Builder addQueryParameter(String name, String value) {
            queryParameters.put(name, value);
            return this;
        }

        /**
         * JSONObject.put throws JSONException for a non-finite double, and a null value removes
         * the key.
         */
        public Builder addBody(String name, Object value) throws JSONException {
            body.put(name, value);
            return this;
        }

        public DefaultHttpRequest build() {
            return new DefaultHttpRequest(this);
        }
    }
}
