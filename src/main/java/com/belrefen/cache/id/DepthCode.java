/*
 * Holds one int fixed at construction and returned by getValue.
 */
package com.belrefen.cache.id;

/**
 * 深度码
 */
public class DepthCode {
    private int value;

    public DepthCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
