/*
 * Lets the user pick a photo from the gallery or camera, passes it through CutActivity for
 * cropping, scales it to fit the screen, and shows it under a blurred overlay that a circle or
 * rectangle draw view lets through only in part. BlurTask builds five blurred variants of
 * sourceBitmap in the background: simple, line, glass, box and pixel. The variant picked by the
 * "yes" keys in the MY_PREFS_NAME preferences becomes overlayBitmap, and the others fill the
 * preview thumbnails. The seekbars set the overlay's alpha. Saving hides the draw views, renders
 * completeImageLayout to a JPEG and opens ShareActivity. bindViews must run before loadBitmap,
 * because it creates prefs and BlurTask reads prefs.
 */
package com.peldezo.pottos.blur.image;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adwrap.BannerSize;
import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.ads.BannerAd;
import com.peldezo.pottos.blur.image.ads.InterstitialAd2;
import com.peldezo.pottos.blur.image.customview.DimensUtils;
import com.peldezo.pottos.blur.image.customview.DrawerCircleView;
import com.peldezo.pottos.blur.image.customview.DrawerRectView;
import com.peldezo.pottos.blur.image.photo.BitmapUtil;
import com.peldezo.pottos.blur.image.photo.GpuFilters;
import com.peldezo.pottos.blur.image.photo.ImagePickerHelper;
import com.peldezo.pottos.blur.image.photo.LineBlurUtils;
import com.peldezo.pottos.blur.image.photo.MediaScanner;
import com.peldezo.pottos.blur.image.photo.NetworkUtil;
import com.peldezo.pottos.blur.image.photo.PermissionDialog;
import com.peldezo.pottos.blur.image.photo.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;

/**
 * Handles clicks and seekbar events for every control itself. The view id chooses the branch in
 * onClick and onProgressChanged.
 */
