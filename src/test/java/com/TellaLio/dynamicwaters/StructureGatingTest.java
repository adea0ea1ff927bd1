/*
 * Checks that structure starts built through Structure.generate come back as INVALID_START when
 * their chunk's middle sits on a main river or a stream, and that a start on dry high ground is
 * kept with its usual bounds. Spots come from RiverSpots' cache lookups, not fixed coordinates.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.Test;
import standin.world.CoastWorld;

// Job 9: the woven Structure.generate.
class StructureGatingTest {
    // A 9 x 9 start standing on the surface at the middle of the point's chunk.
    private static StructureStart start(BlockPos at) {
        ChunkGenerator gen = RiverSpots.gen();
        return new Structure(4, 10).generate(CoastWorld.REGISTRY_ACCESS, gen, gen.getBiomeSource(), RiverSpots.rs(), null, TestHost.SEED,
                new ChunkPos(at), 0, TestHost.level(), h -> true);
    }

    /**
     * Distance from p to its chunk's middle: masking with ~15 rounds down to the chunk's first
     * block, then 8 is added; for example x = 1030 gives 1024 + 8 - 1030 = 2.
     */
    private static double offMiddle(BlockPos p) {
        return Math.hypot((p.getX() & ~15) + 8 - p.getX(), (p.getZ() & ~15) + 8 - p.getZ());
    }

    @Test
    void startOnAMainRiverIsInvalidOneAwayStays() {
        // Only spots within 4 blocks of the chunk middle count, so the start that stands at the
        // middle lands in the river rather than on its bank.
        BlockPos river = RiverSpots.main(8, 64, 90).stream().filter(p -> offMiddle(p) < 4).findFirst().orElseThrow();
        assertSame(StructureStart.INVALID_START, start(river));
        BlockPos dry = RiverSpots.dry();
        StructureStart kept = start(dry);
        // A kept 9-wide start spans 4 blocks either side of the chunk middle, so its minX is the
        // middle minus 4.
        assertEquals((dry.getX() & ~15) + 8 - 4, kept.getBoundingBox().minX());
        assertEquals((dry.getZ() & ~15) + 8 - 4, kept.getBoundingBox().minZ());
    }

    @Test
    void startOnAStreamIsInvalid() {
        BlockPos stream = RiverSpots.streams(RiverSpots.main(8, 64, 90).get(0)).stream().filter(p -> offMiddle(p) < 3).findFirst().orElseThrow();
        assertSame(StructureStart.INVALID_START, start(stream));
    }
}
