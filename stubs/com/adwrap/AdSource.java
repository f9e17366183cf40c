// Stand-in for the adwrap ad library, which no registry serves: an ad source that never has an
// ad to show. It makes no network call and holds no canned ad.
package com.adwrap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class AdSource {
    private AdSource() {
    }

    /**
     * Returns the banner view for the holder, or null when there is no ad; here there never is.
     */
    public static View loadBanner(ViewGroup holder, String tag, BannerSize size) {
        return null;
    }

    /**
     * Shows a full-screen ad and runs onClosed when it is dismissed. Returns false, without
     * running onClosed, when there is no ad to show; here there never is.
     */
    public static boolean showInterstitial(Activity activity, String tag, Runnable onClosed) {
        return false;
    }
}
