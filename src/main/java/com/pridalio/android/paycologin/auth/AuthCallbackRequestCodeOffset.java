package com.pridalio.android.paycologin.auth;

import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.Version;

/**
 * Each constant has a current request code (offset plus 41750) and an old fixed code. Which one is
 * used depends on the version.
 */
public enum AuthCallbackRequestCodeOffset {

    /**
     * 로그인 페이지 호출을 위한 값.
     */
    LOGIN(0, 100),
    /**
     * 약관 동의 페이지 호출을 위한 값.
     */
    AGREEMENT(2, 102),
    /**
     * 로그아웃 화면 값.
     */
    VIEW_LOGOUT(3, 103),
    /**
     * 일회용 코드 조회 값.
     */
    ONETIME(4, 1000);

    private static final int CALLBACK_REQUEST_CODE_OFFSET = 41750;

    private final int offset;
    private final int oldRequestCode;

    AuthCallbackRequestCodeOffset(int offset, int oldRequestCode) {
        this.offset = offset;
        this.oldRequestCode = oldRequestCode;
    }

    /**
     * request code 값을 조회한다.
     *
     * @return request code 값
     */
    public int toRequestCode() {
        // For example, AGREEMENT gives 2 + 41750 = 41752.
        return offset + CALLBACK_REQUEST_CODE_OFFSET;
    }
    public int getOldRequestCode() {
        return oldRequestCode;
    }

    /**
     * A blank version counts as "1.0.2". The check is inclusive: "1.0.2" gets the old code and
     * "1.0.3" gets the new one.
     */
    public int toRequestCode(String version) {
        if (StringUtils.isBlank(version)) {
            version = "1.0.2";
        }
        final Version v = new Version(version);
        final Version targetVersion = new Version("1.0.2");
        if (v.compareTo(targetVersion) <= 0) {
            return oldRequestCode;
        } else {
            return toRequestCode();
        }
    }
}
