/*
 * Asks whether to leave the app. Cancel returns to MainActivity, while exit, or the back key,
 * moves on to EndActivity, each through an interstitial from InterstitialAd2. onCreate sets the
 * layout, builds the ads, then binds the buttons. That order matters because the banner needs
 * R.id.banner_holder from the inflated layout, and the listeners and the key handler call intAd.
 */
package com.peldezo.pottos.blur.image;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adwrap.BannerSize;
import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.ads.BannerAd;
import com.peldezo.pottos.blur.image.ads.InterstitialAd2;

public class EndConfirmActivity extends AppCompatActivity {
    private final String	innerAdTag	= "exitConfirmInner";
    private BannerAd		innerAd		= null;
    private final String	intAdTag	= "exitConfirmInt";
    private InterstitialAd2 intAd		= null;

    private void bindButtons() {
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intAd.showAdThenLaunch(MainActivity.class, true);
            }
        });
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intAd.showAdThenLaunch(EndActivity.class, true);
            }
        });
    }

    private void initAds() {
        intAd   = new InterstitialAd2(this, intAdTag);
        innerAd = new BannerAd((ViewGroup)findViewById(R.id.banner_holder), innerAdTag, BannerSize.MEDIUM);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_confirm);

        initAds();
        bindButtons();
    }

    @Override
    protected void onDestroy() {
        // Both ads are destroyed and their fields nulled before super.onDestroy.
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

    /**
     * Back is treated as exit, not cancel. It returns before super.onKeyDown, so the default back
     * handling is skipped.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            intAd.showAdThenLaunch(EndActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
