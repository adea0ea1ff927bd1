package com.TellaLio.dynamicwaters.river;

/** Small numeric helpers shared by the river graph classes. */
public final class RiverMathUtils {
    private RiverMathUtils() {}

    /** One key for two ints: x in the low 32 bits, z in the high 32 bits, like the mod's other region keys. */
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    /** Squared distance from (px, pz) to the segment a-b. */
    static double pointSegmentDistSq(double px, double pz, double ax, double az, double bx, double bz) {
        double dx = bx - ax;
        double dz = bz - az;
        double lenSq = dx * dx + dz * dz;
        double t = lenSq > 0.0 ? ((px - ax) * dx + (pz - az) * dz) / lenSq : 0.0;
        t = Math.max(0.0, Math.min(1.0, t));
        double ox = px - (ax + t * dx);
        double oz = pz - (az + t * dz);
        return ox * ox + oz * oz;
    }

    /** Squared distance between the segments a-b and c-d; 0 when they cross or touch. */
    static double segmentDistSq(double ax, double az, double bx, double bz,
                                double cx, double cz, double dx, double dz) {
        if (segmentsCross(ax, az, bx, bz, cx, cz, dx, dz)) return 0.0;
        // apart, the closest pair always involves an endpoint of one of them
        return Math.min(
                Math.min(pointSegmentDistSq(ax, az, cx, cz, dx, dz), pointSegmentDistSq(bx, bz, cx, cz, dx, dz)),
                Math.min(pointSegmentDistSq(cx, cz, ax, az, bx, bz), pointSegmentDistSq(dx, dz, ax, az, bx, bz)));
    }

    private static boolean segmentsCross(double ax, double az, double bx, double bz,
                                         double cx, double cz, double dx, double dz) {
        double d1 = cross(cx, cz, dx, dz, ax, az);
        double d2 = cross(cx, cz, dx, dz, bx, bz);
        double d3 = cross(ax, az, bx, bz, cx, cz);
        double d4 = cross(ax, az, bx, bz, dx, dz);
        // touching or collinear cases come out as distance 0 from the endpoint checks instead
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    // which side of the line o-p the point q lies on
    private static double cross(double ox, double oz, double px, double pz, double qx, double qz) {
        return (px - ox) * (qz - oz) - (pz - oz) * (qx - ox);
    }
}
