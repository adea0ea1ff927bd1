// Stand-in for Moderner Beta's mod.bluestaggo.modernerbeta.level.chunk.ModernBetaChunkGenerator: plain host stand-in.
package mod.bluestaggo.modernerbeta.level.chunk;

import java.util.concurrent.CompletableFuture;
import java.util.function.IntBinaryOperator;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import standin.world.HeightTerrain;

// Moderner Beta's generator is a chunk generator of its own (not a noise-based one); the stand-in does the
// same plain work as the stand-in noise generator: stone and water from a height function, surface, carvers.
public class ModernBetaChunkGenerator extends ChunkGenerator {
    private final IntBinaryOperator height;
    private final int seaLevel;

    public ModernBetaChunkGenerator(BiomeSource biomeSource, IntBinaryOperator height, int seaLevel) {
        super(biomeSource);
        this.height = height;
        this.seaLevel = seaLevel;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        HeightTerrain.fill(this, height, chunk, Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState());
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        HeightTerrain.surface(chunk, seaLevel);
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager,
                             StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
        HeightTerrain.carve(this, seed, chunk, step);
    }

    @Override
    public int getSeaLevel() {
        return seaLevel;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return HeightTerrain.baseHeight(this, height, x, z, type);
    }
}
