/*
 * Final screen on the way out, with a medium banner and two choices. Cancel, or the back key,
 * shows an interstitial through InterstitialAd2 and then opens MainActivity, while exit simply
 * finishes. The ads are built in onCreate right after the layout is set and before the listeners
 * are bound, so intAd is set by the time any click or key arrives. Both ads are released in
 * onDestroy.
 */
package com.peldezo.pottos.blur.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adwrap.BannerSize;
import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.ads.BannerAd;
import com.peldezo.pottos.blur.image.ads.InterstitialAd2;

public class EndActivity extends AppCompatActivity implements View.OnClickListener {
    TextView cancelView;
    TextView exitView;

    private final String	innerAdTag	= "exitInner";
    private BannerAd		innerAd		= null;
    private final String	intAdTag	= "exitInt";
    private InterstitialAd2 intAd		= null;

    /**
     * Dispatches by view id; any other id does nothing.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.activity_finish_cancel:
                intAd.showAdThenLaunch(MainActivity.class, true);
                break;
            case R.id.activity_finish_exit:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end);

        initAds();

        cancelView = (TextView) findViewById(R.id.activity_finish_cancel);
        exitView   = (TextView) findViewById(R.id.activity_finish_exit);
        cancelView.setOnClickListener(this);
        exitView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first. Then each ad is destroyed and its field cleared, so a repeat
        // call skips it.
        super.onDestroy();

        if(innerAd != null) {
            innerAd.destroy();
            innerAd = null;
        }
        if(intAd != null) {
            intAd.destroy();
            intAd = null;
        }
    }

    /**
     * The back key acts like cancel and returns before super.onKeyDown, so the default back
     * handling is skipped.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            intAd.showAdThenLaunch(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initAds() {
        intAd   = new InterstitialAd2(this, intAdTag, true);
        innerAd = new BannerAd((ViewGroup) findViewById(R.id.activity_finish_banner_ads), innerAdTag, BannerSize.MEDIUM);
    }
}
