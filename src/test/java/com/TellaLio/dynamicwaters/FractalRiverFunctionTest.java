/*
 * Decodes the fractal_river density function from worldgen JSON with a constant input of 1.0. It
 * then samples that function at a point on one river and at a point off any river. Above the
 * riverbed it must return -1.0 (air), while below the bed and away from rivers it passes the input
 * through unchanged. The function reads the generator held globally by HydrologyManager, so the
 * test installs the world's generator and random state for the samples and puts the previous pair
 * back afterwards.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.TellaLio.dynamicwaters.river.RiverContext;
import com.TellaLio.dynamicwaters.river.RiverGraphEdge;
import com.google.gson.JsonParser;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunction.SinglePointContext;
import net.minecraft.world.level.levelgen.RandomState;
import standin.world.CoastWorld;

// Job 24: the fractal_river density function decoded from worldgen data.
class FractalRiverFunctionTest {
    @Test
    void fractalRiverCarvesItsInputOnARiverOnly() {
        CoastWorld w = TestHost.WORLD;
        TestHost.server();
        HydrologyManager.setSeed(TestHost.SEED);
        DensityFunction f = DensityFunction.HOLDER_HELPER_CODEC.decode(
                JsonParser.parseString("{\"type\": \"dynamicwaters:fractal_river\", \"input\": 1.0}"));
        // Takes the first edge of region (0, 0) whose drain lies east of x 1100; orElseThrow fails
        // the test if the region has no such edge.
        RiverGraphEdge river = RiverNetwork.getRegion(0, 0, w.generator, HydrologyManager.getDummyAccessor(), w.randomState).stream()
                .filter(e -> e.drain().x() > 1100).findFirst().orElseThrow();
        double[] s = river.fractal().segments;
        int x = (int) Math.round(s[s.length / 2 - 1]), z = (int) Math.round(s[s.length / 2]);
        // the generator the function reads is the one fillFromNoise captures
        ChunkGenerator gen = HydrologyManager.getGlobalGenerator();
        // The current global pair is saved first so the finally block can restore it for other
        // tests sharing the same HydrologyManager state.
        RandomState rs = HydrologyManager.getGlobalRandomState();
        HydrologyManager.setGlobalGenerator(w.generator, w.randomState);
        try {
            assertEquals(-1.0, f.compute(new SinglePointContext(x, 100, z)), "air above the river's floor");
            assertEquals(1.0, f.compute(new SinglePointContext(x, 30, z)), "the ground below it kept");
            RiverContext far = RiverNetwork.findNearest(1100, 300, w.generator, HydrologyManager.getDummyAccessor(), w.randomState);
            // The far sample is only meaningful if no river reaches (1100, 300): either none is
            // found or its normalised squared distance is at least 1, so the 1.0 below shows
            // pass-through rather than a carve.
            assertTrue(far == null || far.normDistSq() >= 1.0, "no river at the far point");
            assertEquals(1.0, f.compute(new SinglePointContext(1100, 100, 300)));
        } finally {
            HydrologyManager.setGlobalGenerator(gen, rs);
        }
    }
}
