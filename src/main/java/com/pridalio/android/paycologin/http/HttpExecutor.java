package com.pridalio.android.paycologin.http;

import android.os.Handler;

import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.response.factory.HttpResponseFactory;

/**
 * 요청을 보내고 응답 본문을 factory로 읽어 listener에 넘긴다.
 */
public interface HttpExecutor {

    /**
     * @param handler 응답을 넘길 스레드의 Handler. null이면 메인 스레드.
     */
    <T> void executeAsync(DefaultHttpRequest request, Handler handler, HttpResponseFactory<T> responseFactory,
                          OnResponseListener<T> listener);

    interface OnResponseListener<T> {
        void onSuccess(ApiResult<T> result);

        void onFailure(Exception exception);
    }
}
