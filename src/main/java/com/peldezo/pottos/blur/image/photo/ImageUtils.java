package com.peldezo.pottos.blur.image.photo;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * Returns a new bitmap, the source scaled by scale and blurred: two rounds of a running box
     * average of the given radius, across the rows and then down the columns, come close to a
     * Gaussian blur.
     */
    public static Bitmap fastBlur(Bitmap source, float scale, int radius) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int round = 0; round < 2; round++) {
            boxBlur(pixels, buffer, height, width, 1, width, radius);
            boxBlur(buffer, pixels, width, height, width, 1, radius);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each of lines lines of length pixels over a window of 2 * radius + 1, repeating
     * the edge pixels past the ends. step is the index distance between neighbours in a line,
     * lineStep the distance between the starts of two lines.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int step, int lineStep, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[start + Math.min(length - 1, Math.max(0, i)) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = sum[3] / window << 24 | sum[2] / window << 16 | sum[1] / window << 8 | sum[0] / window;
                add(sum, in[start + Math.min(length - 1, i + radius + 1) * step], 1);
                add(sum, in[start + Math.max(0, i - radius) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        for (int channel = 0; channel < 4; channel++) {
            sum[channel] += sign * (color >>> (channel * 8) & 0xff);
        }
    }
}
