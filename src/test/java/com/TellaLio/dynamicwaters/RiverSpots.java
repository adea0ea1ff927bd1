package com.TellaLio.dynamicwaters;

import com.TellaLio.dynamicwaters.river.RiverContext;
import com.TellaLio.dynamicwaters.river.RiverGraphEdge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import standin.world.CoastWorld;

// River spots in TestHost's world. Which edges a main-river region keeps depends on the order the regions were first
// built (prefetch threads included), so spots are looked up in the caches, never hard-coded; nearest to chunk (64, 0)
// first, whose watershed regions are cached already.
final class RiverSpots {
    private RiverSpots() {}

    // TestHost's first chunk sets the mod's global generator, as the game's first chunk does.
    static ChunkGenerator gen() {
        // Chunk (64, 0) covers blocks 1024..1039. main() sorts by distance from (1024, 0) for that
        // reason.
        TestHost.level().getChunk(64, 0);
        return HydrologyManager.getGlobalGenerator();
    }

    static RandomState rs() {
        gen();
        return HydrologyManager.getGlobalRandomState();
    }

    // A level of its own on TestHost's world, for tests that place starts or blocks before or after generating.
    static ServerLevel freshLevel(ChunkGenerator generator) {
        CoastWorld w = TestHost.WORLD;
        return new ServerLevel(TestHost.server(), Level.OVERWORLD, CoastWorld.REGISTRY_ACCESS, generator, w.randomState, w.seed);
    }

    static RiverContext nearest(double x, double z) {
        // The dummy accessor lets these lookups run without a level.
        return RiverNetwork.findNearest(x, z, gen(), HydrologyManager.getDummyAccessor(), rs());
    }

    static HydrologyManager.RiverCarving carving(int x, int z) {
        return HydrologyManager.calculateRiverCarving(x, z, TestHost.WORLD.heightAt(x, z), CoastWorld.SEA_LEVEL, gen(), HydrologyManager.getDummyAccessor(), rs());
    }

    // Points on the centre line of main rivers at least minWidth wide over ground from minY to maxY, away from
    // headwaters' tapered sources; y is the ground's.
    static List<BlockPos> main(int minWidth, int minY, int maxY) {
        List<BlockPos> found = new ArrayList<>();
        for (int rx = -1; rx <= 1; rx++) {
            for (int rz = -1; rz <= 1; rz++) {
                for (RiverGraphEdge e : RiverNetwork.getRegion(rx, rz, gen(), HydrologyManager.getDummyAccessor(), rs())) {
                    // Only source edges at least minWidth wide are used.
                    if (e.width < minWidth || !e.sourceEdge()) continue;
                    double[] s = e.fractal().segments;
                    // Starting at 4 and stopping 4 short skips the first two and last two x, z
                    // pairs.
                    for (int i = 4; i < s.length - 4; i += 2) {
                        int x = (int) Math.floor(s[i]), z = (int) Math.floor(s[i + 1]), y = TestHost.WORLD.heightAt(x, z);
                        // A point is kept only if the nearest-river lookup also puts it on the
                        // centre line (normDistSq under 0.01).
                        if (y >= minY && y <= maxY && nearest(x, z).normDistSq() < 0.01) found.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        if (found.isEmpty()) throw new AssertionError("no main river " + minWidth + " wide over ground " + minY + ".." + maxY);
        found.sort(Comparator.comparingDouble(p -> Math.hypot(p.getX() - 1024, p.getZ())));
        return found;
    }

    // Nodes of streams above sea level and away from main rivers, from the watershed regions around a point;
    // y is the stream's water level.
    static List<BlockPos> streams(BlockPos near) {
        List<BlockPos> found = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // >> 8 finds the point's 256-block watershed region. The search covers 5 x 5
                // regions around it.
                for (WatershedPath p : HydrologyManager.getMountainRegionPaths((near.getX() >> 8) + dx, (near.getZ() >> 8) + dz,
                        gen(), HydrologyManager.getDummyAccessor(), rs())) {
                    // Eight nodes are skipped at each end of a path.
                    for (int i = 8; i < p.validNodeCount - 8; i++) {
                        int x = (int) Math.floor(p.segmentsX[i]), z = (int) Math.floor(p.segmentsZ[i]);
                        // A node is kept only at water level 65 or more, width 2.5 or more, and
                        // with ground above the water.
                        if (p.segmentsY[i] < 65 || p.segmentWidths[i] < 2.5 || TestHost.WORLD.heightAt(x, z) <= p.segmentsY[i]) continue;
                        RiverContext r = nearest(x, z);
                        // A stream counts only beyond the main river's width plus 40 blocks: width
                        // 10 needs more than 50 blocks.
                        double far = r == null ? 0 : Math.sqrt(r.widthSq()) + 40;
                        if (r == null || r.distSq() > far * far) found.add(new BlockPos(x, p.segmentsY[i], z));
                    }
                }
            }
        }
        if (found.isEmpty()) throw new AssertionError("no stream near " + near);
        return found;
    }

    // Dry land on high ground, far from main rivers and from the cached streams; y is the ground's.
    static BlockPos dry() {
        // Scans x 1600..2560 and z -400..400 on a 40-block grid and returns the first match.
        for (int x = 1600; x < 2600; x += 40) {
            for (int z = -400; z <= 400; z += 40) {
                RiverContext r = nearest(x, z);
                if (TestHost.WORLD.heightAt(x, z) >= 80 && (r == null || r.distSq() > 200 * 200)
                        && HydrologyManager.evaluateWatershedContext(x, z, null, null, null, true).distance > 80) {
                    return new BlockPos(x, TestHost.WORLD.heightAt(x, z), z);
                }
            }
        }
        throw new AssertionError("no dry high ground");
    }
}
