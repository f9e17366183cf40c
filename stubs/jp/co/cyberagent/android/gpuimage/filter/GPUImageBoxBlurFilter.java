// Stand-in for a GPUImage filter: box blur. Each pixel becomes the mean of the square of the
// blur size's radius around it, from summed-area tables, computed on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBoxBlurFilter extends GPUImageFilter {
    public void setBlurSize(float blurSize) {
        strength = blurSize;
    }

    @Override
    protected int[] apply(int[] pixels, int width, int height) {
        int radius = Math.max(1, (int) strength);
        int stride = width + 1;
        // sums[channel][(y + 1) * stride + x + 1] is the sum over the rectangle from (0, 0) to (x, y).
        long[][] sums = new long[4][stride * (height + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                int at = (y + 1) * stride + x + 1;
                for (int channel = 0; channel < 4; channel++) {
                    long[] sum = sums[channel];
                    sum[at] = (color >>> (channel * 8) & 0xff) + sum[at - 1] + sum[at - stride] - sum[at - stride - 1];
                }
            }
        }
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int top = Math.max(0, y - radius);
            int bottom = Math.min(height, y + radius + 1);
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - radius);
                int right = Math.min(width, x + radius + 1);
                long area = (long) (right - left) * (bottom - top);
                int color = 0;
                for (int channel = 0; channel < 4; channel++) {
                    long[] sum = sums[channel];
                    long total = sum[bottom * stride + right] - sum[top * stride + right]
                            - sum[bottom * stride + left] + sum[top * stride + left];
                    color |= (int) (total / area) << (channel * 8);
                }
                result[y * width + x] = color;
            }
        }
        return result;
    }
}
