/*
 * Tests the static helpers of the photo package directly, without any activity: BitmapUtil's
 * fitting and loading, ImageUtils.fastBlur and LineBlurUtils.lineBlur. jpeg writes a blank JPEG
 * into the cache folder and tags its EXIF orientation. stripe builds a blue picture with an
 * eight-pixel yellow column in the middle, so a blur shows by where red spreads, since yellow has
 * red 255 and blue has none.
 */
package com.peldezo.pottos.blur.image.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The rules that loading, fitting and blurring rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Uri jpeg(int width, int height, String orientation) throws Exception {
        // Files are named by size, so two calls with the same size write the same file.
        File file = new File(context.getCacheDir(), width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written after the pixels, rewriting the file in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    private static Bitmap stripe(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int y = 0; y < height; y++) {
            // Columns width/2 - 4 up to width/2 + 3: 16 to 23 for width 40, and 96 to 103 for
            // width 200.
            for (int x = width / 2 - 4; x < width / 2 + 4; x++) {
                bitmap.setPixel(x, y, Color.YELLOW);
            }
        }
        return bitmap;
    }

    @Test
    public void scaleBitmapFitsInsideKeepingTheRatio() {
        // A null bitmap gives null.
        assertNull(BitmapUtil.scaleBitmap(null, 100, 100));
        // The result fits within both bounds at the source ratio. 400x100 into 200x200 is limited
        // by width, factor 0.5, giving 200x50; 10x40 into 200x100 is limited by height, factor
        // 2.5, giving 25x100.
        Bitmap wide = BitmapUtil.scaleBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 200, 200);
        assertEquals(200, wide.getWidth());
        assertEquals(50, wide.getHeight());
        Bitmap tall = BitmapUtil.scaleBitmap(Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888), 200, 100);
        assertEquals(25, tall.getWidth());
        assertEquals(100, tall.getHeight());
    }

    @Test
    public void loadScaledBitmapTurnsOnlyCameraPicturesUpright() throws Exception {
        // The file is 800x400, tagged ROTATE_90. As a camera picture it turns to 400x800 and fits
        // 100x100 as 50x100; as a gallery picture the tag is not applied and it fits as 100x50.
        Uri rotated = jpeg(800, 400, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap camera = BitmapUtil.loadScaledBitmap(true, context, rotated, 100, 100);
        assertEquals(50, camera.getWidth());
        assertEquals(100, camera.getHeight());
        Bitmap gallery = BitmapUtil.loadScaledBitmap(false, context, rotated, 100, 100);
        assertEquals(100, gallery.getWidth());
        assertEquals(50, gallery.getHeight());

        // A file that does not exist yields null, not an exception.
        assertNull(BitmapUtil.loadScaledBitmap(false, context, Uri.fromFile(new File(context.getCacheDir(), "none.jpg")), 100, 100));
    }

    @Test
    public void fastBlurScalesAndSpreadsAnEdgeButKeepsAFlatImage() {
        Bitmap flat = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(200, 100, 50));
        // A flat 40x20 colour blurred at scale 0.5 comes out 20 wide and keeps its exact colour at
        // opposite corners, (0, 0) and (19, 9).
        Bitmap blurredFlat = ImageUtils.fastBlur(flat, 0.5f, 6);
        assertEquals(20, blurredFlat.getWidth());
        assertEquals(Color.rgb(200, 100, 50), blurredFlat.getPixel(0, 0));
        assertEquals(Color.rgb(200, 100, 50), blurredFlat.getPixel(19, 9));

        // At scale 1 and radius 4, pixel 14, two columns left of the yellow, gains some red, while
        // pixel 20, inside the column, loses some.
        Bitmap blurred = ImageUtils.fastBlur(stripe(40, 20), 1f, 4);
        assertTrue(Color.red(blurred.getPixel(14, 10)) > 0);
        assertTrue(Color.red(blurred.getPixel(20, 10)) < 255);
    }

    @Test
    public void lineBlurStreaksEachPixelTowardsTheCentre() {
        Bitmap source = stripe(200, 200);
        // The checks treat (0, 100) as the centre. That pixel and (90, 100), whose path toward it
        // crosses only blue, stay unchanged. (120, 100) lies beyond the yellow at 96 to 103 and
        // picks up red.
        Bitmap streaked = LineBlurUtils.lineBlur(source, 0, 100, .05f);
        assertEquals(source.getPixel(0, 100), streaked.getPixel(0, 100));
        assertEquals(source.getPixel(90, 100), streaked.getPixel(90, 100));
        assertTrue(Color.red(streaked.getPixel(120, 100)) > 0);
    }
}
