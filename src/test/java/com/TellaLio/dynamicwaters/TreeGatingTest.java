/*
 * Checks that TreeFeature.place refuses a tree low in a main river's valley and by a stream, and
 * places it on dry high ground, one block outside the valley's top, and 15 above a stream's water.
 * Each test makes its own level from the shared generator, so the blocks set here leave the shared
 * level's terrain as it was.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import org.junit.jupiter.api.Test;

// Job 10: the woven TreeFeature.place, on a level of its own so the shared one keeps its terrain.
class TreeGatingTest {
    // Puts grass under the root, so the stand-in itself would grow the tree; true if it grew.
    private static boolean place(ServerLevel level, int x, int y, int z) {
        BlockPos root = new BlockPos(x, y, z);
        // Grass is set first, so a refusal can only come from the river and stream check, not from
        // missing soil; flag 3 updates neighbours and clients.
        level.setBlock(root.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        boolean placed = new TreeFeature().place(new FeaturePlaceContext<>(level, RiverSpots.gen(), RandomSource.create(1), root,
                new TreeConfiguration(Blocks.DIRT.defaultBlockState(), Blocks.SAND.defaultBlockState(), 5)));
        // The trunk block here is dirt, so a dirt root must match the result: a refused tree may
        // leave nothing behind.
        assertTrue(placed == level.getBlockState(root).is(Blocks.DIRT));
        return placed;
    }

    @Test
    void refusedLowInARiverValleyPlacedOnAHilltop() {
        ServerLevel level = RiverSpots.freshLevel(TestHost.WORLD.generator);
        BlockPos river = RiverSpots.main(8, 64, 90).get(0);
        assertFalse(place(level, river.getX(), 70, river.getZ()));
        BlockPos top = RiverSpots.dry();
        assertTrue(place(level, top.getX(), top.getY() + 1, top.getZ()));
    }

    @Test
    void valleyEndsFifteenAboveSeaLevelAndStreamsRefuseToo() {
        ServerLevel level = RiverSpots.freshLevel(TestHost.WORLD.generator);
        BlockPos river = RiverSpots.main(8, 64, 90).get(0);
        // Height 77 is still inside this river's valley; the next assertion shows 78, one block
        // over, is already outside it.
        assertFalse(place(level, river.getX(), 77, river.getZ()));
        assertTrue(place(level, river.getX() + 1, 78, river.getZ()));
        BlockPos stream = RiverSpots.streams(river).get(0);
        assertFalse(place(level, stream.getX(), stream.getY() + 1, stream.getZ()));
        // The same stream column 15 blocks above its water is no longer refused.
        assertTrue(place(level, stream.getX(), stream.getY() + 15, stream.getZ()));
    }
}
