package com.belrefen.common.permission;

import android.Manifest;

/**
 * Permission groups the app asks for together.
 */
public final class Permissions {

    /**
     * Reading and writing shared storage (downloads, images, videos).
     */
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Permissions() {
    }
}
