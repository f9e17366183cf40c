/*
 * Converts dp to pixels for the custom views by calling BitmapUtil.dpToPx.
 */
package com.peldezo.pottos.blur.image.customview;

import android.content.Context;

import com.peldezo.pottos.blur.image.photo.BitmapUtil;

public class DimensUtils {

    public static int dpToPx(Context context, int dp) {
        return BitmapUtil.dpToPx(context, dp);
    }
}
