/*
 * Runs the point-blur editor. The image, bundled or picked, is scaled to fit above the controls,
 * blurred, and placed in public statics for TouchImageView. Picking goes through a dialog,
 * permission checks and ImagePickerHelper, then CutActivity, whose crop replaces the image and
 * restarts the drawing and history. The seek bar sets the brush size and the preview circle. Undo
 * reloads the previous history file from the cache directory. Save writes drawBitmap as a JPEG,
 * hands it to the media scanner and moves on to ShareActivity through the interstitial.
 */
package com.peldezo.pottos.blur.image;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adwrap.BannerSize;
import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.ads.BannerAd;
import com.peldezo.pottos.blur.image.ads.InterstitialAd2;
import com.peldezo.pottos.blur.image.customview.BrushPreviewView;
import com.peldezo.pottos.blur.image.customview.TouchImageView;
import com.peldezo.pottos.blur.image.photo.BitmapUtil;
import com.peldezo.pottos.blur.image.photo.ImagePickerHelper;
import com.peldezo.pottos.blur.image.photo.ImageUtils;
import com.peldezo.pottos.blur.image.photo.MediaScanner;
import com.peldezo.pottos.blur.image.photo.PermissionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Point blur: the image shows blurred and the finger paints the sharp source back through
 * TouchImageView, which reads the statics below. Move pans and zooms without painting, undo steps
 * back through the canvas history, save writes a JPEG and opens ShareActivity.
 */
