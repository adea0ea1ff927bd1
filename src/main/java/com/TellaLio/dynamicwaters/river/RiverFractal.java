package com.TellaLio.dynamicwaters.river;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The carved course of one graph edge: the straight source-drain line bent by midpoint
 * displacement into a chain of short segments.
 */
public final class RiverFractal {
    /** The most a midpoint moves sideways, as a share of the length of the segment it splits. */
    private static final double DISPLACEMENT = 0.2;
    /**
     * Distances are exact up to here. The farthest any caller looks is about 300 blocks (stream
     * spacing), and streams test every edge of 25 regions at each step, so farther points only
     * get the cheap bound.
     */
    private static final double EXACT_RANGE = 512.0;

    /** x, z pairs from the source (first pair) to the drain (last pair). */
    public final double[] segments;
    /** How far the farthest point lies from the straight source-drain line. */
    private final double norm;

    /** Bends the line from (sx, sz) to (dx, dz), splitting every segment {@code bisections} times. */
    RiverFractal(double sx, double sz, double dx, double dz, int bisections, RandomSource random) {
        // A negative count acts as zero and leaves the plain two-point source-drain line.
        this(bisect(sx, sz, dx, dz, Math.max(0, bisections), random));
    }

    private RiverFractal(double[] segments) {
        // The norm is measured once here; the network constructor takes the sent value instead of
        // measuring again.
        this(segments, farthestFromChord(segments));
    }

    /** Rebuilds a fractal that was sent over the network. */
    RiverFractal(double[] segments, double norm) {
        this.segments = segments;
        this.norm = norm;
    }

    private static double[] bisect(double sx, double sz, double dx, double dz, int bisections, RandomSource random) {
        double[] points = {sx, sz, dx, dz};
        for (int level = 0; level < bisections; level++) {
            int count = points.length / 2;
            // Each level puts one midpoint into every segment, so n points become 2n - 1: 2, 3, 5,
            // 9 after three levels, 2^b + 1 after b.
            double[] next = new double[(count * 2 - 1) * 2];
            for (int i = 0; i < count - 1; i++) {
                double ax = points[i * 2], az = points[i * 2 + 1];
                double bx = points[i * 2 + 2], bz = points[i * 2 + 3];
                // the perpendicular of (b - a) has the segment's length, so the share applies directly
                double shift = (random.nextDouble() * 2.0 - 1.0) * DISPLACEMENT;
                next[i * 4] = ax;
                next[i * 4 + 1] = az;
                // (-(bz - az), bx - ax) is (b - a) turned a quarter turn, so a shift of 0.2 moves
                // the midpoint sideways by a fifth of the segment's length.
                next[i * 4 + 2] = (ax + bx) * 0.5 - (bz - az) * shift;
                next[i * 4 + 3] = (az + bz) * 0.5 + (bx - ax) * shift;
            }
            // The loop writes every point but the last, so the drain is copied over unchanged; the
            // source and drain never move.
            next[next.length - 2] = points[points.length - 2];
            next[next.length - 1] = points[points.length - 1];
            points = next;
        }
        return points;
    }

    private static double farthestFromChord(double[] s) {
        double ax = s[0], az = s[1], bx = s[s.length - 2], bz = s[s.length - 1];
        double max = 0.0;
        // Only inner points are measured, since both ends lie on the chord; with just two points
        // the norm stays 0.
        for (int i = 2; i < s.length - 2; i += 2) {
            max = Math.max(max, RiverMathUtils.pointSegmentDistSq(s[i], s[i + 1], ax, az, bx, bz));
        }
        return Math.sqrt(max);
    }

    /**
     * Every segment lies within this distance of the straight source-drain line, so the chord
     * grown by it bounds the whole river: far points are rejected with it, and the edge's
     * partition cells come from it.
     */
    public double getNorm() {
        return norm;
    }

    /**
     * The squared distance from the point to the nearest segment. Beyond {@link #EXACT_RANGE}
     * it is the square of a lower bound (the distance to the chord less the norm), which keeps
     * every comparison callers make and skips walking the segments.
     */
    public double distanceSq(double x, double z) {
        double chord = Math.sqrt(RiverMathUtils.pointSegmentDistSq(x, z,
                segments[0], segments[1], segments[segments.length - 2], segments[segments.length - 1]));
        // Every segment lies within norm of the chord, so chord - norm never exceeds the true
        // distance; 900 from the chord with norm 100 gives 800 squared.
        if (chord - norm > EXACT_RANGE) return (chord - norm) * (chord - norm);
        double bestSq = Double.MAX_VALUE;
        for (int i = 0; i + 3 < segments.length; i += 2) {
            bestSq = Math.min(bestSq, RiverMathUtils.pointSegmentDistSq(x, z,
                    segments[i], segments[i + 1], segments[i + 2], segments[i + 3]));
        }
        return bestSq;
    }

    /** The compass flow of the nearest segment, pointing downstream. */
    public RiverFlow calculateFlow(double x, double z) {
        int i = nearest(x, z);
        return RiverFlow.nearest(segments[i + 2] - segments[i], segments[i + 3] - segments[i + 1]);
    }

    /** The unit downstream direction (y 0) of the nearest segment. */
    public Vec3 calculateContinuousFlow(double x, double z) {
        int i = nearest(x, z);
        double dx = segments[i + 2] - segments[i];
        double dz = segments[i + 3] - segments[i + 1];
        double len = Math.sqrt(dx * dx + dz * dz);
        // A zero-length segment has no direction and yields Vec3.ZERO.
        return len > 0.0 ? new Vec3(dx / len, 0.0, dz / len) : Vec3.ZERO;
    }

    /** Index of the first coordinate of the segment nearest to the point. */
    private int nearest(double x, double z) {
        int best = 0;
        double bestSq = Double.MAX_VALUE;
        for (int i = 0; i + 3 < segments.length; i += 2) {
            double d = RiverMathUtils.pointSegmentDistSq(x, z, segments[i], segments[i + 1], segments[i + 2], segments[i + 3]);
            // Strictly smaller only, so on a tie the earliest, most upstream segment wins.
            if (d < bestSq) {
                bestSq = d;
                best = i;
            }
        }
        return best;
    }
}
