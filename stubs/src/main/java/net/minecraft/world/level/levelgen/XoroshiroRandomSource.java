// Stand-in for Minecraft's net.minecraft.world.level.levelgen.XoroshiroRandomSource: plain host stand-in, not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

// xoroshiro128++ seeded through splitmix64.
public class XoroshiroRandomSource implements RandomSource {
    private long lo;
    private long hi;
    private double nextGaussian = Double.NaN;

    public XoroshiroRandomSource(long seed) {
        setSeed(seed);
    }

    public XoroshiroRandomSource(long lo, long hi) {
        this.lo = lo;
        this.hi = hi;
        if ((lo | hi) == 0) this.lo = 0x9E3779B97F4A7C15L; // an all-zero state never leaves zero
    }

    private static long splitmix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    public void setSeed(long seed) {
        // The seed is spread differently from the game's, so the same seed gives a different
        // sequence here than in the game.
        lo = splitmix(seed + 0x9E3779B97F4A7C15L);
        hi = splitmix(seed + 2 * 0x9E3779B97F4A7C15L);
        if ((lo | hi) == 0) lo = 0x9E3779B97F4A7C15L;
        nextGaussian = Double.NaN;
    }

    @Override
    public RandomSource fork() {
        return new XoroshiroRandomSource(nextLong(), nextLong());
    }

    @Override
    public long nextLong() {
        long s0 = lo, s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        hi = Long.rotateLeft(s1, 28);
        return result;
    }

    @Override
    public int nextInt() {
        return (int) nextLong();
    }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        // Multiply-high maps 32 random bits onto [0, bound).
        return (int) (((nextLong() >>> 32) * bound) >>> 32);
    }

    @Override
    public boolean nextBoolean() {
        return (nextLong() & 1L) != 0;
    }

    @Override
    public float nextFloat() {
        return (nextLong() >>> 40) * 0x1.0p-24f;
    }

    @Override
    public double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    @Override
    public double nextGaussian() {
        if (!Double.isNaN(nextGaussian)) {
            double g = nextGaussian;
            nextGaussian = Double.NaN;
            return g;
        }
        // Marsaglia's polar method: two normals per accepted pair.
        double u, v, s;
        do {
            u = 2 * nextDouble() - 1;
            v = 2 * nextDouble() - 1;
            s = u * u + v * v;
        } while (s >= 1 || s == 0);
        double m = Math.sqrt(-2 * Math.log(s) / s);
        nextGaussian = v * m;
        return u * m;
    }
}
