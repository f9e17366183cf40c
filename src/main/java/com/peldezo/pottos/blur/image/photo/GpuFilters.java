package com.peldezo.pottos.blur.image.photo;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;

public class GpuFilters {

    /**
     * Sets a filter's strength from a value on the app's scale.
     */
    public static class GpuFilterParams {
        private final GPUImageFilter filter;

        public GpuFilterParams(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * The glass spreads value / 10 pixels and the box blur averages a radius of value / 20
         * pixels; the pixelation makes blocks of value pixels. The app's 100, 200 and 10 all come
         * to 10 pixels.
         */
        public void setValue(int value) {
            if (filter instanceof GPUImageGlassSphereFilter) {
                ((GPUImageGlassSphereFilter) filter).setRadius(value / 10f);
            } else if (filter instanceof GPUImageBoxBlurFilter) {
                ((GPUImageBoxBlurFilter) filter).setBlurSize(value / 20f);
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(value);
            }
        }
    }
}
