/*
 * Generates chunks in a fresh level with either the noise generator or a second generator and
 * checks the carved rivers. On a main river and on a stream, the bed must sit more than 2 blocks
 * below the terrain, with water up to the carving's water level, air above it and seagrass nearby.
 * Further checks cover a structure piece, whose columns must stay at terrain height (noise
 * generator only), deep ocean columns, which must stay uncarved, and a nether level, which is not
 * carved with either generator.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.Test;
import standin.world.CoastWorld;

// Jobs 4 and 5: the woven buildSurface and applyCarvers of the noise generator and of Moderner Beta's generator.
class RiverCarvingTest {
    @Test
    void noiseGeneratorCarvesRivers() {
        // The noise generator keeps structure pieces and grows seagrass again on streams after its carvers.
        carvesRiversLeavingOceanAlone(TestHost.WORLD.generator, true);
    }

    @Test
    void modernBetaGeneratorCarvesRivers() {
        // Moderner Beta's handlers grow seagrass on beds below sea level and don't look at structures.
        carvesRiversLeavingOceanAlone(TestHost.WORLD.modernBetaGenerator(), false);
    }

    private static void carvesRiversLeavingOceanAlone(ChunkGenerator generator, boolean noiseGenerator) {
        List<BlockPos> river = RiverSpots.main(8, 66, 90);
        BlockPos main = river.get(0);
        // A Manhattan distance over 48 means one axis differs by more than 24 blocks, more than a
        // chunk's 16, so the structure's chunk is never the main point's chunk.
        BlockPos built = river.stream().filter(p -> Math.abs(p.getX() - main.getX()) + Math.abs(p.getZ() - main.getZ()) > 48).findFirst().orElseThrow();
        BlockPos stream = RiverSpots.streams(main).get(0);
        // A level of its own: the structure start must be in place before its chunk generates.
        ServerLevel level = RiverSpots.freshLevel(generator);
        // The box spans the 3 x 3 columns around the river point, from one block below it to 8
        // above.
        BoundingBox box = new BoundingBox(built.getX() - 1, built.getY() - 1, built.getZ() - 1, built.getX() + 1, built.getY() + 8, built.getZ() + 1);
        Structure structure = new Structure(1, 8);
        level.structureManager().setStartForStructure(structure, new StructureStart(structure, new ChunkPos(built), 0, List.of(new StructurePiece(box))));

        for (BlockPos p : List.of(main, stream)) {
            HydrologyManager.RiverCarving c = RiverSpots.carving(p.getX(), p.getZ());
            int floor = floor(level, p.getX(), p.getZ());
            assertTrue(floor < TestHost.WORLD.heightAt(p.getX(), p.getZ()) - 2, "bed lowered at " + p);
            // Every block from just above the bed up to waterLevel must hold fluid, and the block
            // at waterLevel + 1 must be air, which pins the surface at waterLevel exactly.
            for (int y = floor + 1; y <= c.waterLevel; y++) {
                assertFalse(level.getFluidState(new BlockPos(p.getX(), y, p.getZ())).isEmpty(), "water at " + y + " over " + p);
            }
            assertTrue(level.getBlockState(new BlockPos(p.getX(), c.waterLevel + 1, p.getZ())).isAir(), "water level at " + p);
            // Identity comparison picks the one point checked for seagrass: the stream for the
            // noise generator, the main river for the other.
            if (p == (noiseGenerator ? stream : main)) assertTrue(seagrass(level, p) > 0, "seagrass near " + p);
        }
        // noiseGenerator is part of the loop condition, so the structure columns are checked only
        // for the noise generator.
        for (int x = box.minX(); noiseGenerator && x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                assertEquals(TestHost.WORLD.heightAt(x, z), floor(level, x, z), "structure column " + x + "," + z);
                assertTrue(level.getBlockState(new BlockPos(x, TestHost.WORLD.heightAt(x, z) + 1, z)).isAir());
            }
        }

        // Deep ocean columns (more than 15 below sea level) stay, also in chunks that rivers from ocean drains cross.
        int kept = 0;
        // At most 8 ocean river points are tried, stopping at the first chunk that yields a kept
        // column.
        for (BlockPos ocean : RiverSpots.main(1, 0, 47).stream().limit(8).toList()) {
            LevelChunk chunk = level.getChunk(ocean.getX() >> 4, ocean.getZ() >> 4);
            for (int i = 0; i < 256; i++) {
                // Each of the chunk's 256 columns is visited: i 37 gives x 5 and z 2.
                int x = i & 15, z = i >> 4, wx = chunk.getPos().getMinBlockX() + x, wz = chunk.getPos().getMinBlockZ() + z, h = TestHost.WORLD.heightAt(wx, wz);
                // Only columns whose terrain lies more than 15 below sea level and whose biome,
                // sampled at the terrain height's cell, is ocean must keep their floor.
                if (h < CoastWorld.SEA_LEVEL - 15 && HydrologyManager.isOceanBiome(chunk.getNoiseBiome(x >> 2, h >> 2, z >> 2))) {
                    assertEquals(h, floor(level, wx, wz), "ocean column " + wx + "," + wz);
                    kept++;
                }
            }
            if (kept > 0) break;
        }
        assertTrue(kept > 0, "no ocean column a river reaches");
    }

    @Test
    void otherDimensionsAreNotCarved() {
        BlockPos main = RiverSpots.main(8, 66, 90).get(0);
        CoastWorld w = TestHost.WORLD;
        for (ChunkGenerator generator : List.of(w.generator, w.modernBetaGenerator())) {
            // The nether level reuses the overworld generators, so an uncarved floor shows carving
            // depends on the dimension, not on the generator.
            ServerLevel nether = new ServerLevel(TestHost.server(), Level.NETHER, CoastWorld.REGISTRY_ACCESS, generator, w.randomState, w.seed);
            assertEquals(w.heightAt(main.getX(), main.getZ()), floor(nether, main.getX(), main.getZ()));
        }
    }

    // The top solid block below the sea's and streams' surfaces.
    private static int floor(ServerLevel level, int x, int z) {
        // Starts at y 120 and steps down past water, air and seagrass, which are not solid, to the
        // first solid block.
        int y = 120;
        while (!level.getBlockState(new BlockPos(x, y, z)).isSolid()) y--;
        return y;
    }

    // Seagrass grows on a share of the bed's columns: counted over the 3 x 3 chunks around the point.
    private static int seagrass(ServerLevel level, BlockPos p) {
        int n = 0;
        // x & ~15 rounds down to the chunk's first block: x 1107 gives 1104, so x runs 1088 to
        // 1135, three chunks wide, with y scanned from 40 to 99.
        for (int x = (p.getX() & ~15) - 16; x < (p.getX() & ~15) + 32; x++) {
            for (int z = (p.getZ() & ~15) - 16; z < (p.getZ() & ~15) + 32; z++) {
                for (int y = 40; y < 100; y++) {
                    BlockState s = level.getBlockState(new BlockPos(x, y, z));
                    if (s.is(Blocks.SEAGRASS) || s.is(Blocks.TALL_SEAGRASS)) n++;
                }
            }
        }
        return n;
    }
}
