package com.TellaLio.dynamicwaters.river;

import net.minecraft.world.phys.Vec3;

/** The compass direction river water flows in, in 45 degree steps. */
public enum RiverFlow {
    // in order of growing angle atan2(z, x): +x is east and +z is south in block space
    EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST, NORTH, NORTH_EAST;

    // a constant expression, so the constructor may read it before the enum's statics are set
    private static final double STEP = Math.PI / 4.0;

    private static final RiverFlow[] ALL = values();

    private final Vec3 vector;

    RiverFlow() {
        double angle = ordinal() * STEP;
        this.vector = new Vec3(exact(Math.cos(angle)), 0.0, exact(Math.sin(angle)));
    }

    /** The unit vector of this direction (y is 0). */
    public Vec3 getVector() {
        return vector;
    }

    /** The direction nearest to the heading (dx, dz). */
    static RiverFlow nearest(double dx, double dz) {
        int index = (int) Math.round(Math.atan2(dz, dx) / STEP);
        return ALL[Math.floorMod(index, ALL.length)];
    }

    // cos(pi / 2) is 6e-17, not 0: keep the axis directions exact
    private static double exact(double v) {
        return Math.abs(v) < 1e-12 ? 0.0 : v;
    }
}
