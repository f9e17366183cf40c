// Stand-in for a GPUImage filter: pixelation. Each square block of the pixel size takes the
// colour at its centre, computed on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImagePixelationFilter extends GPUImageFilter {
    public void setPixel(float pixel) {
        strength = pixel;
    }

    @Override
    protected int[] apply(int[] pixels, int width, int height) {
        int block = Math.max(1, (int) strength);
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int sy = Math.min(height - 1, y / block * block + block / 2);
            for (int x = 0; x < width; x++) {
                int sx = Math.min(width - 1, x / block * block + block / 2);
                result[y * width + x] = pixels[sy * width + sx];
            }
        }
        return result;
    }
}
