/*
 * Passes the response text through unchanged, for listeners typed on String.
 */
package com.pridalio.android.paycologin.http.response.factory;

public class StringHttpResponseFactory implements HttpResponseFactory<String> {
    @Override
    public String create(String body) {
        return body;
    }
}
