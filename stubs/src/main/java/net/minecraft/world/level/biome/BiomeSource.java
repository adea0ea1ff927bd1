// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource: plain host stand-in.
package net.minecraft.world.level.biome;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;

public abstract class BiomeSource implements BiomeResolver {
    private final Set<Holder<Biome>> possibleBiomes;

    // Stand-in: the real one collects its biomes lazily from its codec-defined parameters.
    protected BiomeSource(Collection<Holder<Biome>> possibleBiomes) {
        this.possibleBiomes = Collections.unmodifiableSet(new LinkedHashSet<>(possibleBiomes));
    }

    public Set<Holder<Biome>> possibleBiomes() {
        return possibleBiomes;
    }

    @Override
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
