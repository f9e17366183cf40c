// Stand-in for the GPUImage renderer, which draws its filters with OpenGL on a surface that this
// app's host does not have. Each filter here does its effect on the CPU from the input's pixels.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * A filter of the stand-in: one strength, set by the filter's own setter as the effect's size in
 * pixels (the spread, radius or block size), and the effect computed into a new bitmap.
 */
public abstract class GPUImageFilter {
    protected float strength;

    protected abstract int[] apply(int[] pixels, int width, int height);

    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(apply(pixels, width, height), 0, width, 0, 0, width, height);
        return result;
    }
}
