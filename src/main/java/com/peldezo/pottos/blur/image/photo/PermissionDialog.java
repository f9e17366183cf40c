/*
 * Shows an alert with the given message, a settings button and a cancel button.
 */
package com.peldezo.pottos.blur.image.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.belarus.croatia.blur.image.R;

/**
 * Explains a permission that can no longer be asked for, with a button to the app's settings.
 */
public class PermissionDialog {

    public static void show(final Activity activity, String message) {
        // The cancel button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in the system settings, addressed by a
                        // package URI built from the package name, where the permission can be
                        // granted by hand.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
