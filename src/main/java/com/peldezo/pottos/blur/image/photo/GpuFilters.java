package com.peldezo.pottos.blur.image.photo;

import jp.co.cyberagent.android.gpuimage.CpuFilter;
import jp.co.cyberagent.android.gpuimage.u799.u784;
import jp.co.cyberagent.android.gpuimage.u799.u79c;

public class GpuFilters {

    /**
     * Sets a filter's strength from a value on the app's scale.
     */
    public static class GpuFilterParams {
        private final CpuFilter filter;

        public GpuFilterParams(CpuFilter filter) {
            this.filter = filter;
        }

        /**
         * The glass spreads value / 10 pixels and the box blur averages a radius of value / 20
         * pixels; the pixelation makes blocks of value pixels. The app's 100, 200 and 10 all come
         * to 10 pixels.
         */
        public void setValue(int value) {
            filter.setStrength(filter instanceof u784 ? value / 10f : filter instanceof u79c ? value / 20f : value);
        }
    }
}
