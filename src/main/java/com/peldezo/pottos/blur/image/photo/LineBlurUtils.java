package com.peldezo.pottos.blur.image.photo;

import android.graphics.Bitmap;

public class LineBlurUtils {
    private static final int SAMPLES = 10;

    /**
     * Returns a new bitmap in which every pixel is streaked along the line through (cx, cy): it
     * averages SAMPLES points from itself towards the centre, each amount of its distance further
     * on, so the streaks grow longer away from the centre.
     */
    public static Bitmap lineBlur(Bitmap source, int cx, int cy, float amount) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (cx - x) * amount;
                float dy = (cy - y) * amount;
                int[] sum = new int[4];
                for (int s = 0; s < SAMPLES; s++) {
                    int sx = Math.min(width - 1, Math.max(0, Math.round(x + dx * s)));
                    int sy = Math.min(height - 1, Math.max(0, Math.round(y + dy * s)));
                    int color = pixels[sy * width + sx];
                    for (int channel = 0; channel < 4; channel++) {
                        sum[channel] += color >>> (channel * 8) & 0xff;
                    }
                }
                result[y * width + x] = sum[3] / SAMPLES << 24 | sum[2] / SAMPLES << 16 | sum[1] / SAMPLES << 8 | sum[0] / SAMPLES;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(result, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
