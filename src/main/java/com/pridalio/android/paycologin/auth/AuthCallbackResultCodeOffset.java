package com.pridalio.android.paycologin.auth;

import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.Version;

/**
 * 페이코 SDK Result 시 필요한 Code 값을 가진다.
 */
public enum AuthCallbackResultCodeOffset {

    /**
     * 간편로그인 실패.
     */
    SIMPLE_ACCOUNT_FAIL(0, 200),
    /**
     * 로그인 실패.
     */
    LOGIN_FAIL(1, 201),
    /**
     * 약관 동의 성공.
     */
    AGREEMENT_SUCCESS(3, 203),
    /**
     * 로그아웃 성공.
     */
    VIEW_LOGOUT_SUCCESS(4, 204),
    /**
     * 로그아웃 실패.
     */
    VIEW_LOGOUT_FAIL(5, 205),
    /**
     * 일회용코드 조회 성공 시, code 값.
     */
    ONETIME_SUCCESS(6, 2000),
    /**
     * 환경정보가 일치하지 않은 경우.
     */
    ENV_MATCH_FAIL(9, 2003);

    private static final int CALLBACK_RESPONSE_CODE_OFFSET = 49942;

    private final int offset;
    private final int oldResultCode;

    AuthCallbackResultCodeOffset(int offset, int oldResultCode) {
        this.offset = offset;
        this.oldResultCode = oldResultCode;
    }

    /**
     * result code 값을 가져온다.
     *
     * @return result code 값
     */
    public int toResultCode() {
        // For example, ONETIME_SUCCESS gives 6 + 49942 = 49948. Offsets 2, 7 and 8 are not used by
        // any constant.
        return offset + CALLBACK_RESPONSE_CODE_OFFSET;
    }

    public int getOldResultCode() {
        return oldResultCode;
    }

    /**
     * A blank version counts as "1.0.2", and up to that version the old code is returned. This
     * threshold matches AuthCallbackRequestCodeOffset, so request and result codes switch
     * together.
     */
    public int toResultCode(String version) {
        if (StringUtils.isBlank(version)) {
            version = "1.0.2";
        }
        final Version v = new Version(version);
        final Version targetVersion = new Version("1.0.2");
        if (v.compareTo(targetVersion) <= 0) {
            return oldResultCode;
        } else {
            return toResultCode();
        }
    }
}
