/*
 * Static, mutable flags shared across the whole process. Nothing here resets them, so whoever sets
 * one must also clear it.
 */
package com.belrefen.tiku.exam;

/**
 * 做题页的来源标记：从收藏、错题或笔记进入时，答案区只显示正确答案。
 */
public final class TikuConst {

    public static boolean FROM_COLLECTION = false;
    public static boolean FROM_ERROR_PAGER = false;
    public static boolean FROM_NOTE = false;

    private TikuConst() {
    }
}