public class PointBlurActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The fitted image before blurring; it is replaced only when loadBitmap gets a non-null scaled
     * bitmap.
     */
    public static Bitmap sourceBitmap;
    /**
     * Made from sourceBitmap in loadBitmap, so the two always come from the same fitted image.
     */
    public static Bitmap blurredBitmap;
    /**
     * Screen width in pixels, set in onCreate before the first loadBitmap scales to it.
     */
    public static float screenWidth;
    public static ImageView previewImage;
    /**
     * Static so TouchImageView can read the slider; progress plus 50 is the brush width at zoom 1.
     */
    public static SeekBar widthSeekBar;
    public static BrushPreviewView magnifyingView;
    /**
     * Holds TouchImageView's history, canvasLog1.jpg to canvasLog<saveCount>.jpg.
     */
    public static File blurStorageDir;

    private final String innerBannerTag = "pointInner";
    private BannerAd bannerAd = null;
    private final String interstitialTag = "pointInt";
    private InterstitialAd2 interstitialAd = null;
    TouchImageView touchImageView;
    TextView moveButton;
    /**
     * Screen height minus 190 dp, converted to pixels, kept free for the controls; loadBitmap fits
     * images within it.
     */
    float availableHeight;
    /**
     * The same folder CollectionActivity lists, so saved images show up there.
     */
    String saveDirectory = Environment.getExternalStorageDirectory()
            .getPath() + "/Blur Image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_point_blur);
        initAds();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // screenWidth, availableHeight and blurStorageDir must all be set before the loadBitmap
        // call below, which scales to them and starts the history.
        screenWidth = metrics.widthPixels;
        availableHeight = metrics.heightPixels - BitmapUtil.dpToPx(this, 190);
        blurStorageDir = getCacheDir();

        touchImageView = (TouchImageView) findViewById(R.id.touch_image);
        previewImage = (ImageView) findViewById(R.id.preview);
        magnifyingView = (BrushPreviewView) findViewById(R.id.brush_preview);
        widthSeekBar = (SeekBar) findViewById(R.id.width_seek);
        moveButton = (TextView) findViewById(R.id.move);
        moveButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.undo).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        // A bundled image is shown until the user picks one.
        loadBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.beach_daytime));
        // Sets the preview circle to the slider's starting value, because the listener only
        // reports later changes.
        magnifyingView.setShapeRadiusRatio(widthSeekBar.getProgress() + 50);
        widthSeekBar.setOnSeekBarChangeListener(this);

        File saveDir = new File(saveDirectory);
        // Created up front so the FileOutputStream in saveImage has a parent directory; the result
        // of mkdirs is not checked.
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }

    private void initAds() {
        interstitialAd = new InterstitialAd2(this, interstitialTag);
        bannerAd = new BannerAd((ViewGroup) findViewById(R.id.banner_holder),
                innerBannerTag, BannerSize.SMALL);
    }

    /**
     * Fits the bitmap to the screen, blurs it and starts a new drawing and history on it.
     */
    private void loadBitmap(Bitmap bitmap) {
        sourceBitmap = BitmapUtil.scaleBitmap(bitmap, (int) screenWidth, (int) availableHeight);
        // On failure the toast is shown and the previous image, blur and history stay as they
        // were.
        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
            return;
        }
        blurredBitmap = ImageUtils.fastBlur(sourceBitmap, 1f, 60);
        // saveCount and zoom are reset before initDrawing and fitImage, so the new image starts
        // with an empty history at zoom 1.
        touchImageView.saveCount = 0;
        touchImageView.zoom = 1f;
        touchImageView.initDrawing();
        touchImageView.fitImage();
    }

    private void showPickDialog() {
        final CharSequence[] options = {getString(R.string.pick_gallery), getString(R.string.pick_camera), getString(R.string.cancel)};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.add_photo))
                .setItems(options, new DialogInterface.OnClickListener() {
                    // Index 2 is cancel and matches neither branch, so the dialog just closes.
                    public void onClick(DialogInterface dialog, int i) {
                        ImagePickerHelper picker = ImagePickerHelper.getInstance();
                        // When a permission check fails nothing starts here; a later grant resumes
                        // through onRequestPermissionsResult.
                        if (i == 0 && picker.checkReadStoragePermission(PointBlurActivity.this)) {
                            picker.startImageChooser(PointBlurActivity.this, picker.getChooserIntent());
                        } else if (i == 1 && picker.checkCameraPermissions(PointBlurActivity.this)) {
                            picker.dispatchTakePictureIntent(PointBlurActivity.this);
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results change nothing, including a crop that was backed out of.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 100 is the camera and 101 the gallery: for 100 the URI comes from ImagePickerHelper and
        // "from" is true, while for 101 the URI comes from the returned intent.
        if (requestCode == 101 || requestCode == 100) {
            // The camera's picture is in the file that ImagePickerHelper handed to it.
            Intent cropIntent = new Intent(this, CutActivity.class);
            cropIntent.putExtra("from", requestCode == 100);
            cropIntent.putExtra("key_uri", requestCode == 100 ? ImagePickerHelper.getInstance().getImageUri() : intent.getData());
            startActivityForResult(cropIntent, 106);
        } else if (requestCode == 106 && CutActivity.croppedBitmap != null) {
            loadBitmap(CutActivity.croppedBitmap);
        }
    }

    /**
     * A grant resumes what asked: 104 the camera, 105 the gallery, 102 the save. A denial that can
     * no longer be asked for shows PermissionDialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request has no answers and resumes nothing.
        if (grantResults.length == 0) {
            return;
        }
        // The first denied permission ends the request, and its name picks the text: the camera
        // text for CAMERA, the storage text for anything else.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // When the system will no longer ask, PermissionDialog is shown instead; a denial
                // that can still be asked again is dropped silently.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    PermissionDialog.show(this, getString(Manifest.permission.CAMERA.equals(permissions[i])
                            ? R.string.camera_permission : R.string.external_storage_permission));
                }
                return;
            }
        }
        // Reached only when every permission in the request was granted.
        ImagePickerHelper picker = ImagePickerHelper.getInstance();
        if (requestCode == 104) {
            picker.dispatchTakePictureIntent(this);
        } else if (requestCode == 105) {
            picker.startImageChooser(this, picker.getChooserIntent());
        } else if (requestCode == 102) {
            saveImage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                interstitialAd.showAdThenLaunch(MainActivity.class, true);
                break;
            case R.id.add:
                showPickDialog();
                break;
            case R.id.save:
                // Without permission nothing is saved now; a grant for request 102 later calls
                // saveImage.
                if (ImagePickerHelper.getInstance().checkStoragePermission(this))
                    saveImage();
                break;
            case R.id.move:
                // Mode 1 pans and zooms without painting; mode 0 paints.
                moveButton.setSelected(!moveButton.isSelected());
                // The button's selected state is the source of truth, so each tap flips between
                // painting and panning.
                touchImageView.touchMode = moveButton.isSelected() ? 1 : 0;
                break;
            case R.id.undo:
                undo();
                break;
        }
    }

    /**
     * Puts the previous file of the history back into drawBitmap and drops the last one.
     * TouchImageView keeps only the last five files.
     */
    private void undo() {
        // With fewer than two files there is nothing earlier to go back to. For example, with
        // saveCount 3, canvasLog2.jpg is drawn, canvasLog3.jpg is deleted and saveCount becomes 2.
        if (touchImageView.saveCount < 2) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(new File(blurStorageDir, "canvasLog" + (touchImageView.saveCount - 1) + ".jpg").getPath());
        // If the earlier file cannot be decoded, neither the files nor the count change.
        if (bitmap == null) {
            return;
        }
        new File(blurStorageDir, "canvasLog" + touchImageView.saveCount + ".jpg").delete();
        touchImageView.saveCount--;
        // Drawn stretched over the whole of drawBitmap, so a history file of a different size
        // still covers it.
        touchImageView.drawCanvas.drawBitmap(bitmap, null,
                new Rect(0, 0, touchImageView.drawBitmap.getWidth(), touchImageView.drawBitmap.getHeight()), null);
        touchImageView.invalidate();
    }

    private void saveImage() {
        // Named by the current time in milliseconds, so two saves get distinct names unless they
        // fall in the same millisecond.
        String savePath = saveDirectory + "/" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream outputStream = new FileOutputStream(savePath)) {
            // A false result from compress becomes an IOException, so both kinds of failure take
            // the same cleanup path.
            if (!touchImageView.drawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                throw new IOException("JPEG not written");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is no saved image.
            new File(savePath).delete();
            return;
        }
        // MediaScanner is given the connection before connect is called, so it already holds it by
        // the time the connection is in use.
        MediaScanner mediaScanner = new MediaScanner(savePath);
        MediaScannerConnection msc = new MediaScannerConnection(this, mediaScanner);
        mediaScanner.setConnection(msc);
        msc.connect();

        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("imageSaveLocation", savePath);
        // The interstitial starts ShareActivity with the saved path and finishes this screen; the
        // toast is shown either way.
        interstitialAd.showAdThenStart(shareIntent, true);
        Toast.makeText(this, getString(R.string.save_success_message), Toast.LENGTH_LONG).show();
    }

    /**
     * The brush is progress + 50 wide at zoom 1, as TouchImageView sets it after a pinch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Dividing by zoom keeps the width on screen steady: progress 30 at zoom 2 gives (30 + 50)
        // / 2 = 40, and progress 0 at zoom 1 gives the smallest brush, 50.
        touchImageView.brushSize = (progress + 50) / touchImageView.zoom;
        magnifyingView.setShapeRadiusRatio((progress + 50) / touchImageView.zoom);
        touchImageView.updateBrushBlur();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The circle is visible only while the slider is being dragged.
        magnifyingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        magnifyingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Both ads are released and their fields cleared before the activity goes.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key takes the same route as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            interstitialAd.showAdThenLaunch(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
