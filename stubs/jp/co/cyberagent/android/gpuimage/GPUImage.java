// Stand-in for the GPUImage renderer, which draws its filters with OpenGL on a surface that this
// app's host does not have. Each filter here does its effect on the CPU from the input's pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * The renderer's surface step; the stand-in has no surface to render to, so it does nothing.
     */
    public void requestRender() {
    }

    /**
     * Returns a new bitmap with the filter's effect applied to the input's pixels.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
