/*
 * Converts density-independent sizes to pixels and loads images from a content URI at a bounded
 * size. loadScaledBitmap reads the image twice through decode: first for its bounds only, then for
 * the pixels at the chosen sample size. For a camera picture, rotateUpright opens the stream a
 * third time to read the EXIF orientation. scaleBitmap then gives the exact fit. Each read opens
 * its own stream, because a stream consumed by one decode can't be read again.
 */
package com.peldezo.pottos.blur.image.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap to the largest size that fits inside maxWidth by maxHeight, keeping its
     * ratio. Returns null for null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio keeps both sides within bounds: a 400 x 200 bitmap in 100 x 100 gets
        // min(0.25, 0.5) = 0.25 and becomes 100 x 50. The scale can exceed 1, so a small bitmap is
        // enlarged.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // For a very thin image, rounding could give a side of 0, so the size is held at 1 pixel
        // or more.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the image at uri, sampled down by powers of two while it stays larger than the
     * bounds, and fits it inside them. A camera picture is first turned upright by its EXIF
     * orientation. Returns null when the image can't be read.
     */
    public static Bitmap loadScaledBitmap(boolean fromCamera, Context context, Uri uri, int maxWidth, int maxHeight) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight and returns no bitmap.
            options.inJustDecodeBounds = true;
            decode(resolver, uri, options);
            options.inSampleSize = 1;
            // Doubles the sample only while the next halving still covers both bounds, so the
            // decode never drops below the bounds on either side. For 4000 x 3000 into 1000 x
            // 1000, a sample of 2 gives 2000 x 1500, and 4 would give 750 rows, so it stops at 2.
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            // Without resetting this, the second decode would also return no bitmap.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(resolver, uri, options);
            // A null decode skips the rotation, and scaleBitmap then passes the null through.
            if (fromCamera && bitmap != null) {
                bitmap = rotateUpright(resolver, uri, bitmap);
            }
            return scaleBitmap(bitmap, maxWidth, maxHeight);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static Bitmap rotateUpright(ContentResolver resolver, Uri uri, Bitmap bitmap) throws IOException {
        int orientation;
        try (InputStream in = resolver.openInputStream(uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        // Only the three plain rotations turn the bitmap; mirrored and other orientations leave it
        // as decoded.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height, which is why it runs before the fit to
        // the bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
