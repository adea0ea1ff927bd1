// Stand-in for Minecraft's net.minecraft.world.level.biome.MultiNoiseBiomeSource: plain host stand-in.
package net.minecraft.world.level.biome;

import java.util.Collection;

import net.minecraft.core.Holder;

// Stand-in: biomes come from a function given by whoever creates the source, not from climate parameter lists.
public class MultiNoiseBiomeSource extends BiomeSource {
    private final BiomeResolver picker;

    public MultiNoiseBiomeSource(Collection<Holder<Biome>> possibleBiomes, BiomeResolver picker) {
        super(possibleBiomes);
        this.picker = picker;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return picker.getNoiseBiome(x, y, z, sampler);
    }
}
