package com.belrefen.common.permission;

/**
 * Callbacks of the permission settings dialog.
 */
public interface PermissionListener {

    /**
     * confirm
     */
    void onConfirm();

    /**
     * cancel
     */
    void onCancel();

}
