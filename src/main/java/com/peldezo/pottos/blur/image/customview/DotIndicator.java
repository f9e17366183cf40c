/*
 * Adds one dot ImageView per page to a LinearLayout. As a page listener, it marks as selected only
 * the child whose index equals the selected page, so the dot drawable can change its look by
 * state. Scroll callbacks are ignored.
 */
package com.peldezo.pottos.blur.image.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belarus.croatia.blur.image.R;

/**
 * One dot a page in the holder; the dot of the shown page is selected.
 */
public class DotIndicator implements ViewPager.OnPageChangeListener {
    private final LinearLayout holder;

    public DotIndicator(Context context, LinearLayout holder, int count) {
        this.holder = holder;
        int margin = DimensUtils.dpToPx(context, 4);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 4 dp on each side puts neighbouring dots 8 dp apart.
            params.setMargins(margin, 0, margin, 0);
            holder.addView(dot, params);
        }
        // Selects the first dot so the indicator matches the pager's starting page before any
        // callback arrives.
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        // One pass clears every other child, leaving exactly one selected when the position is in
        // range; a position out of range leaves none selected.
        for (int i = 0; i < holder.getChildCount(); i++) {
            holder.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
