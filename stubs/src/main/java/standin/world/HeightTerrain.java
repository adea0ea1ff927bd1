// Host-only helper (not a Minecraft class): the plain work the stand-in chunk generators share.
package standin.world;

import java.util.function.Function;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.carver.CanyonCarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.levelgen.carver.CaveCarverConfiguration;
import net.minecraft.world.level.levelgen.carver.WorldCarver;

public final class HeightTerrain {
    private static final CaveCarverConfiguration CAVES = new CaveCarverConfiguration(0.25f);
    private static final CanyonCarverConfiguration CANYONS = new CanyonCarverConfiguration(0.1f);

    private HeightTerrain() {
    }

    // The column's top solid y, kept inside the generator's height range.
    public static int top(ChunkGenerator generator, IntBinaryOperator height, int x, int z) {
        int min = generator.getMinY() + 1;
        int max = generator.getMinY() + generator.getGenDepth() - 2;
        return Math.max(min, Math.min(max, height.applyAsInt(x, z)));
    }

    // As a heightmap answers: the first free y above the floor, or above the water for the surface kinds.
    public static int baseHeight(ChunkGenerator generator, IntBinaryOperator height, int x, int z, Heightmap.Types type) {
        int floor = top(generator, height, x, z) + 1;
        return type.name().startsWith("OCEAN_FLOOR") ? floor : Math.max(floor, generator.getSeaLevel());
    }

    // Solid up to the height, fluid from there up to the sea's top block (sea level - 1), air above.
    public static void fill(ChunkGenerator generator, IntBinaryOperator height, ChunkAccess chunk, BlockState solid, BlockState fluid) {
        ChunkPos cp = chunk.getPos();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = Math.max(generator.getMinY(), chunk.getMinBuildHeight());
        for (int x = cp.getMinBlockX(); x <= cp.getMaxBlockX(); x++) {
            for (int z = cp.getMinBlockZ(); z <= cp.getMaxBlockZ(); z++) {
                int h = top(generator, height, x, z);
                for (int y = minY; y <= Math.max(h, generator.getSeaLevel() - 1); y++) {
                    chunk.setBlockState(pos.set(x, y, z), y <= h ? solid : fluid, false);
                }
            }
        }
    }

    // Turns the top stone of each column into grass and dirt on land, sand near and under shallow water, gravel deeper.
    public static void surface(ChunkAccess chunk, int seaLevel) {
        ChunkPos cp = chunk.getPos();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = cp.getMinBlockX() + lx;
                int z = cp.getMinBlockZ() + lz;
                boolean wet = false;
                int depth = -1;
                for (int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, lx, lz); y >= chunk.getMinBuildHeight() && depth < 3; y--) {
                    BlockState state = chunk.getBlockState(pos.set(x, y, z));
                    if (!state.isSolid()) {
                        if (depth >= 0) break;
                        wet = !state.isAir();
                        continue;
                    }
                    depth++;
                    if (state.is(Blocks.STONE)) {
                        BlockState put = wet && y < seaLevel - 8 ? Blocks.GRAVEL.defaultBlockState()
                                : wet || y < seaLevel + 2 ? Blocks.SAND.defaultBlockState()
                                : depth == 0 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.DIRT.defaultBlockState();
                        chunk.setBlockState(pos, put, false);
                    }
                }
            }
        }
    }

    // The air step runs a cave and a canyon carver on the chunk when its random picks them.
    public static void carve(ChunkGenerator generator, long seed, ChunkAccess chunk, GenerationStep.Carving step) {
        if (step != GenerationStep.Carving.AIR) {
            return;
        }
        ChunkPos cp = chunk.getPos();
        RandomSource random = new XoroshiroRandomSource(seed ^ cp.toLong() * 0x9E3779B97F4A7C15L);
        CarvingContext context = new CarvingContext(generator, chunk);
        CarvingMask mask = new CarvingMask(chunk.getHeight(), chunk.getMinBuildHeight());
        // This aquifer answers air at every point, whereas the game's noise aquifer can answer
        // water or lava.
        Aquifer aquifer = (point, substance) -> Blocks.AIR.defaultBlockState();
        Function<BlockPos, Holder<Biome>> biomes = p -> chunk.getNoiseBiome(p.getX() >> 2, p.getY() >> 2, p.getZ() >> 2);
        if (WorldCarver.CAVE.isStartChunk(CAVES, random)) {
            WorldCarver.CAVE.carve(context, CAVES, chunk, biomes, random, aquifer, cp, mask);
        }
        if (WorldCarver.CANYON.isStartChunk(CANYONS, random)) {
            WorldCarver.CANYON.carve(context, CANYONS, chunk, biomes, random, aquifer, cp, mask);
        }
    }
}