public class QuickBlurActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final String innerBannerTag = "quickInner";
    private BannerAd bannerAd = null;
    private final String interstitialTag = "quickInt";
    private InterstitialAd2 interstitialAd = null;
    ImageView saveButton;
    ImageView addButton;
    ImageView overlayImage;
    Bitmap sourceBitmap;
    ImageView previewImage1, previewImage2, previewImage3, previewImage4, previewImage5;
    TextView circleTypeText, linearTypeText, blurTypeText;
    RelativeLayout blurTypeLayout;
    RelativeLayout completeImageLayout;
    DrawerRectView rectDrawView;
    DrawerCircleView circleDrawView;
    ImageView mainImageView;
    /**
     * Added to the seekbar progress in updateAlpha, so progress 0..254 gives alpha 1..255.
     * loadBitmap also uses it to set sampleSize to 2.
     */
    int alphaBase = 1;
    /**
     * Replaced in onCreate by 65dp in pixels and passed to both draw views in configure.
     */
    int margin = 2;
    /**
     * Cached blur variants of sourceBitmap, filled by BlurTask. On the first pass after a new
     * image, all five are built. On later passes only the selected one is rebuilt. The blur option
     * clicks swap them in without recomputing.
     */
    Bitmap lineBlurBitmap;
    Bitmap simpleBlurBitmap;
    Bitmap pixelBlurBitmap;
    Bitmap glassBlurBitmap;
    Bitmap boxBlurBitmap;
    /**
     * The bitmap currently shown in overlayImage and handed to the draw views, scaled into the
     * screenWidth x availableHeight box.
     */
    Bitmap overlayBitmap;
    SharedPreferences defaultPrefs;
    /**
     * Both point at the "MY_PREFS_NAME" file and are created in bindViews. They stay null until
     * then, so nothing that reads prefs may run before bindViews.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Bounding box for every BitmapUtil.scaleBitmap call, set in onCreate from the display
     * metrics.
     */
    float screenWidth;
    float availableHeight;
    String savePath;
    ProgressDialog progressDialog;
    String pendingOption = "no";
    /**
     * Either "circle" or "Ract". It decides which draw view is visible, which view saveImage
     * restores, and whether updateAlpha acts.
     */
    String blurMode = "circle";
    boolean needsBlurLoad = true; // whether a new blur task may be started
    int bitmapWidth = 0; // the width of the bitmap to blur
    private View[] spareViews = new View[3];
    private TextView[] spareTextViews = new TextView[3];
    /**
     * Parallel arrays: selectBlurType pairs blurTypeButtons[i] with seekBarContainers[i] by index,
     * as bindViews fills them.
     */
    private View[] seekBarContainers = new View[5];
    private View[] blurTypeButtons = new View[5];
    /**
     * Replaced by computeBlurSize whenever an image loads, then passed to the draw views in
     * configure.
     */
    float blurSize = 60f;
    int sampleSize = 4; // divisor applied to the shorter bitmap side
    boolean firstRender = true; // the first pass of the blur filters
    int bitmapHeight = 0; // the height of the bitmap to blur
    /**
     * JPEGs are written here by saveImage. onCreate creates the folder if it is absent.
     */
    String saveDirectory = Environment.getExternalStorageDirectory()
            .getPath() + "/Blur Image";
    boolean saving = false;


    /**
     * Runs the GPU glass-sphere filter on sourceBitmap and returns a new bitmap. Each call makes a
     * fresh GPUImage bound to this activity. The strength 100 goes through the GpuFilters
     * adjuster, which decides how it maps onto the filter. BlurTask calls this from its background
     * thread.
     */
    private Bitmap buildGlassBlur() {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImageGlassSphereFilter filter = new GPUImageGlassSphereFilter();
        mGPUImage.setFilter(filter);
        GpuFilters.GpuFilterParams filterAdjuster = new GpuFilters.GpuFilterParams(filter);
        filterAdjuster.setValue(100);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(sourceBitmap);
    }

    /**
     * Same pattern as buildGlassBlur, with the box blur filter and an adjuster value of 200.
     */
    private Bitmap buildBoxBlur() {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImageBoxBlurFilter filter = new GPUImageBoxBlurFilter();
        mGPUImage.setFilter(filter);
        GpuFilters.GpuFilterParams filterAdjuster = new GpuFilters.GpuFilterParams(filter);
        filterAdjuster.setValue(200);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(sourceBitmap);
    }

    /**
     * Same pattern as buildGlassBlur, with the pixelation filter and an adjuster value of 10.
     */
    private Bitmap buildPixelBlur() {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImagePixelationFilter filter = new GPUImagePixelationFilter();
        mGPUImage.setFilter(filter);
        GpuFilters.GpuFilterParams filterAdjuster = new GpuFilters.GpuFilterParams(filter);
        filterAdjuster.setValue(10);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(sourceBitmap);

    }

    /**
     * Derives the blur size from the shorter side of sourceBitmap divided by sampleSize. The
     * division is integer division, done before the result is stored in the float. For example,
     * 1080x721 with sampleSize 2 takes the height branch: 721/2 = 360, giving 360.0. A square
     * image takes the width branch. With no source bitmap, the last stored bitmapHeight is used
     * instead.
     */
    private float computeBlurSize() {
        if (sourceBitmap != null) {
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
            if (bitmapWidth > bitmapHeight) {
                blurSize = bitmapHeight / sampleSize;
            } else if (bitmapHeight > bitmapWidth || bitmapHeight == bitmapWidth) {
                blurSize = bitmapWidth / sampleSize;
            }
        } else {
            blurSize = bitmapHeight / sampleSize;
            Log.e("complete else  <200 , w=" + bitmapWidth, "h=" + bitmapHeight);
        }
        return blurSize;
    }

    /**
     * Picks the action by comparing the tapped label with the same string resources, so the option
     * texts must stay distinct.
     */
    private void showPickDialog() {
        final CharSequence[] options = {getString(R.string.pick_gallery), getString(R.string.pick_camera), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(QuickBlurActivity.this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (options[i].equals(getString(R.string.pick_camera))) {
                    // When the permission check fails, capture is not started here.
                    // onRequestPermissionsResult starts it on request code 104 once both grants
                    // arrive.
                    if (ImagePickerHelper.getInstance().checkCameraPermissions(QuickBlurActivity.this)) {
                        ImagePickerHelper.getInstance().dispatchTakePictureIntent(QuickBlurActivity.this);
                    }
                } else if (options[i].equals(getString(R.string.pick_gallery))) {
                    openGallery();
                } else if (options[i].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    /**
     * Chains pickers into the crop screen, then loads the result. Code 101 (pre-KitKat gallery)
     * passes the picked uri with "from" false. Code 100 (camera) passes the helper's stored
     * capture uri with "from" true. Code 106 takes the crop output from the static
     * CutActivity.croppedBitmap. Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                Intent cropIntent = new Intent(QuickBlurActivity.this, CutActivity.class);
                cropIntent.putExtra("from", false);
                cropIntent.putExtra("key_uri", intent.getData());
                startActivityForResult(cropIntent, 106);
            } else if (requestCode == 100) {
                Intent cropIntent = new Intent(QuickBlurActivity.this, CutActivity.class);
                cropIntent.putExtra("from", true);
                cropIntent.putExtra("key_uri", ImagePickerHelper.getInstance().getImageUri());
                startActivityForResult(cropIntent, 106);
            } else if (requestCode == 106 && CutActivity.croppedBitmap != null) {
                // Resetting firstRender makes the next BlurTask rebuild all five variants for the
                // new image, not only the selected one.
                firstRender = true;
                sourceBitmap = CutActivity.croppedBitmap;
                loadBitmap(sourceBitmap);
            }
        }
    }

    /**
     * Raw AsyncTask. onPreExecute and onPostExecute run on the UI thread and show or clear the
     * progress dialog. doInBackground does the blurring off the UI thread.
     */
    private class BlurTask extends AsyncTask {
        /**
         * The bitmap handed back to onPostExecute. It is always one of the five cached variant
         * fields.
         */
        Bitmap resultBitmap;

        @Override
        protected void onPreExecute() {

            showProgress();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // loadBitmap passes a one-element String array, and makeBlurBitmap does not read it.
            return makeBlurBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            displayResult((Bitmap) bitmap);
        }

        // do calculations using background threads
        protected Bitmap makeBlurBitmap(String... params) {
            // Keys are checked in the order simple, line, glass, box. The first "yes" wins.
            // Anything else, including a "pixl" choice or an empty preference file, falls through
            // to the pixel branch. The chosen variant is always rebuilt. The other four are built
            // only while firstRender is true, which then becomes false.
            String simpleblur = prefs.getString("simple", "");
            String lineblur = prefs.getString("line", "");
            String boxblur = prefs.getString("box", "");
            String glassblur = prefs.getString("glass", "");
            if (simpleblur.equals("yes")) {
                simpleBlurBitmap = ImageUtils.fastBlur(sourceBitmap, 1f, 60);
                resultBitmap = simpleBlurBitmap;
                if (firstRender) {
                    // Line blur is centred on the image midpoint. For a 720x1080 bitmap that is
                    // (360, 540), with the 0.02 factor passed through to LineBlurUtils.
                    lineBlurBitmap = LineBlurUtils.lineBlur(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, .02f);
                    glassBlurBitmap = buildGlassBlur();
                    boxBlurBitmap = buildBoxBlur();
                    pixelBlurBitmap = buildPixelBlur();
                    firstRender = false;
                }
            } else if (lineblur.equals("yes")) {
                lineBlurBitmap = LineBlurUtils.lineBlur(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, .02f);
                resultBitmap = lineBlurBitmap;
                if (firstRender) {
                    simpleBlurBitmap = ImageUtils.fastBlur(sourceBitmap, 1f, 60);
                    glassBlurBitmap = buildGlassBlur();
                    boxBlurBitmap = buildBoxBlur();
                    pixelBlurBitmap = buildPixelBlur();
                    firstRender = false;
                }
            } else if (glassblur.equals("yes")) {
                glassBlurBitmap = buildGlassBlur();
                resultBitmap = glassBlurBitmap;
                if (firstRender) {
                    simpleBlurBitmap = ImageUtils.fastBlur(sourceBitmap, 1f, 60);
                    lineBlurBitmap = LineBlurUtils.lineBlur(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, .02f);
                    boxBlurBitmap = buildBoxBlur();
                    pixelBlurBitmap = buildPixelBlur();
                    firstRender = false;
                }

            } else if (boxblur.equals("yes")) {
                boxBlurBitmap = buildBoxBlur();
                resultBitmap = boxBlurBitmap;
                if (firstRender) {
                    simpleBlurBitmap = ImageUtils.fastBlur(sourceBitmap, 1f, 60);
                    lineBlurBitmap = LineBlurUtils.lineBlur(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, .02f);
                    glassBlurBitmap = buildGlassBlur();
                    pixelBlurBitmap = buildPixelBlur();
                    firstRender = false;
                }
            } else {
                pixelBlurBitmap = buildPixelBlur();
                resultBitmap = pixelBlurBitmap;
                if (firstRender) {
                    simpleBlurBitmap = ImageUtils.fastBlur(sourceBitmap, 1f, 60);
                    lineBlurBitmap = LineBlurUtils.lineBlur(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, .02f);
                    glassBlurBitmap = buildGlassBlur();
                    boxBlurBitmap = buildBoxBlur();
                    firstRender = false;
                }
            }

            // Written to the shared field as well as returned, so displayResult receives the same
            // bitmap as the selected cache field.
            return resultBitmap;
        }

        /**
         * Puts the finished blur on screen. It fits the bitmap into the screen box, sizes
         * completeImageLayout to that fitted size, shows the result in overlayImage and all five
         * variants as thumbnails, then reconfigures both draw views. If scaling returns null, only
         * a toast is shown.
         */
        protected void displayResult(Bitmap bitmap) {
            // Don't try to do anything with the dialog if the Activity was destroyed
            if (isFinishing()) {
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) return;
            }

            // Dismissed before any view work, so the dialog does not stay up if a later step
            // throws.
            dismissProgress();
            overlayBitmap = BitmapUtil.scaleBitmap(bitmap, (int) screenWidth, (int) availableHeight);
            if (overlayBitmap != null) {
                ViewGroup.LayoutParams overlayParams = completeImageLayout.getLayoutParams();
                overlayParams.width = overlayBitmap.getWidth();
                overlayParams.height = overlayBitmap.getHeight();
                completeImageLayout.requestLayout();
                completeImageLayout.postInvalidate();
                /* changing image in main image */
                overlayImage.setImageBitmap(bitmap);
                previewImage1.setImageBitmap(simpleBlurBitmap);
                previewImage2.setImageBitmap(lineBlurBitmap);
                previewImage3.setImageBitmap(glassBlurBitmap);
                previewImage4.setImageBitmap(boxBlurBitmap);
                previewImage5.setImageBitmap(pixelBlurBitmap);

                // Lets the next loadBitmap start a BlurTask again. loadBitmap clears this flag so
                // two tasks never run at once from that path.
                needsBlurLoad = true;
                /**
                 * Now that the new image is loaded we need to update the draw views
                 * with the new image, blur size and screen width, then redraw them.
                 */
                circleDrawView.configure(margin, overlayBitmap, overlayImage, blurSize, screenWidth);
                rectDrawView.configure(margin, overlayBitmap, overlayImage, blurSize, screenWidth);
                circleDrawView.invalidate();
                rectDrawView.invalidate();

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * From KitKat on, the document picker is used, started through the helper only once read
     * permission is held. Otherwise, request 105 resumes it later with the intent the helper kept.
     * Older versions use a plain chooser whose result arrives as request 101 in onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            if (ImagePickerHelper.getInstance().checkReadStoragePermission(this)) {
                ImagePickerHelper.getInstance().startImageChooser(this, intent);
            }
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 101);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                showPickDialog();
                break;
            case R.id.back:
                // Back in the toolbar and the hardware back key both go through the interstitial
                // before MainActivity opens.
                interstitialAd.showAdThenLaunch(MainActivity.class, true);
                break;
            case R.id.save:
                // The confirmation dialog guards the save. Without storage permission, the save is
                // resumed by request 102 in onRequestPermissionsResult.
                AlertDialog alertDialog = new AlertDialog.Builder(QuickBlurActivity.this).create();
                alertDialog.setTitle(getString(R.string.confirm));
                alertDialog.setMessage(getString(R.string.save_question));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (ImagePickerHelper.getInstance().checkStoragePermission(QuickBlurActivity.this))
                                    saveImage();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                break;
            // Switches to rectangle mode and hides the blur-type panel if it is open.
            case R.id.tvLinear:
                blurMode = "Ract";
                pendingOption = "no";

                if (blurTypeLayout.getVisibility() == View.VISIBLE) {
                    Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);

                    blurTypeLayout.startAnimation(slide_down);
                    blurTypeLayout.setVisibility(View.GONE);

                }
                circleTypeText.setSelected(false);
                linearTypeText.setSelected(true);
                blurTypeText.setSelected(false);

                // Both views' animators are cancelled first, so a running fade cannot lower the
                // paint alphas after they are set back to 255 below.
                if (rectDrawView.animator != null) {
                    rectDrawView.animator.cancel();
                }
                if (circleDrawView.fadeAnimator != null) {
                    circleDrawView.fadeAnimator.cancel();
                }
                overlayImage.setVisibility(View.VISIBLE);
                circleDrawView.setVisibility(View.GONE);
                rectDrawView.setVisibility(View.VISIBLE);
                rectDrawView.strokePaint.setAlpha(255);
                rectDrawView.fillPaint.setAlpha(255);
                rectDrawView.dashPaint.setAlpha(255);
                rectDrawView.invalidate();
                String ract = prefs.getString("ract", "");
                Log.e("s2", "" + ract);

                break;
            // Mirror of the rectangle case: circle view shown, rectangle view hidden, paints made
            // fully opaque.
            case R.id.tvCircle:
                blurMode = "circle";
                pendingOption = "no";

                if (blurTypeLayout.getVisibility() == View.VISIBLE) {
                    Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);

                    blurTypeLayout.startAnimation(slide_down);
                    blurTypeLayout.setVisibility(View.GONE);

                }
                overlayImage.setVisibility(View.VISIBLE);
                circleTypeText.setSelected(true);
                linearTypeText.setSelected(false);
                blurTypeText.setSelected(false);

                rectDrawView.setVisibility(View.GONE);
                if (rectDrawView.animator != null) {
                    rectDrawView.animator.cancel();
                }
                if (circleDrawView.fadeAnimator != null) {
                    circleDrawView.fadeAnimator.cancel();
                }
                circleDrawView.setVisibility(View.VISIBLE);
                circleDrawView.strokePaint.setAlpha(255);
                circleDrawView.fillPaint.setAlpha(255);
                circleDrawView.dashPaint.setAlpha(255);
                circleDrawView.invalidate();

                String circle = prefs.getString("circle", "");
                Log.e("s1", "" + circle);
                break;
            // Keeps whichever draw view matches blurMode visible and opaque, then slides the
            // blur-type panel up if it is hidden.
            case R.id.tvBlurType:
                circleTypeText.setSelected(false);
                linearTypeText.setSelected(false);
                blurTypeText.setSelected(true);
                if (blurMode.equals("circle")) {

                    if (rectDrawView.animator != null) {
                        rectDrawView.animator.cancel();
                    }
                    if (circleDrawView.fadeAnimator != null) {
                        circleDrawView.fadeAnimator.cancel();
                    }
                    circleDrawView.setVisibility(View.VISIBLE);
                    circleDrawView.strokePaint.setAlpha(255);
                    circleDrawView.fillPaint.setAlpha(255);
                    circleDrawView.dashPaint.setAlpha(255);
                    circleDrawView.invalidate();
                    overlayImage.setVisibility(View.VISIBLE);
                    circleDrawView.setVisibility(View.VISIBLE);
                    rectDrawView.setVisibility(View.GONE);
                } else if (blurMode.equals("Ract")) {
                    if (rectDrawView.animator != null) {
                        rectDrawView.animator.cancel();
                    }
                    if (circleDrawView.fadeAnimator != null) {
                        circleDrawView.fadeAnimator.cancel();
                    }
                    rectDrawView.strokePaint.setAlpha(255);
                    rectDrawView.fillPaint.setAlpha(255);
                    rectDrawView.dashPaint.setAlpha(255);
                    rectDrawView.invalidate();
                    overlayImage.setVisibility(View.VISIBLE);
                    rectDrawView.setVisibility(View.VISIBLE);
                    circleDrawView.setVisibility(View.GONE);
                }
                if (blurTypeLayout.getVisibility() == View.GONE) {
                    Animation slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up);

                    blurTypeLayout.startAnimation(slide_up);
                    blurTypeLayout.setVisibility(View.VISIBLE);

                }
                String blurtype = prefs.getString("blurtype", "");
                Log.e("s6", "" + blurtype);

                if (blurtype.equals("")) {

                } else {
                }
                break;
            // Each blur option follows the same steps. selectBlurType highlights the button and
            // shows its paired seekbar. Exactly one of the five keys is stored as "yes". commit
            // writes synchronously, so the next BlurTask reads the new choice. The cached variant
            // becomes the overlay without rerunning any filter.
            case R.id.imag_blur_simple:
                selectBlurType(R.id.imag_blur_simple);
                prefsEditor.putString("simple", "yes");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setOverlayBitmap(simpleBlurBitmap);
                break;
            case R.id.imag_blur_line:
                selectBlurType(R.id.imag_blur_line);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "yes");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setOverlayBitmap(lineBlurBitmap);

                break;
            case R.id.imag_blur_glassrine:
                selectBlurType(R.id.imag_blur_glassrine);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "yes");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setOverlayBitmap(glassBlurBitmap);

                break;
            case R.id.imag_blur_box:
                selectBlurType(R.id.imag_blur_box);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "yes");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setOverlayBitmap(boxBlurBitmap);

                break;
            case R.id.imag_blur_pixl:
                selectBlurType(R.id.imag_blur_pixl);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "yes");
                prefsEditor.commit();
                setOverlayBitmap(pixelBlurBitmap);

                break;
        }
    }

    /**
     * Builds a unique name from the current time in milliseconds, so repeated saves never
     * overwrite each other. It then draws completeImageLayout into a new ARGB_4444 bitmap.
     */
    private void saveImage() {
        savePath = saveDirectory + "/" + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(savePath);
        OutputStream outputStream = null;
        try {
            // hide the drawing overlays so they are not part of the saved image
            circleDrawView.setVisibility(View.GONE);
            rectDrawView.setVisibility(View.GONE);
            // Measuring with UNSPECIFIED and laying out at (0, 0) gives the layout its own
            // measured size. That size becomes the bitmap size below, so a zero-sized layout makes
            // createBitmap throw, which the catch handles.
            completeImageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            completeImageLayout.layout(0, 0, completeImageLayout.getMeasuredWidth(), completeImageLayout.getMeasuredHeight());

            Bitmap bitmap = Bitmap
                    .createBitmap(
                            completeImageLayout.getWidth(),
                            completeImageLayout.getHeight(),
                            Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);

            completeImageLayout.draw(canvas);
            // The draw views are restored from blurMode right after capture and before the slower
            // compression, so the screen state returns quickly.
            if (blurMode.equals("circle")) {
                circleDrawView.setVisibility(View.VISIBLE);
                rectDrawView.setVisibility(View.GONE);
            } else if (blurMode.equals("Ract")) {
                circleDrawView.setVisibility(View.GONE);
                rectDrawView.setVisibility(View.VISIBLE);
            } else {
                circleDrawView.setVisibility(View.GONE);
                rectDrawView.setVisibility(View.GONE);
            }


            // A failed write, thrown or answered false by compress, closes and removes the partial
            // file, so the check below judges success by whether the file exists.
            outputStream = new FileOutputStream(imageFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                throw new IOException("JPEG not written");
            }
            outputStream.flush();
            outputStream.close();


        } catch (Exception e) {
            e.printStackTrace();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeFailure) {
                    closeFailure.printStackTrace();
                }
                imageFile.delete();
            }
        }
        // Only a file that exists counts as a saved image. The media scanner is given the path so
        // the image appears in galleries, and ShareActivity receives the path after the
        // interstitial.
        if (imageFile.exists()) {
            MediaScanner mediaScanner = new MediaScanner(savePath);
            MediaScannerConnection msc = new MediaScannerConnection(this, mediaScanner);
            mediaScanner.setConnection(msc);
            msc.connect();

            Intent shareIntent = new Intent(QuickBlurActivity.this, ShareActivity.class);
            shareIntent.putExtra("imageSaveLocation", savePath);
            interstitialAd.showAdThenStart(shareIntent, true);
            Toast.makeText(this, getString(R.string.save_success_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Views must be looked up before bindViews and loadBitmap run. screenWidth and availableHeight
     * must be set before loadBitmap, because every scaleBitmap call uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quick_blur);
        initAds();
        findViewById(R.id.back).setOnClickListener(this);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        margin = DimensUtils.dpToPx(this, 65);

        addButton = (ImageView) findViewById(R.id.add);
        addButton.setOnClickListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Reserves 190dp of the screen height when a network is available, and 140dp otherwise. If
        // dpToPx returns 570 for 190dp on a 1920px-tall display, the box is 1350px tall.
        if (NetworkUtil.isNetworkAvailable(this)) {
            availableHeight = metrics.heightPixels - BitmapUtil.dpToPx(this, 190);
        } else {
            availableHeight = metrics.heightPixels - BitmapUtil.dpToPx(this, 140);
        }
        overlayImage = (ImageView) findViewById(R.id.overlay_image);
        completeImageLayout = (RelativeLayout) findViewById(R.id.complete_image);
        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        circleDrawView = (DrawerCircleView) findViewById(R.id.drawView);
        rectDrawView = (DrawerRectView) findViewById(R.id.drawRectView);
        mainImageView = (ImageView) findViewById(R.id.imageView);
        blurTypeLayout = (RelativeLayout) findViewById(R.id.lay_blrType);
        // Also creates prefs and restores the stored blur choice, which the BlurTask started by
        // loadBitmap below reads.
        bindViews();
        // A bundled image is shown first, so the screen starts with a blurred example in circle
        // mode.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.beach_daytime);
        if (defaultBitmap != null) {
            loadBitmap(defaultBitmap);
            circleTypeText.setSelected(true);
        }
        initPlaceholder();
        File saveFolder = new File(saveDirectory);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
    }

    private void initPlaceholder() {
    }

    /**
     * Releases both ad objects and closes the progress dialog before the window goes away. An open
     * dialog would otherwise outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        dismissProgress();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown. The interstitial helper gets the navigation
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            interstitialAd.showAdThenLaunch(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.seek_motion:
                updateAlpha(progress);
                break;
            case R.id.seek_gausian:
                updateAlpha(progress);
                break;
            case R.id.seek_line:
                updateAlpha(progress);
                break;
            case R.id.seek_box:
                updateAlpha(progress);
                break;
            case R.id.seek_pixcel:
                updateAlpha(progress);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 104 (camera) needs two grants, storage at index 0 and camera at index 1. Request
        // 105 reopens the gallery chooser with the intent ImagePickerHelper kept, and 102 resumes
        // a save that was waiting for storage permission.
        if (requestCode == 104 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            ImagePickerHelper.getInstance().dispatchTakePictureIntent(this);
        } else if (requestCode == 105 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePickerHelper.getInstance().startImageChooser(this, ImagePickerHelper.getInstance().getChooserIntent());
        } else {
            // After a granted 102 the save runs, then the checks below return because
            // grantResults[0] is not PERMISSION_DENIED.
            if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            }
            String message;
            // Camera request: a storage denial with no rationale left shows the storage message
            // first. Otherwise a camera denial with no rationale shows the camera message. Any
            // other outcome returns without a dialog.
            if (requestCode == 104 && grantResults.length > 1) {
                if (grantResults[0] != PackageManager.PERMISSION_DENIED
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    if (grantResults[1] != PackageManager.PERMISSION_DENIED
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                        return;
                    }
                    message = getString(R.string.camera_permission);
                } else {
                    message = getString(R.string.external_storage_permission);
                }
            } else {
                // For 105 and 102, the dialog appears only when the first result is a denial and
                // at least one of the write and read rationales can no longer be shown. Every
                // other request code returns here.
                if (requestCode != 105 && requestCode != 102 || grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_DENIED
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                        && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        "android.permission.READ_EXTERNAL_STORAGE")) {
                    return;
                }
                message = getString(R.string.external_storage_permission);
            }
            PermissionDialog.show(this, message);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        int id = seekbar.getId();

        switch (id) {
            case R.id.seek_motion:

                break;
            case R.id.seek_gausian:

                break;
            case R.id.seek_line:

                break;
            case R.id.seek_box:

                break;
            case R.id.seek_pixcel:

                break;
        }


    }

    /**
     * ImageView.setAlpha(int) takes 0..255. Progress 0..254 plus alphaBase gives 1..255, so the
     * overlay never becomes fully transparent.
     */
    private void updateAlpha(int progress) {
        if (blurMode.equals("circle") || blurMode.equals("Ract")) {
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setAlpha(alphaBase + progress);
        }
    }

    /**
     * Scales the chosen variant into the screen box and passes the same scaled bitmap to both draw
     * views, so what they draw matches the overlay.
     */
    private void setOverlayBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
        overlayBitmap = BitmapUtil.scaleBitmap(overlayBitmap, (int) screenWidth,
                (int) availableHeight);
        overlayImage.setImageBitmap(overlayBitmap);
        circleDrawView.setSourceBitmap(overlayBitmap);
        rectDrawView.setSourceBitmap(overlayBitmap);
    }

    /**
     * Any id that matches no button deselects every button and hides every seekbar.
     */
    public void selectBlurType(int id) {
        for (int i = 0; i < blurTypeButtons.length; i++) {
            if (blurTypeButtons[i].getId() == id) {
                blurTypeButtons[i].setSelected(true);
                seekBarContainers[i].setVisibility(View.VISIBLE);
                continue;
            } else {
                blurTypeButtons[i].setSelected(false);
                seekBarContainers[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created once and reused for later tasks. It cannot be cancelled, so the user waits until
     * displayResult dismisses it.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both ad objects are created before any other view setup. The banner is placed in
     * R.id.banner_holder.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd2(this, interstitialTag);
        bannerAd = new BannerAd((ViewGroup) findViewById(R.id.banner_holder),
                innerBannerTag, BannerSize.SMALL);
    }

    /**
     * Fits the bitmap into the screen box, then derives blurSize with sampleSize 2. A 1080x720
     * fitted image gives 720/2 = 360. Until BlurTask returns, the unblurred source itself is the
     * overlay. A null scale result at either step only shows a toast.
     */
    private void loadBitmap(Bitmap bitmap) {
        sourceBitmap = BitmapUtil.scaleBitmap(bitmap, (int) screenWidth,
                (int) availableHeight);
        if (sourceBitmap != null) {

            sampleSize = 1 + alphaBase;
            blurSize = computeBlurSize();
            // Posted so the resize runs on the UI thread after the current layout pass. It reads
            // sourceBitmap when it runs, not when it is posted.
            completeImageLayout.post(new LayoutResizer());
            overlayBitmap = sourceBitmap;
            overlayBitmap = BitmapUtil.scaleBitmap(overlayBitmap, (int) screenWidth,
                    (int) availableHeight);
            if (overlayBitmap != null) {
                overlayImage.setImageBitmap(overlayBitmap);


                mainImageView.setImageBitmap(sourceBitmap);
                float vertOffset;
                float horizOffset;

                if ((float) (overlayBitmap.getHeight() / 2) > (overlayBitmap.getHeight() / 2)) {

                    vertOffset = 0;
                    horizOffset = (overlayBitmap.getWidth() - (overlayBitmap.getHeight() / 2)) / 2;
                }


                circleDrawView.configure(margin, overlayBitmap,
                        overlayImage, blurSize, screenWidth);
                rectDrawView.configure(margin, overlayBitmap,
                        overlayImage, blurSize, screenWidth);

                // Starts a background blur only when none is pending. displayResult sets the flag
                // back to true.
                if (needsBlurLoad) {
                    new BlurTask().execute(new String[]{""});
                    needsBlurLoad = false;
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sizes completeImageLayout to sourceBitmap's dimensions, so the saved capture and the draw
     * views line up with the image. It then makes the base and overlay images visible.
     */
    class LayoutResizer implements Runnable {
        @Override
        public void run() {
            ViewGroup.LayoutParams params = completeImageLayout
                    .getLayoutParams();
            params.width = sourceBitmap.getWidth();
            params.height = sourceBitmap.getHeight();
            completeImageLayout.requestLayout();
            completeImageLayout.postInvalidate();
            mainImageView.setVisibility(View.VISIBLE);
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        circleTypeText = (TextView) findViewById(R.id.tvCircle);
        circleTypeText.setOnClickListener(this);
        linearTypeText = (TextView) findViewById(R.id.tvLinear);
        linearTypeText.setOnClickListener(this);
        blurTypeText = (TextView) findViewById(R.id.tvBlurType);
        blurTypeText.setOnClickListener(this);


        previewImage1 = (ImageView) findViewById(R.id.img11);
        previewImage2 = (ImageView) findViewById(R.id.img22);
        previewImage3 = (ImageView) findViewById(R.id.img33);
        previewImage4 = (ImageView) findViewById(R.id.img44);
        previewImage5 = (ImageView) findViewById(R.id.img55);


        // The button order here (line, simple, glass, box, pixel) pairs by index with the seekbar
        // order below (motion, gaussian, line, box, pixel).
        blurTypeButtons[0] = findViewById(R.id.imag_blur_line);
        blurTypeButtons[1] = findViewById(R.id.imag_blur_simple);
        blurTypeButtons[2] = findViewById(R.id.imag_blur_glassrine);
        blurTypeButtons[3] = findViewById(R.id.imag_blur_box);
        blurTypeButtons[4] = findViewById(R.id.imag_blur_pixl);

        seekBarContainers[0] = findViewById(R.id.seek_motion);
        seekBarContainers[1] = findViewById(R.id.seek_gausian);
        seekBarContainers[2] = findViewById(R.id.seek_line);
        seekBarContainers[3] = findViewById(R.id.seek_box);
        seekBarContainers[4] = findViewById(R.id.seek_pixcel);
        SeekBar motionSeekBar = (SeekBar) findViewById(R.id.seek_motion);
        SeekBar gaussianSeekBar = (SeekBar) findViewById(R.id.seek_gausian);
        SeekBar lineSeekBar = (SeekBar) findViewById(R.id.seek_line);
        SeekBar boxSeekBar = (SeekBar) findViewById(R.id.seek_box);
        SeekBar pixelSeekBar = (SeekBar) findViewById(R.id.seek_pixcel);

        // Every bar starts at its maximum of 254, which updateAlpha turns into alpha 255. The
        // listeners are attached only afterwards, so these setProgress calls trigger no callback.
        motionSeekBar.setMax(254);
        motionSeekBar.setProgress(254);
        gaussianSeekBar.setMax(254);
        gaussianSeekBar.setProgress(254);
        lineSeekBar.setMax(254);
        lineSeekBar.setProgress(254);
        boxSeekBar.setMax(254);
        boxSeekBar.setProgress(254);
        pixelSeekBar.setMax(254);
        pixelSeekBar.setProgress(254);

        motionSeekBar.setOnSeekBarChangeListener(this);
        gaussianSeekBar.setOnSeekBarChangeListener(this);
        lineSeekBar.setOnSeekBarChangeListener(this);
        boxSeekBar.setOnSeekBarChangeListener(this);
        pixelSeekBar.setOnSeekBarChangeListener(this);


        // Editor and reader share one preference file, so values committed through prefsEditor are
        // visible to prefs and to BlurTask.
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // Restores the last choice by checking line, simple, glass and box in that order. When
        // none is "yes", glass is selected and stored as "yes", so a fresh install starts on the
        // glass variant.
        String lineval = prefs.getString("line", "");
        if (lineval.equals("yes")) {
            selectBlurType(R.id.imag_blur_line);
        } else {
            String simpleval = prefs.getString("simple", "");
            if (simpleval.equals("yes")) {
                selectBlurType(R.id.imag_blur_simple);
            } else {
                String glassval = prefs.getString("glass", "");
                if (glassval.equals("yes")) {
                    selectBlurType(R.id.imag_blur_glassrine);
                } else {
                    String boxval = prefs.getString("box", "");
                    if (boxval.equals("yes")) {
                        selectBlurType(R.id.imag_blur_box);
                    } else {
                        selectBlurType(R.id.imag_blur_glassrine);
                        prefsEditor.putString("glass", "yes");
                        prefsEditor.commit();
                    }
                }
            }
        }
    }

}
