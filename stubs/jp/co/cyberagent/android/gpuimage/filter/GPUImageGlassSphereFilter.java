// Stand-in for GPUImage's glass filter, drawn here as frosted glass. Each pixel takes the colour of
// a neighbour at a fixed pseudo-random offset of up to the radius in pixels, computed on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGlassSphereFilter extends GPUImageFilter {
    public void setRadius(float radius) {
        strength = radius;
    }

    @Override
    protected int[] apply(int[] pixels, int width, int height) {
        int spread = Math.max(1, (int) strength);
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int hash = x * 73856093 ^ y * 19349663;
                hash ^= hash >>> 13;
                hash *= 0x5bd1e995;
                int dx = Math.floorMod(hash, 2 * spread + 1) - spread;
                int dy = Math.floorMod(hash >>> 16, 2 * spread + 1) - spread;
                int sx = Math.min(width - 1, Math.max(0, x + dx));
                int sy = Math.min(height - 1, Math.max(0, y + dy));
                result[y * width + x] = pixels[sy * width + sx];
            }
        }
        return result;
    }
}
