// Stand-in for Minecraft's net.minecraft.world.level.biome.Climate: plain host stand-in.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.DensityFunction;

public class Climate {
    // The climate noises of a RandomState; the stand-in biome sources pick biomes by position instead.
    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
                          DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
    }
}
