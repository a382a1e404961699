package com.belrefen.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Helpers that send the user to the app settings to grant permissions.
 */
public class PermissionHelper {


    /**
     * Opens the app details page of the system settings.
     */
    public static void openAppSettings(Activity act) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", "", null));
        act.startActivityForResult(intent, 0x100);
    }

    /**
     * Shows the permission dialog without a listener.
     */
    public static void showPermissionDialog(Activity act, String message) {
        showPermissionDialog(act, message, null);
    }

    public static void showPermissionDialog(final Activity act, String message, final PermissionListener listener) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(act)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("", (dialog, which) -> {
                    openAppSettings(act);
                    if (listener != null)
                        listener.onConfirm();
                })
                .setNegativeButton("", (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onCancel();
                })
                // The button labels are blank, so the buttons do not show: back cancels as the negative button would.
                .setOnCancelListener(dialog -> {
                    if (listener != null)
                        listener.onCancel();
                })
                .create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }
}
