/*
 * Runs each request on a shared cached thread pool: it appends query parameters to baseUrl plus
 * the path, sets method and headers, writes the JSON body when it has keys, and reads the whole
 * response as UTF-8 text. The text goes through the caller's factory, and the result or the
 * exception is posted to the given handler or the main looper. Status codes outside 200 to 299
 * become IOException and reach onFailure.
 */
package com.pridalio.android.paycologin.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.response.factory.HttpResponseFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HttpURLConnection으로 baseUrl에 요청을 보낸다. 통신은 백그라운드 스레드에서, 응답은 handler에서 넘긴다.
 * 2xx가 아닌 응답은 IOException으로 실패 처리된다.
 */
public class PaycoApiExecutor implements HttpExecutor {
    /**
     * Shared by all executors; a cached pool creates threads as needed and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String baseUrl;

    public PaycoApiExecutor(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public <T> void executeAsync(final DefaultHttpRequest request, Handler handler,
                                 final HttpResponseFactory<T> responseFactory, final OnResponseListener<T> listener) {
        // Created on the calling thread, before the background task starts.
        final Handler callbackHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final ApiResult<T> result = new ApiResult<>(responseFactory.create(execute(request)));
                callbackHandler.post(() -> listener.onSuccess(result));
            } catch (final Exception e) {
                callbackHandler.post(() -> listener.onFailure(e));
            }
        });
    }

    private String execute(DefaultHttpRequest request) throws IOException {
        Uri.Builder url = Uri.parse(baseUrl + request.getPath()).buildUpon();
        for (Map.Entry<String, String> parameter : request.getQueryParameters().entrySet()) {
            url.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // length() counts JSON keys, so a request with no addBody calls opens no output
            // stream.
            if (request.getBody().length() > 0) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Checked before getInputStream, which throws for error statuses; the message holds
            // only the status, for example HTTP 401.
            if (status < 200 || status >= 300) throw new IOException("HTTP " + status);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) body.write(buffer, 0, read);
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs after success, after the status IOException and after read errors alike.
            connection.disconnect();
        }
    }
}
