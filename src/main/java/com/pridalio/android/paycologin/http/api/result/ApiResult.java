package com.pridalio.android.paycologin.http.api.result;

/**
 * 성공한 API 호출의 응답 데이터.
 */
public class ApiResult<T> {
    private final T data;

    public ApiResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
