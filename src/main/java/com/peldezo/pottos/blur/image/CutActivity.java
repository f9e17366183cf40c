/*
 * Lets the user crop an image shown in a CropImageView and hands the crop back through a static
 * Bitmap field. onCreate loads a screen-bounded copy of the image named by the "key_uri" extra
 * into that field and shows it. It then builds the ad objects and wires each ratio button to lock
 * the crop frame to one fixed pair, or, for the custom button, to unlock it. The done button
 * replaces the field with the cropped result and finishes with RESULT_OK, or with a toast and
 * RESULT_CANCELED when the view returns null. The back button and the back key finish without
 * setting a result.
 */
package com.peldezo.pottos.blur.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.adwrap.BannerSize;
import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.ads.BannerAd;
import com.peldezo.pottos.blur.image.ads.InterstitialAd2;
import com.peldezo.pottos.blur.image.customview.CropImageView;
import com.peldezo.pottos.blur.image.photo.BitmapUtil;

public class CutActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any single instance and its value carries over from one visit to the
     * next. While cropping it holds the loaded image, and after done it holds the cropped result,
     * so code that started this activity can read it once RESULT_OK comes back.
     */
    public static Bitmap croppedBitmap;

    private final String	innerAdTag	= "cropInner";
    private BannerAd		innerAd		= null;
    private final String	intAdTag	= "cropInt";
    private InterstitialAd2 intAd		= null;

    Button ratio15Button;
    Button ratio14Button;
    Button ratio13Button;
    Button ratio12Button;
    Button ratio11Button;
    Button ratio10Button;
    Button ratio9Button;
    Button ratio8Button;
    Button ratio7Button;
    Button ratio6Button;
    Button ratio5Button;
    Button ratio4Button;
    Button ratio3Button;
    Button ratio2Button;
    Button ratio1Button;
    Button squareButton;
    Button customButton;

    private boolean fromFlag;
    CropImageView	cropImageView;
    private Uri		imageUri;


    /**
     * Needs the inflated layout because the banner is placed into R.id.banner_holder, so it must
     * run after setContentView.
     */
    private void initAds() {
        intAd   = new InterstitialAd2(this, intAdTag);
        innerAd = new BannerAd((ViewGroup)findViewById(R.id.banner_holder), innerAdTag, BannerSize.SMALL);
    }

    private void initPlaceholder() {}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);

        cropImageView = (CropImageView) findViewById(R.id.cropimage);
        customButton  = (Button) findViewById(R.id.cutom);
        squareButton  = (Button) findViewById(R.id.square);

        ratio1Button  = (Button) findViewById(R.id.ratio1);
        ratio2Button  = (Button) findViewById(R.id.ratio2);
        ratio3Button  = (Button) findViewById(R.id.ratio3);
        ratio4Button  = (Button) findViewById(R.id.ratio4);
        ratio5Button  = (Button) findViewById(R.id.ratio5);
        ratio6Button  = (Button) findViewById(R.id.ratio6);
        ratio7Button  = (Button) findViewById(R.id.ratio7);
        ratio8Button  = (Button) findViewById(R.id.ratio8);
        ratio9Button  = (Button) findViewById(R.id.ratio9);
        ratio10Button = (Button) findViewById(R.id.ratio10);
        ratio11Button = (Button) findViewById(R.id.ratio11);
        ratio12Button = (Button) findViewById(R.id.ratio12);
        ratio13Button = (Button) findViewById(R.id.ratio13);
        ratio14Button = (Button) findViewById(R.id.ratio14);
        ratio15Button = (Button) findViewById(R.id.ratio15);


        // "from" defaults to false when the extra is absent and is passed straight to
        // BitmapUtil.loadScaledBitmap.
        imageUri = (Uri) getIntent().getParcelableExtra("key_uri");
        fromFlag = getIntent().getBooleanExtra("from", false);

        // With no uri the load is skipped and croppedBitmap keeps whatever it already held, which
        // the view then shows; that may be null or an image from an earlier visit.
        if(imageUri != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The bitmap is loaded against the screen width and the screen height less 102 pixels;
            // on a 1080 by 1920 screen the bounds passed are 1080 and 1818.
            int width = dm.widthPixels;
            int height = dm.heightPixels - 102;
            croppedBitmap = BitmapUtil.loadScaledBitmap(fromFlag, this, imageUri, width, height);
        }

        cropImageView.setImageBitmap(croppedBitmap);

        initAds();

        // Button ids do not follow ratio order. ratio1 to ratio5 use the named listener classes
        // for 1:2, 2:1, 2:3, 3:2 and 3:4, and ratio6 to ratio15 use inline listeners for 3:5
        // through 16:9. Every fixed-ratio listener turns fixed mode on before passing its pair,
        // while the custom button only turns fixed mode off and passes no pair.
        customButton.setOnClickListener(new FreeCropListener());
        squareButton.setOnClickListener(new SquareCropListener());
        ratio1Button.setOnClickListener(new Ratio1x2Listener());
        ratio2Button.setOnClickListener(new Ratio2x1Listener());
        ratio3Button.setOnClickListener(new Ratio2x3Listener());
        ratio4Button.setOnClickListener(new Ratio3x2Listener());
        ratio5Button.setOnClickListener(new Ratio3x4Listener());
        ratio6Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(3, 5);
            }
        });
        ratio7Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(4, 3);
            }
        });
        ratio8Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(4, 5);
            }
        });
        ratio9Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(4, 7);
            }
        });
        ratio10Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 3);
            }
        });
        ratio11Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 4);
            }
        });
        ratio12Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 6);
            }
        });
        ratio13Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 7);
            }
        });
        ratio14Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(9, 16);
            }
        });
        ratio15Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(16, 9);
            }
        });


        initPlaceholder();


        // Finishes without setResult, so the caller gets the activity's default RESULT_CANCELED,
        // and croppedBitmap keeps what onCreate left in it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop overwrites the static field even when it is null, so after a failed
                // crop the loaded image is no longer held there.
                croppedBitmap = cropImageView.getCroppedImage();
                if(croppedBitmap != null) {
                    setResult(RESULT_OK);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }


    /**
     * Destroys both ads and clears their fields before super.onDestroy runs, so a second pass
     * skips them.
     */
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

    //----------------------------------------------------------------------
    // Listener
    //----------------------------------------------------------------------
    class FreeCropListener implements View.OnClickListener {
        /**
         * Free mode only clears the fixed-ratio flag and sets no pair.
         */
        public void onClick(View v) {
            cropImageView.setFixedAspectRatio(false);
        }
    };

    /**
     * Locks the frame to equal sides, 1:1.
     */
    class SquareCropListener implements View.OnClickListener {
        public void onClick(View v) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(1, 1);
        }
    };

    class Ratio1x2Listener implements View.OnClickListener {
        public void onClick(View v) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(1, 2);
        }
    };

    class Ratio2x1Listener implements View.OnClickListener {
        public void onClick(View v) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(2, 1);
        }
    };

    class Ratio2x3Listener implements View.OnClickListener {
        public void onClick(View v) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(2, 3);
        }
    };

    class Ratio3x2Listener implements View.OnClickListener {
        public void onClick(View v) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(3, 2);
        }
    };

    class Ratio3x4Listener implements View.OnClickListener {
        public void onClick(View v) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(3, 4);
        }
    };

    /**
     * The back key finishes at once and returns before super.onKeyDown, so the default back
     * handling does not also run; like the back button, it sets no result.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
