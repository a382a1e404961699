package com.belrefen.common.util;

/**
 * Finds emoji in text typed by the user, which the server's text fields can't store.
 */
public class EmojiUtils {

    /**
     * True when the text holds an emoji: any character outside the Basic Multilingual Plane
     * (they need four bytes in UTF-8), a symbol or dingbat (U+2600 to U+27BF, U+2B05 to U+2B55),
     * or the emoji variation selector and keycap marks.
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp > 0xFFFF
                    || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2B05 && cp <= 0x2B55)
                    || cp == 0xFE0F || cp == 0x20E3) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
