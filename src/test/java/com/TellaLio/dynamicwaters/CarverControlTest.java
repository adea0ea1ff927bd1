/*
 * Checks the carver hooks on stone-filled ProtoChunks built for each test: a canyon carve must
 * return false and leave every stone block standing, while single cave carves must fail on river
 * spots and succeed on dry land. The nested Cave subclass carves one block at a time, so each
 * assertion pins one position. The second test uses those single carves to find the exact heights
 * where river protection starts and stops, at a river spot more than 100 blocks from the nearest
 * stream.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.carver.CanyonCarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.levelgen.carver.CaveCarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CaveWorldCarver;
import net.minecraft.world.level.levelgen.carver.WorldCarver;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.junit.jupiter.api.Test;

// Job 8: the woven CanyonWorldCarver.carve and WorldCarver.carveBlock, on stone chunks of our own.
class CarverControlTest {
    // Reaches the protected carveBlock, which the mixin weaves into WorldCarver.
    private static final class Cave extends CaveWorldCarver {
        // Carves one stone block at the spot; true if it became air.
        boolean carve(int x, int y, int z) {
            // Only the one layer at y is stone, so any air there afterwards can only come from
            // this carve.
            ChunkAccess chunk = stone(new BlockPos(x, y, z), y, y);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos().set(x, y, z);
            boolean carved = carveBlock(new CarvingContext(RiverSpots.gen(), chunk), new CaveCarverConfiguration(1f), chunk, p -> null,
                    new CarvingMask(chunk.getHeight(), chunk.getMinBuildHeight()), pos, new BlockPos.MutableBlockPos(),
                    (p, d) -> Blocks.AIR.defaultBlockState(), new MutableBoolean());
            // The reported result has to agree with the chunk, so a call that returns true without
            // writing air fails here.
            assertEquals(carved, chunk.getBlockState(pos).isAir());
            return carved;
        }
    }

    /**
     * Every one of the 16 by 16 columns is filled from minY to maxY inclusive, at chunk-relative
     * offsets.
     */
    private static ProtoChunk stone(BlockPos at, int minY, int maxY) {
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(at), TestHost.level());
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minY; y <= maxY; y++) {
                    chunk.setBlockState(new BlockPos(chunk.getPos().getMinBlockX() + x, y, chunk.getPos().getMinBlockZ() + z), Blocks.STONE.defaultBlockState(), false);
                }
            }
        }
        return chunk;
    }

    @Test
    void canyonsNeverCarveAndCavesSkipRiverBlocks() {
        BlockPos dry = RiverSpots.dry();
        ProtoChunk chunk = stone(dry, -60, 40);
        assertFalse(WorldCarver.CANYON.carve(new CarvingContext(RiverSpots.gen(), chunk), new CanyonCarverConfiguration(1f), chunk, p -> null,
                RandomSource.create(1), (p, d) -> Blocks.AIR.defaultBlockState(), chunk.getPos(), new CarvingMask(chunk.getHeight(), chunk.getMinBuildHeight())));
        // 101 layers cover y -60 to 40 inclusive; i = 300 gives x offset 12, z offset 2 and y -59.
        for (int i = 0; i < 16 * 16 * 101; i++) {
            BlockPos p = new BlockPos(chunk.getPos().getMinBlockX() + (i & 15), -60 + i / 256, chunk.getPos().getMinBlockZ() + (i >> 4 & 15));
            assertTrue(chunk.getBlockState(p).is(Blocks.STONE), p.toString());
        }
        // The same height, 60, is carved at a river spot and at a dry spot, so only the position
        // differs.
        BlockPos river = RiverSpots.main(8, 64, 90).get(0);
        assertFalse(new Cave().carve(river.getX(), 60, river.getZ()));
        assertTrue(new Cave().carve(dry.getX(), 60, dry.getZ()));
    }

    @Test
    void riverBlocksSpanTenBelowToSixtyFiveAboveTheWater() {
        // Away from streams, whose own span would cover the river's edges.
        BlockPos river = RiverSpots.main(8, 64, 90).stream()
                .filter(p -> HydrologyManager.evaluateWatershedContext(p.getX(), p.getZ(), null, null, null, true).distance > 100).findFirst().orElseThrow();
        Cave cave = new Cave();
        // Per these four checks, blocks from y 52 to 127 inclusive are protected; 51 and 128 are
        // the first heights that carve again.
        assertFalse(cave.carve(river.getX(), 52, river.getZ()));
        assertTrue(cave.carve(river.getX(), 51, river.getZ()));
        assertFalse(cave.carve(river.getX(), 127, river.getZ()));
        assertTrue(cave.carve(river.getX(), 128, river.getZ()));
    }
}
