/*
 * Wraps one int value, assigned only through the constructor here.
 */
package com.belrefen.cache.id;

/**
 * 结果码
 */
public class ResultCode {
    private int value;

    public ResultCode(int value) {
        this.value = value;
    }
}
