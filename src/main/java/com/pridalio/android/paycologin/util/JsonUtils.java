package com.pridalio.android.paycologin.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;

public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * 로그인 때 함께 저장된 추가 정보(약관 동의 정보)가 JSON 객체이면 그것을, 아니면 null을 돌려준다.
     */
    public static JsonObject getProvisionByJson() {
        String extraInfo = PaycoLoginInstance.getInstance().getExtraInfo();
        if (StringUtils.isBlank(extraInfo)) return null;
        try {
            return JsonParser.parseString(extraInfo).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
