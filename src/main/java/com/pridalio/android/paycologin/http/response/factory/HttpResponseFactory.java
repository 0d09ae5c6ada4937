package com.pridalio.android.paycologin.http.response.factory;

/**
 * 응답 본문을 listener가 받을 형태로 바꾼다.
 */
public interface HttpResponseFactory<T> {
    T create(String body) throws Exception;
}
