/*
 * Static helpers reading device details: a local IPv4 address, and a User-Agent built from
 * Build.VERSION.RELEASE and Build.MODEL.
 */
package com.pridalio.android.paycologin.util;

import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class AppInfoUtils {
    private AppInfoUtils() {
    }

    /**
     * 이 기기의 첫 IPv4 주소(루프백 제외). 없으면 "".
     */
    public static String getIpAddress() {
        try {
            // Interfaces and addresses are visited in enumeration order, so the first match wins;
            // a null enumeration makes Collections.list throw, caught below as RuntimeException.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (SocketException | RuntimeException e) {
            return "";
        }
        return "";
    }

    public static String getDefaultApiUserAgent() {
        return "PaycoLoginSDK Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }
}
