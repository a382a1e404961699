/*
 * Holds one int fixed at construction and returned by getValue.
 */
package com.belrefen.cache.id;

/**
 * 大小码
 */
public class SizeCode {
    private int value;

    public SizeCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
