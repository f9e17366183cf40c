/*
 * Gives the guide's ViewPager one inflated page per entry of the guide_pages string array, with
 * the page's text set from that entry. The page view is its own key object: isViewFromObject
 * compares by identity, and destroyItem removes that same view from the container.
 */
package com.peldezo.pottos.blur.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belarus.croatia.blur.image.R;

/**
 * The guide's pages: a picture and one line of text each, from the guide_pages array.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] pages;

    public GuidePagerAdapter(Context context) {
        this.context = context;
        // The array is read once, so the page count stays fixed for as long as the adapter lives.
        pages = context.getResources().getStringArray(R.array.guide_pages);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the layout params come from the container; the page
        // is added explicitly just below.
        View page = LayoutInflater.from(context).inflate(R.layout.guide_page, container, false);
        ((TextView) page.findViewById(R.id.guide_text)).setText(pages[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
