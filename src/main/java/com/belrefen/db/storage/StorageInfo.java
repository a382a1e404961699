/*
 * Holds the root path of one download storage; the public path field can be changed after
 * construction.
 */
package com.belrefen.db.storage;

/**
 * One storage the downloads can go to: its root path (ending in "/").
 */
public class StorageInfo {

    public String path;

    public StorageInfo(String path) {
        this.path = path;
    }
}
