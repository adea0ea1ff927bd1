/*
 * Builds the mountain stream paths of watershed region (5, 3) and checks their shape. Each stream
 * must start at a main river, another stream or water, and never descend from node to node. Some
 * streams must start on main rivers and some on other streams. In region (4, 3), a stream that
 * branches off a main-river stream gets at most 4 sub-branches. The stream count must also grow
 * from the LOW to the ULTRA density and drop to none when watersheds are off. Results depend on
 * build order and settings, so caches are cleared before each build.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.TellaLio.dynamicwaters.river.RiverGraphEdge;

import standin.world.CoastWorld;

// Job 3: mountain streams. Streams tap only main rivers of width >= 10 within ~500 blocks, so the watershed
// region (5, 3) beside the coast's wide rivers is used.
class MountainStreamsTest {
    private static final CoastWorld W = TestHost.WORLD;
    private static final int RX = 5, RZ = 3;

    // Main rivers depend on build order: start from fresh caches with the home region built first.
    @BeforeAll
    static void freshCaches() {
        TestHost.server();
        // Setting SEED + 1 first makes the following setSeed(SEED) a real change of seed, even
        // when SEED was already set.
        HydrologyManager.setSeed(TestHost.SEED + 1);
        HydrologyManager.setSeed(TestHost.SEED);
        RiverNetwork.getRegion(0, 0, W.generator, TestHost.level(), W.randomState);
    }

    private static List<WatershedPath> streams() {
        return HydrologyManager.getMountainRegionPaths(RX, RZ, W.generator, TestHost.level(), W.randomState);
    }

    @Test
    void streamsStartAtADrainClimbAndBranch() {
        HydrologyManager.clearCaches();
        List<WatershedPath> paths = streams();
        // The second call must return equal paths, which holds if the region's list is kept rather
        // than built again.
        assertEquals(paths, streams(), "cached per region: the same paths, not regenerated");
        List<RiverGraphEdge> mains = new ArrayList<>();
        // Main rivers of the 3 x 3 river regions around (0, 0) are gathered, so a stream start on
        // any of them counts.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) mains.addAll(RiverNetwork.getRegion(x, z, W.generator, TestHost.level(), W.randomState));
        }
        int fromMain = 0, branches = 0;
        for (WatershedPath p : paths) {
            double x = p.segmentsX[0], z = p.segmentsZ[0];
            // A squared distance below 1e-6 means the start lies within 0.001 blocks of the main
            // river's fractal line.
            boolean onMain = mains.stream().anyMatch(e -> e.fractal().distanceSq(x, z) < 1e-6);
            // o != p leaves out the stream itself, whose own start would lie at distance 0 from
            // its first node.
            boolean onStream = paths.stream().anyMatch(o -> o != p && o.getClosestNodeData(x, z).distance < 1e-6);
            assertTrue(onMain || onStream || HydrologyManager.isWaterBiomeAt(W.generator, (int) x, (int) z, W.randomState),
                    "a stream starts at a main river, another stream or water");
            // Node heights must be non-decreasing from the start: equal neighbours pass, a drop
            // fails.
            for (int i = 1; i < p.nodeCount; i++) assertTrue(p.segmentsY[i] >= p.segmentsY[i - 1], "streams climb");
            if (onMain) fromMain++;
            if (onStream) branches++;
        }
        assertTrue(fromMain > 0 && branches > 0, fromMain + " from main rivers, " + branches + " branches");
        // A branch of a stream from a main river gets at most 4 sub-branches; region (4, 3) beside has such branches.
        HydrologyManager.clearCaches();
        List<WatershedPath> beside = HydrologyManager.getMountainRegionPaths(RX - 1, RZ, W.generator, TestHost.level(), W.randomState);
        for (WatershedPath b : beside) {
            // Only a stream b that starts on a stream t which itself starts on a main river is
            // checked; every other path is skipped.
            if (beside.stream().noneMatch(t -> startsOn(b, t) && mains.stream().anyMatch(e -> e.fractal().distanceSq(t.segmentsX[0], t.segmentsZ[0]) < 1e-6))) continue;
            long subs = beside.stream().filter(s -> startsOn(s, b)).count();
            assertTrue(subs <= 4, subs + " sub-branches");
        }
        // At least one stream must end higher than it starts, so a set of flat streams fails.
        assertTrue(paths.stream().anyMatch(p -> p.segmentsY[p.nodeCount - 1] > p.segmentsY[0]), "a stream rises");
    }

    /**
     * True when the branch's first node lies within 1e-6 of one of the stem's nodes and the two
     * are different paths.
     */
    private static boolean startsOn(WatershedPath branch, WatershedPath stem) {
        return branch != stem && stem.getClosestNodeData(branch.segmentsX[0], branch.segmentsZ[0]).distance < 1e-6;
    }

    @Test
    void streamCountsFollowTheDensityAndTheSwitch() {
        // Both settings are saved so the finally block can restore them and clear caches, leaving
        // later tests no paths built under LOW, ULTRA or disabled watersheds.
        Config.DensityLevel density = Config.MOUNTAIN_RIVER_DENSITY.get();
        boolean enabled = Config.ENABLE_watersheds.get();
        try {
            Config.MOUNTAIN_RIVER_DENSITY.set(Config.DensityLevel.LOW);
            HydrologyManager.clearCaches();
            int low = streams().size();
            Config.MOUNTAIN_RIVER_DENSITY.set(Config.DensityLevel.ULTRA);
            HydrologyManager.clearCaches();
            int ultra = streams().size();
            assertTrue(ultra > low, "LOW " + low + ", ULTRA " + ultra);
            Config.ENABLE_watersheds.set(false);
            HydrologyManager.clearCaches();
            // With watersheds disabled the region yields an empty list, not merely fewer streams.
            assertEquals(List.of(), streams());
        } finally {
            Config.MOUNTAIN_RIVER_DENSITY.set(density);
            Config.ENABLE_watersheds.set(enabled);
            HydrologyManager.clearCaches();
        }
    }
}
