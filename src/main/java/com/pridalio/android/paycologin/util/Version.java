/*
 * Parses a dotted numeric version once into an int array and compares it part by part.
 */
package com.pridalio.android.paycologin.util;

/**
 * 점으로 나뉜 숫자 버전. 자리마다 숫자로 비교하고 없는 자리는 0으로 본다(1.0.10은 1.0.2 뒤, 1.0은 1.0.0과 같다).
 */
public class Version implements Comparable<Version> {
    private final int[] parts;

    public Version(String version) {
        String[] values = version.trim().split("\\.");
        parts = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // A non-numeric part, as in 1.0-beta, throws NumberFormatException, and so does an
            // empty string.
            parts[i] = Integer.parseInt(values[i]);
        }
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int left = i < parts.length ? parts[i] : 0;
            int right = i < other.parts.length ? other.parts[i] : 0;
            // For 1.2 against 1.10 the parts 2 and 10 decide, giving a negative result.
            if (left != right) return Integer.compare(left, right);
        }
        return 0;
    }
}
