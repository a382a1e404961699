/*
 * Holds one int fixed at construction and returned by getValue.
 */
package com.belrefen.cache.id;

/**
 * 状态码
 */
public class StatusCode {
    private int value;

    public StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
