package com.peldezo.pottos.blur.image.ads;

import android.app.Activity;
import android.content.Intent;

import com.adwrap.AdSource;

/**
 * Shows a full-screen ad from the ad library before the next screen starts. With no ad to show,
 * the screen starts at once.
 */
public class InterstitialAd2 {
    private Activity activity;
    private final String tag;

    public InterstitialAd2(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    /**
     * Only EndActivity passes the flag; nothing here depends on it.
     */
    public InterstitialAd2(Activity activity, String tag, boolean flag) {
        this(activity, tag);
    }

    public void showAdThenLaunch(Class<?> cls, boolean finish) {
        showAdThenStart(new Intent(activity, cls), finish);
    }

    /**
     * Starts the intent once the ad is closed, or at once when there is none; with finish true
     * the current activity then finishes.
     */
    public void showAdThenStart(final Intent intent, final boolean finish) {
        Runnable start = new Runnable() {
            public void run() {
                activity.startActivity(intent);
                if (finish) {
                    activity.finish();
                }
            }
        };
        if (!AdSource.showInterstitial(activity, tag, start)) {
            start.run();
        }
    }

    public void destroy() {
        activity = null;
    }
}
