// Stand-in for Minecraft's net.minecraft.world.level.levelgen.synth.SimplexNoise: plain host stand-in, not the real class.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

// Simplex noise as Perlin described it (skewed simplex grid, radial corner kernels),
// with a permutation table shuffled by the given random source.
public class SimplexNoise {
    private static final int[][] GRAD = {
        {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1},
        {1, 0, -1}, {-1, 0, -1}, {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}};
    private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;
    private static final double F3 = 1.0 / 3.0;
    private static final double G3 = 1.0 / 6.0;

    private final int[] p = new int[256];
    private final double xo;
    private final double yo;
    private final double zo;

    public SimplexNoise(RandomSource random) {
        xo = random.nextDouble() * 256.0;
        yo = random.nextDouble() * 256.0;
        zo = random.nextDouble() * 256.0;
        for (int i = 0; i < 256; i++) p[i] = i;
        for (int i = 0; i < 256; i++) {
            int j = i + random.nextInt(256 - i);
            int t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
    }

    private int hash(int i) {
        return p[i & 255];
    }

    private static double corner(int g, double x, double y, double z, double radius) {
        double t = radius - x * x - y * y - z * z;
        if (t < 0) return 0;
        t *= t;
        int[] d = GRAD[g];
        return t * t * (d[0] * x + d[1] * y + d[2] * z);
    }

    public double getValue(double x, double y) {
        // The game's SimplexNoise leaves these offsets to callers, which read them from its public
        // fields and add them only when they ask for offsets, while this stub always adds them, so
        // the same coordinates give different values than in the real class.
        x += xo;
        y += yo;
        double s = (x + y) * F2;
        int i = (int) Math.floor(x + s);
        int j = (int) Math.floor(y + s);
        double t = (i + j) * G2;
        double x0 = x - (i - t);
        double y0 = y - (j - t);
        int i1 = x0 > y0 ? 1 : 0;
        int j1 = 1 - i1;
        double x1 = x0 - i1 + G2, y1 = y0 - j1 + G2;
        double x2 = x0 - 1 + 2 * G2, y2 = y0 - 1 + 2 * G2;
        double n = corner(hash(i + hash(j)) % 12, x0, y0, 0, 0.5)
                + corner(hash(i + i1 + hash(j + j1)) % 12, x1, y1, 0, 0.5)
                + corner(hash(i + 1 + hash(j + 1)) % 12, x2, y2, 0, 0.5);
        return 70.0 * n;
    }

    public double getValue(double x, double y, double z) {
        // The three-axis method always adds its offsets as well, unlike the real class.
        x += xo;
        y += yo;
        z += zo;
        double s = (x + y + z) * F3;
        int i = (int) Math.floor(x + s);
        int j = (int) Math.floor(y + s);
        int k = (int) Math.floor(z + s);
        double t = (i + j + k) * G3;
        double x0 = x - (i - t), y0 = y - (j - t), z0 = z - (k - t);
        // Which of the six simplices of the skewed cube holds the point: order the offsets.
        int i1, j1, k1, i2, j2, k2;
        if (x0 >= y0) {
            if (y0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
            else if (x0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1; }
            else { i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1; }
        } else {
            if (y0 < z0) { i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1; }
            else if (x0 < z0) { i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1; }
            else { i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
        }
        double n = corner(hash(i + hash(j + hash(k))) % 12, x0, y0, z0, 0.6)
                + corner(hash(i + i1 + hash(j + j1 + hash(k + k1))) % 12, x0 - i1 + G3, y0 - j1 + G3, z0 - k1 + G3, 0.6)
                + corner(hash(i + i2 + hash(j + j2 + hash(k + k2))) % 12, x0 - i2 + 2 * G3, y0 - j2 + 2 * G3, z0 - k2 + 2 * G3, 0.6)
                + corner(hash(i + 1 + hash(j + 1 + hash(k + 1))) % 12, x0 - 1 + 3 * G3, y0 - 1 + 3 * G3, z0 - 1 + 3 * G3, 0.6);
        return 32.0 * n;
    }
}
