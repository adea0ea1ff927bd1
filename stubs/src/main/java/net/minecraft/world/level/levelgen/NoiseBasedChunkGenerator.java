// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator: plain host stand-in.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.CompletableFuture;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

import standin.world.HeightTerrain;

// Stand-in: the terrain is a height function (x, z) -> top solid y given by whoever creates the generator,
// not the density functions of the settings' noise router.
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;
    private final IntBinaryOperator height;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings, IntBinaryOperator height) {
        super(biomeSource);
        this.settings = settings;
        this.height = height;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        HeightTerrain.fill(this, height, chunk, settings.value().defaultBlock(), settings.value().defaultFluid());
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        HeightTerrain.surface(chunk, getSeaLevel());
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager,
                             StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
        HeightTerrain.carve(this, seed, chunk, step);
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    @Override
    public int getMinY() {
        // Fixed here. The game reads the minimum y and the depth from the settings' noise
        // settings, so a nether or custom setting here still gets -64 and 384.
        return -64;
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // The level and the random state are ignored here. Only the height function answers.
        return HeightTerrain.baseHeight(this, height, x, z, type);
    }
}
