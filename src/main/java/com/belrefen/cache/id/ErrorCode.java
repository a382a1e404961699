/*
 * Holds one int fixed at construction and returned by getValue.
 */
package com.belrefen.cache.id;

/**
 * 错误码
 */
public class ErrorCode {
    private int value;

    public ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
