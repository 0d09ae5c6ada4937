package com.pridalio.android.paycologin.http.response.factory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An empty body gives null data, which callers treat as a response without a result.
 */
public class JsonHttpResponseFactory implements HttpResponseFactory<JSONObject> {
    @Override
    public JSONObject create(String body) throws JSONException {
        return body.trim().isEmpty() ? null : new JSONObject(body);
    }
}
