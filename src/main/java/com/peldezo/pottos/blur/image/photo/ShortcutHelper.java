/*
 * Sends a plain text message about the app through the system chooser, so the user picks the
 * receiving app.
 */
package com.peldezo.pottos.blur.image.photo;

import android.app.Activity;
import android.content.Intent;

import com.belarus.croatia.blur.image.R;

public class ShortcutHelper {

    /**
     * Shares a line about the app through the chooser.
     */
    public static void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text));
        // Wrapping the intent in a chooser shows the list even when a default app for text is set.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }
}
