/*
 * Samples the world's MultiNoiseBiomeSource, whose getNoiseBiome is woven, at points on and off a
 * main river found by RiverSpots. Each result is compared with the biome the world's own data
 * gives at the middle of the same 4-block cell. Three checks follow: the river biome appears at
 * the river centre and the original biome elsewhere; a separately built source returns its own
 * registered river holder; and the river biome covers cells nearer the river than a normalised
 * squared distance of 0.2, up to y 79.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import org.junit.jupiter.api.Test;
import standin.world.CoastWorld;

// Job 6: the woven MultiNoiseBiomeSource.getNoiseBiome.
class RiverBiomeTest {
    private static Holder<Biome> biome(int x, int y, int z) {
        RiverSpots.gen();
        // Block coordinates shift right by 2 to cell coordinates, so x 1103 becomes cell 275 and y
        // 60 becomes cell 15.
        return TestHost.WORLD.biomeSource.getNoiseBiome(x >> 2, y >> 2, z >> 2, TestHost.WORLD.randomState.sampler());
    }

    // What the world's own source answers for the cell holding the block.
    private static Holder<Biome> original(int x, int z) {
        // (x >> 2 << 2) + 2 is the middle of the cell: x 1103 gives 1102, and x -5 gives -8 + 2 =
        // -6.
        return CoastWorld.biome(TestHost.WORLD.biomeAt((x >> 2 << 2) + 2, (z >> 2 << 2) + 2));
    }

    @Test
    void riverBiomeAtAMainRiversCentreOriginalElsewhere() {
        BlockPos river = RiverSpots.main(8, 64, 90).get(0);
        assertTrue(biome(river.getX(), 60, river.getZ()).is(Biomes.RIVER));
        BlockPos dry = RiverSpots.dry();
        assertEquals(original(dry.getX(), dry.getZ()), biome(dry.getX(), 60, dry.getZ()));
    }

    // Another dimension or a later world has biomes of its own: its rivers get its own river biome.
    @Test
    void aSecondSourceGetsItsOwnRiverBiome() {
        BlockPos river = RiverSpots.main(8, 64, 90).get(0);
        assertTrue(biome(river.getX(), 60, river.getZ()).is(Biomes.RIVER));
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        Holder<Biome> plains = biomes.register(Biomes.PLAINS, new Biome(new MobSpawnSettings.Builder().build()));
        Holder<Biome> ownRiver = biomes.register(Biomes.RIVER, new Biome(new MobSpawnSettings.Builder().build()));
        // This source's own climate lookup answers plains everywhere, so a river result can only
        // come from the woven method, and assertSame shows it took the river holder from this
        // source's list.
        MultiNoiseBiomeSource other = new MultiNoiseBiomeSource(List.of(plains, ownRiver), (qx, qy, qz, sampler) -> plains);
        assertSame(ownRiver, other.getNoiseBiome(river.getX() >> 2, 60 >> 2, river.getZ() >> 2, TestHost.WORLD.randomState.sampler()));
    }

    @Test
    void riverBiomeReachesHalfTheWidthAndCellsUpTo80() {
        BlockPos river = RiverSpots.main(8, 64, 90).get(0);
        int inside = 0, outside = 0;
        // Steps of 4 put each sample in a different cell, covering 21 x 21 cells around the river
        // point.
        for (int x = river.getX() - 40; x <= river.getX() + 40; x += 4) {
            for (int z = river.getZ() - 40; z <= river.getZ() + 40; z += 4) {
                double nd = RiverSpots.nearest((x >> 2 << 2) + 2, (z >> 2 << 2) + 2).normDistSq();
                // Cells with a normalised squared distance between 0.2 and 0.3 get no assertion,
                // leaving a margin at the edge.
                if (nd < 0.2) {
                    assertTrue(biome(x, 60, z).is(Biomes.RIVER), x + "," + z);
                    inside++;
                } else if (nd > 0.3) {
                    assertEquals(original(x, z), biome(x, 60, z), x + "," + z);
                    outside++;
                }
            }
        }
        // Both sides must have been sampled, so an empty grid cannot pass.
        assertTrue(inside > 0 && outside > 0);
        // Cells are sampled at their middle: y 76..79 is at 78, y 80..83 at 82, above the river cells.
        assertTrue(biome(river.getX(), 79, river.getZ()).is(Biomes.RIVER));
        assertEquals(original(river.getX(), river.getZ()), biome(river.getX(), 80, river.getZ()));
    }
}
