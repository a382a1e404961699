package com.belrefen.common.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the keys the server sends encrypted (payment keys, video keys): AES in CBC mode with
 * PKCS#5 padding, key and IV given as 16-character texts (their UTF-8 bytes), plain text in UTF-8.
 * The callers derive both from the session token, one half each.
 */
public class CipherUtil {

    /** The plain text, or "" when the data can't be decrypted with this key and IV. */
    public static String decrypt(byte[] data, String key, String iv) {
        if (data == null || key == null || iv == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.info("decrypt failed: " + e);
            return "";
        }
    }
}
