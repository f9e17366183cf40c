/*
 * Opens the JPEG whose path arrives in the "imageSaveLocation" extra, shows it scaled to the
 * screen size, and shares it through a FileProvider content URI. The File set in onCreate is used
 * by both the preview and the share button. Back, by button or key, goes to MainActivity through
 * the interstitial and finishes this screen. onDestroy releases both ads.
 */
package com.peldezo.pottos.blur.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adwrap.BannerSize;
import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.ads.BannerAd;
import com.peldezo.pottos.blur.image.ads.InterstitialAd2;
import com.peldezo.pottos.blur.image.photo.BitmapUtil;

import java.io.File;

/**
 * Shows the image saved at the "imageSaveLocation" extra and shares it as a JPEG. Back returns to
 * MainActivity through the interstitial.
 */
public class ShareActivity extends AppCompatActivity {
    private final String	innerAdTag	= "shareInner";
    private BannerAd		innerAd		= null;
    private final String	intAdTag	= "shareInt";
    private InterstitialAd2 intAd		= null;

    private File imageFile;

    /**
     * Must run after setContentView, because the banner needs banner_holder from the layout.
     */
    private void initAds() {
        intAd   = new InterstitialAd2(this, intAdTag);
        innerAd = new BannerAd((ViewGroup)findViewById(R.id.banner_holder), innerAdTag, BannerSize.SMALL);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initAds();

        // The caller must supply the extra, as CollectionActivity and PointBlurActivity do; new
        // File(null) throws.
        imageFile = new File(getIntent().getStringExtra("imageSaveLocation"));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ((ImageView) findViewById(R.id.image)).setImageBitmap(
                BitmapUtil.loadScaledBitmap(false, this, Uri.fromFile(imageFile), dm.widthPixels, dm.heightPixels));

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The authority is the package name plus ".fileprovider", and it has to match the
                // FileProvider declared for the app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", imageFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this grant, the receiving app could not read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intAd.showAdThenLaunch(MainActivity.class, true);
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
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            intAd.showAdThenLaunch(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
