/*
 * Converts ids between bare and ccplay_ or sewise_ prefixed forms, with small number checks and a
 * call-id file name.
 */
package com.belrefen.config;

import com.belrefen.common.util.AppUtils;

/**
 * Helpers for the ccplay_ / sewise_ source prefixes.
 */
public final class SourcePrefix {

    public static String toKeFileName(long callId) {
        return String.valueOf(callId) + ".ke";
    }

    /**
     * Removes both prefixes wherever they occur, e.g. "ccplay_123" becomes "123"; null or empty
     * input comes back unchanged.
     */
    public static String stripSourcePrefix(String uid) {
        if (!AppUtils.isNullOrEmpty(uid)) {
            if (uid.contains("ccplay_")) {
                uid = uid.replaceAll("ccplay_", "");
            }
            if (uid.contains("sewise_")) {
                uid = uid.replaceAll("sewise_", "");
            }
        }
        return uid;
    }

    /**
     * A non-empty sewise wins: ("42", "abc") gives "sewise_abc", ("42", "") gives "ccplay_42".
     */
    public static String addSourcePrefix(String uid, String sewise) {
        return AppUtils.isNullOrEmpty(sewise) ? "ccplay_" + uid : "sewise_" + sewise;
    }

    public static final boolean isPositive(int num) {
        return num > 0;
    }

    /**
     * Same result as addSourcePrefix, with the arguments in reversed order.
     */
    public static String addOppositeSourcePrefix(String sewise, String uid) {
        return AppUtils.isNullOrEmpty(sewise) ? "ccplay_" + uid : "sewise_" + sewise;
    }

    /**
     * Equivalent to num >= 0.
     */
    public static final boolean isNonNegative(int num) {
        return num > -1;
    }
}
