/*
 * Checks two hooks on the shared test server. Posting the potential-spawns event for water
 * creatures at flowing river water must replace the plains creature list with the river biome's
 * water-creature list, while an inland pond and the dry ground beside it must get the plains list
 * back unchanged. Loading a single nether chunk must, by itself, get watershed regions in a 3x3
 * around the chunk and main-river regions in a 5x5 cached. That second check polls, because the
 * cache fills while the test thread waits.
 */
package com.TellaLio.dynamicwaters.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;
import com.TellaLio.dynamicwaters.TestHost;
import com.TellaLio.dynamicwaters.river.RiverGraphEdge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import standin.world.CoastWorld;

// Job 21: river water spawns the river biome's mobs; a loaded chunk queues its regions.
class SpawningEventsTest {
    /**
     * Every event is posted with this plains list, so a reply equal to it means the hook left the
     * list alone, and any other reply means the hook swapped it.
     */
    private static final WeightedRandomList<MobSpawnSettings.SpawnerData> PIGS =
            CoastWorld.biome(Biomes.PLAINS).value().getMobSettings().getMobs(MobCategory.CREATURE);

    @Test
    void flowingRiverWaterGetsTheRiverListWhileStillWaterAndLandKeepTheirs() {
        ServerLevel level = TestHost.level();
        List<MobSpawnSettings.SpawnerData> squid = CoastWorld.biome(Biomes.RIVER).value().getMobSettings().getMobs(MobCategory.WATER_CREATURE).unwrap();
        assertEquals(squid, spawns(level, flowingRiverWater(level)));

        // A pond inland, far from any river, and dry ground beside it.
        BlockPos pond = new BlockPos(2944, level.getHeight(Heightmap.Types.WORLD_SURFACE, 2944, 128), 128);
        BlockPos land = new BlockPos(2948, level.getHeight(Heightmap.Types.WORLD_SURFACE, 2948, 128), 128);
        // The placed source is removed in the finally block so the extra water does not carry over
        // into other tests that share this level.
        level.setBlock(pond, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        try {
            assertEquals(PIGS.unwrap(), spawns(level, pond));
            assertEquals(PIGS.unwrap(), spawns(level, land));
        } finally {
            level.setBlock(pond, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Test
    void aLoadedChunkQueuesItsRiverAndWatershedRegions() throws InterruptedException {
        // Outside the overworld the generator carves nothing, so only the chunk-load listener asks for watersheds.
        ServerLevel nether = new ServerLevel(TestHost.server(), Level.NETHER, CoastWorld.REGISTRY_ACCESS, TestHost.WORLD.generator, TestHost.WORLD.randomState, TestHost.WORLD.seed);
        // Puts the hydrology code on the shared test seed before the chunk load asks for regions.
        HydrologyManager.setSeed(TestHost.SEED);
        int x = 40008, z = 40008;
        nether.getChunk(x >> 4, z >> 4);
        // Allows up to 60 seconds; the loop stops as soon as every region is present, and the
        // assert that follows fails if the time ran out first.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!queued(x, z) && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertTrue(queued(x, z));
    }

    /**
     * Watershed regions are 256 blocks wide and main-river regions 2048. For x = z = 40008,
     * floorDiv gives watershed region 156 and river region 19, so watershed regions 155..157 and
     * river regions 17..21 on each axis must all be cached.
     */
    private static boolean queued(int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // A null cache entry means this region has not been queued and built yet, so the
                // whole check answers false.
                if (HydrologyManager.WATERSHED_REGION_CACHE.get(HydrologyManager.getRegionKey(Math.floorDiv(x, 256) + dx, Math.floorDiv(z, 256) + dz)) == null) return false;
            }
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (RiverNetwork.getRegionIfCached(Math.floorDiv(x, 2048) + dx, Math.floorDiv(z, 2048) + dz) == null) return false;
            }
        }
        return true;
    }

    // The natural spawner's question for water creatures, asked with a land biome's list.
    private static List<MobSpawnSettings.SpawnerData> spawns(ServerLevel level, BlockPos pos) {
        // The hook may replace the list on the event, so the list is read back from the event
        // after posting, not taken from PIGS.
        LevelEvent.PotentialSpawns event = new LevelEvent.PotentialSpawns(level, MobCategory.WATER_CREATURE, pos, PIGS);
        NeoForge.EVENT_BUS.post(event);
        return event.getSpawnerDataList();
    }

    // The middle of a wide main river inland of the coast, at the water's surface.
    private static BlockPos flowingRiverWater(ServerLevel level) {
        // Region (0, 0) spans blocks 0..2047; the filter keeps edges at least 12 wide whose middle
        // lies at x 1100..1900, inland of the shore near 1024.
        HydrologyManager.setSeed(TestHost.SEED);
        for (RiverGraphEdge e : RiverNetwork.getRegion(0, 0, level.getChunkSource().getGenerator(), level, level.getChunkSource().randomState())) {
            double[] s = e.fractal().segments;
            // segments holds x,z pairs, so s.length / 4 * 2 is an even index near the middle: 10
            // values (5 points) give 10 / 4 * 2 = 4, the third point.
            int mid = s.length / 4 * 2;
            if (e.width < 12 || s[mid] < 1100 || s[mid] > 1900) continue;
            BlockPos pos = BlockPos.containing(s[mid], 62, s[mid + 1]);
            // Loads the chunk so the fluid state checked next comes from generated terrain.
            level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            // Carved points can lie just off the water or in still water, so such an edge is
            // skipped and the next one tried.
            if (level.getFluidState(pos).is(FluidTags.WATER) && !HydrologyManager.getRiverFlow(pos.getX(), 62, pos.getZ(), level).equals(Vec3.ZERO)) return pos;
        }
        throw new AssertionError("no flowing river water near the coast");
    }
}
