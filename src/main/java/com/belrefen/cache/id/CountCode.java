/*
 * Wraps one int value, assigned only through the constructor here.
 */
package com.belrefen.cache.id;

/**
 * 数量码
 */
public class CountCode {
    private int value;

    public CountCode(int value) {
        this.value = value;
    }
}
