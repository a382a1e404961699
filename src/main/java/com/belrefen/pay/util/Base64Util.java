/*
 * Thin wrapper over android.util.Base64 that turns bad input into null on decode.
 */
package com.belrefen.pay.util;

import android.util.Base64;

/**
 * Base64 text to and from bytes (the encoding of the keys the server sends and of payment
 * signatures). Encoded text has no line breaks; decoding accepts them.
 */
public class Base64Util {

    /** The bytes, or null when the text is null or not Base64. */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encode(byte[] data) {
        // NO_WRAP keeps the output on a single line, which matters when it is URL-encoded into the
        // Alipay sign parameter.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
