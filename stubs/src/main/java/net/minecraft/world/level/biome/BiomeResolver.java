// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeResolver: plain host stand-in.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver {
    // Coordinates are quart positions (block >> 2).
    Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
