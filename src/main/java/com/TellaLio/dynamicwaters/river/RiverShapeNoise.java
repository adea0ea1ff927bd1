package com.TellaLio.dynamicwaters.river;

import com.TellaLio.dynamicwaters.HydrologyManager;

import net.minecraft.util.Mth;

/** River cross-section shapes that carve the density at each X,Y,Z. */
public final class RiverShapeNoise {

    // Private helper to compute the noise-perturbed distance factor
    private static double distFac(RiverContext info, double x, double z, double scale) {
        // The noise adds 0.15 × the bed noise, so the factor, and with it the bank line, varies
        // along the river.
        return info.normDistSq() * scale + HydrologyManager.getRiverBedNoise(x, z) * 0.15;
    }

    public static double wide(RiverContext info, double x, int y, double z, double originalDensity) {
        int seaLevel = HydrologyManager.getSeaLevel();
        double distFac = distFac(info, x, z, 0.8);

        // Gentle, wide floor sloping outwards from seaLevel - 5
        double riverHeight = (seaLevel - 5) + distFac * 7.0;

        // The ceiling is the river height, unless solid terrain puts y + 64 below it
        double ceiling = Math.min(riverHeight, originalDensity > 0.0 ? y + 64 : riverHeight);
        return carveAgainst(y, ceiling, originalDensity);
    }

    public static double canyon(RiverContext info, double x, int y, double z, double originalDensity) {
        int seaLevel = HydrologyManager.getSeaLevel();
        double distFac = distFac(info, x, z, 1.3);

        // Canyon variation modulation: creates incised, sharp walls in certain areas
        double lowFreqCliff = Mth.clamp(HydrologyManager.getRiverBedNoise(x * 0.02, z * 0.02) * 0.5 + 0.5, 0.0, 1.0);
        // Above 0.6 the factor jumps to at least 1.04 and then grows at 0.4 the rate, e.g. 1.0
        // becomes 1.2, which gives the step of a wall.
        double adjDistFac = distFac > 0.6 ? distFac * 0.4 + 0.8 : distFac;

        // Interpolate floor height from seaLevel - 8 upwards
        double riverHeight = (seaLevel - 8) + Mth.lerp(lowFreqCliff, distFac, adjDistFac) * 16.0;

        return carveAgainst(y, riverHeight, originalDensity);
    }

    public static double floodplain(RiverContext info, double x, int y, double z, double originalDensity) {
        int seaLevel = HydrologyManager.getSeaLevel();
        double distFac = distFac(info, x, z, 0.8);
        double width = Math.sqrt(info.widthSq());

        // Shallow, mature river depth (3 to 6 blocks below the banks)
        double depth = Mth.clampedMap(width, 6.0, 14.0, 3.0, 6.0);
        double riverHeight;

        if (distFac < 1.0) {
            // The floor rises from seaLevel - 2 - depth at the centre to seaLevel - 2 at distFac
            // 1.
            riverHeight = (seaLevel - 2) - depth + distFac * depth;
        } else if (distFac < 2.0) {
            riverHeight = seaLevel - 2;
        } else {
            riverHeight = seaLevel - 1.5;
        }

        return carveAgainst(y, riverHeight, originalDensity);
    }

    public static double carve(RiverContext info, double x, int y, double z, double originalDensity) {
        // A normDistSq of 1 or more lies outside the river.
        if (info.normDistSq() >= 1.0) return originalDensity;

        double width = Math.sqrt(info.widthSq());
        if (width > 20.0) {
            // At large river scales, we switch to the mature floodplain cross-section
            return floodplain(info, x, y, z, originalDensity);
        } else if (width > 12.0) {
            // Mid-sized widening river shapes
            return wide(info, x, y, z, originalDensity);
        } else {
            // Tight, incised canyon shapes
            return canyon(info, x, y, z, originalDensity);
        }
    }

    private static double carveAgainst(int y, double ceilingY, double originalDensity) {
        // Above the ceiling the density is -1 (air); below it the original is kept, so carving
        // only removes terrain.
        if (y > ceilingY) return -1.0;
        return originalDensity;
    }
}
