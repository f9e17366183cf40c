/*
 * Shows a paged guide with a row of dots that tracks the current page, plus a small banner. The
 * skip button goes through an interstitial to PointBlurActivity, while the back key goes through
 * one to MainActivity. onCreate builds the ads before the pager and the skip listener, so intAd is
 * set before either handler can run. onDestroy destroys both ads and clears their fields before
 * super.onDestroy.
 */
package com.peldezo.pottos.blur.image;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adwrap.BannerSize;
import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.ads.BannerAd;
import com.peldezo.pottos.blur.image.ads.InterstitialAd2;
import com.peldezo.pottos.blur.image.customview.DotIndicator;

public class GuideActivity extends AppCompatActivity {
    ViewPager			viewPager;
    GuidePagerAdapter	pagerAdapter;

    private final String	innerAdTag	= "guideInner";
    private BannerAd		innerAd		= null;
    private final String	intAdTag	= "guideInt";
    private InterstitialAd2 intAd		= null;

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        LinearLayout dotHorizonal = (LinearLayout) findViewById(R.id.dot_horizontal);
        pagerAdapter = new GuidePagerAdapter(this);

        viewPager.setAdapter(pagerAdapter);
        // The dot count is read from the adapter once, here, and the DotIndicator is then told of
        // each page change by the pager.
        viewPager.addOnPageChangeListener(new DotIndicator(GuideActivity.this, dotHorizonal, pagerAdapter.getCount()));
    }

    private void initAds() {
        intAd   = new InterstitialAd2(this, intAdTag);
        innerAd = new BannerAd((ViewGroup)findViewById(R.id.banner_holder), innerAdTag, BannerSize.SMALL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initAds();
        initPager();

        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intAd.showAdThenLaunch(PointBlurActivity.class, true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if(intAd != null) {
            intAd.destroy();
            intAd = null;
        }
        if(innerAd != null) {
            innerAd.destroy();
            innerAd = null;
        }

        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leads to MainActivity, not to the skip target, and returns before super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            intAd.showAdThenLaunch(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
