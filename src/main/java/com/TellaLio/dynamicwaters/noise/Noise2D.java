/*
 * Wraps Minecraft's seeded simplex noise in a 2D sampler whose setters return this, so spread and
 * output range can be chained after construction; noise() multiplies the coordinates by spread,
 * then linearly remaps the raw value onto the chosen range.
 */
package com.TellaLio.dynamicwaters.noise;

import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

public class Noise2D {
    private final SimplexNoise noise;

    private float spread = 1.0f;
    private float scaleMin = -1.0f;
    private float scaleMax = 1.0f;
    private int octaves = 1;

    public Noise2D(long seed) {
        this.noise = new SimplexNoise(
                new XoroshiroRandomSource(seed)
        );
    }

    public Noise2D spread(float s) { this.spread = s; return this; }
    /**
     * For example, scaled(0, 10) turns a raw value of 0 into 5, -1 into 0 and 1 into 10.
     */
    public Noise2D scaled(float min, float max) {
        this.scaleMin = min;
        this.scaleMax = max;
        return this;
    }
    public Noise2D octaves(int o) { this.octaves = o; return this; }

    public Noise2D clamped(float min, float max) { return scaled(min, max); }

    public double noise(double x, double z) {
        double val = noise.getValue(x * spread, z * spread);
        // map [-1, 1] onto [scaleMin, scaleMax]
        return scaleMin + (val + 1) / 2.0 * (scaleMax - scaleMin);
    }
}
