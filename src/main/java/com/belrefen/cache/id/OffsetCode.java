/*
 * Holds one int fixed at construction and returned by getValue.
 */
package com.belrefen.cache.id;

/**
 * 偏移码
 */
public class OffsetCode {
    private int value;

    public OffsetCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
