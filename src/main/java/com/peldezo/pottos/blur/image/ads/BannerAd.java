package com.peldezo.pottos.blur.image.ads;

import android.view.View;
import android.view.ViewGroup;

import com.adwrap.AdSource;
import com.adwrap.BannerSize;

/**
 * A banner from the ad library in its holder; the holder stays empty while there is no ad.
 */
public class BannerAd {
    private final ViewGroup holder;

    public BannerAd(ViewGroup holder, String tag, BannerSize size) {
        this.holder = holder;
        View banner = AdSource.loadBanner(holder, tag, size);
        if (banner != null) {
            holder.addView(banner);
        }
    }

    public void destroy() {
        holder.removeAllViews();
    }
}
