/*
 * Home screen: its buttons lead to quick blur, point blur, the guide and a collection, each
 * through an interstitial from InterstitialAd2, and the icon shares through ShortcutHelper. The
 * first three need the camera and both storage permissions. If any are missing, only those are
 * requested, under request code 1, 2 or 3, and the launch waits for onRequestPermissionsResult,
 * which maps the code back to the target screen. The collection and share actions need no check.
 * The back key goes to EndConfirmActivity instead of closing.
 */
package com.peldezo.pottos.blur.image;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adwrap.BannerSize;
import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.ads.BannerAd;
import com.peldezo.pottos.blur.image.ads.InterstitialAd2;
import com.peldezo.pottos.blur.image.photo.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This is main activity
 */
public class MainActivity extends AppCompatActivity {
    private final String	innerAdTag	= "mainInner";
    private BannerAd		innerAd		= null;
    private final String	intAdTag	= "mainInt";
    private InterstitialAd2 intAd		= null;

    /**
     * The three runtime permissions that gate the blur and guide buttons; all of them are checked
     * again on every tap.
     */
    private static String[] permissions = {
            android.Manifest.permission.CAMERA
            ,android.Manifest.permission.READ_EXTERNAL_STORAGE
            ,android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    private void initAds() {
        intAd   = new InterstitialAd2(this, intAdTag);
        innerAd = new BannerAd((ViewGroup)findViewById(R.id.banner_holder), innerAdTag, BannerSize.MEDIUM);
    }

    /**
     * Returns true only when every entry of permissions is already granted. Otherwise it requests
     * just the missing ones and returns false, so the caller launches nothing now, and the answer
     * comes later in onRequestPermissionsResult with the same code. For example, with camera
     * granted and both storage permissions denied, a tap on quick blur requests the two storage
     * permissions with code 1.
     */
    private boolean checkAndRequestPermissions(int code) {
        List<String> needRequest = new ArrayList<>();
        for(String s : permissions) {
            if(ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(s);
            }
        }
        if(needRequest.isEmpty()) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, needRequest.toArray(new String[needRequest.size()]), code);
            return false;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initAds();

        // The code passed to each check must match the mapping in onRequestPermissionsResult: 1
        // for QuickBlurActivity, 2 for PointBlurActivity and 3 for GuideActivity.
        findViewById(R.id.quickblur).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(checkAndRequestPermissions(1))
                    intAd.showAdThenLaunch(QuickBlurActivity.class, true);
            }
        });
        findViewById(R.id.pointblur).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(checkAndRequestPermissions(2))
                    intAd.showAdThenLaunch(PointBlurActivity.class, true);
            }
        });
        findViewById(R.id.guide).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(checkAndRequestPermissions(3))
                    intAd.showAdThenLaunch(GuideActivity.class, true);
            }
        });
        findViewById(R.id.collection).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intAd.showAdThenLaunch(CollectionActivity.class, true);
            }
        });

        findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShortcutHelper.share(MainActivity.this);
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

    /**
     * Back is captured and returns before super.onKeyDown, so the app is left through the confirm
     * screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            intAd.showAdThenLaunch(EndConfirmActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, as from an interrupted request, launches nothing, and so does any
        // denied permission. Any code other than 1 or 2 opens GuideActivity.
        boolean granted = grantResults.length > 0;
        // One denied result makes granted false for good. In the storage example, both results
        // must be PERMISSION_GRANTED before QuickBlurActivity opens.
        for(int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if(granted) {
            Class<?> cls = requestCode == 1 ? QuickBlurActivity.class : requestCode == 2 ? PointBlurActivity.class : GuideActivity.class;
            intAd.showAdThenLaunch(cls, true);
        }
    }
}
