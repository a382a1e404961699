/*
 * Wraps one int value, assigned only through the constructor here.
 */
package com.belrefen.cache.id;

/**
 * 索引码
 */
public class IndexCode {
    private int value;

    public IndexCode(int value) {
        this.value = value;
    }
}
