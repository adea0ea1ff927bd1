/*
 * Builds a NoiseRouter from ramps whose value is blockX / 1000 and passes it through
 * NoiseGeneratorSettings so that the woven noiseRouter is applied. The tests sample the resulting
 * ridges, initial density and final density at chosen x. The asserted values show that x from -150
 * to 100 comes out as plus or minus 0.1, while x 150 and plus or minus 400 keep their raw values.
 * Flattening reaches the ridges held inside the other densities as well.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import org.junit.jupiter.api.Test;

// Job 7: the woven NoiseGeneratorSettings.noiseRouter.
class RidgeFlatteningTest {
    // Reads x / 1000, so the block x names the raw value.
    private record Ramp() implements DensityFunction.SimpleFunction {
        @Override
        public double compute(DensityFunction.FunctionContext context) {
            // An unflattened sample therefore equals x / 1000: x 400 gives 0.4 and x -150 gives
            // -0.15.
            return context.blockX() / 1000.0;
        }

        @Override
        public double minValue() {
            // The declared range -1..1 covers every sample taken, since the tests use x between
            // -400 and 400.
            return -1.0;
        }

        @Override
        public double maxValue() {
            return 1.0;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return null;
        }
    }

    // Ridges, folded ridges (1 * ramp, built of other functions as the game's are) as the initial density,
    // and continents * ridges as the final density; the others are registered ramps.
    private static NoiseRouter router() {
        // A registry of its own lets each holder carry an id in the default namespace, such as
        // minecraft:overworld/ridges.
        MappedRegistry<DensityFunction> functions = new MappedRegistry<>(Registries.DENSITY_FUNCTION);
        DensityFunction ridges = holder(functions, "overworld/ridges", new Ramp());
        DensityFunction zero = DensityFunctions.constant(0.0);
        DensityFunction folded = holder(functions, "overworld/ridges_folded", DensityFunctions.mul(DensityFunctions.constant(1.0), new Ramp()));
        // The continents slot gets the constant zero; the continents ramp appears only inside the
        // final density product. Ridges fills the ridges slot and the folded ramp fills the
        // initial density slot.
        NoiseRouter raw = new NoiseRouter(zero, zero, zero, zero, zero, zero, zero, zero, zero, ridges, folded,
                DensityFunctions.mul(holder(functions, "overworld/continents", new Ramp()), ridges), zero, zero, zero);
        // The router is read back through noiseRouter(), the woven accessor under test, not taken
        // from raw.
        return new NoiseGeneratorSettings(Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(), raw, 63).noiseRouter();
    }

    private static DensityFunction holder(MappedRegistry<DensityFunction> functions, String path, DensityFunction value) {
        // HolderHolder wraps a registered holder, so the function reaches its ramp through a named
        // reference as game data does.
        return new DensityFunctions.HolderHolder(Registry.registerForHolder(functions, ResourceLocation.withDefaultNamespace(path), value));
    }

    private static double at(DensityFunction f, int x) {
        // y and z stay 0, so only x moves the ramp.
        return f.compute(new DensityFunction.SinglePointContext(x, 0, 0));
    }

    @Test
    void ridgesFlattenedInsideTheJunctionWindowRawOutside() {
        NoiseRouter router = router();
        assertEquals(0.1, at(router.ridges(), 100));
        assertEquals(-0.1, at(router.ridges(), -50));
        assertEquals(0.4, at(router.ridges(), 400));
        assertEquals(-0.4, at(router.ridges(), -400));
    }

    @Test
    void windowEdgesAndRidgesInsideTheDensities() {
        NoiseRouter router = router();
        assertEquals(-0.1, at(router.ridges(), -150));
        assertEquals(0.15, at(router.ridges(), 150));
        assertEquals(0.1, at(router.ridges(), 0));
        // The initial density is 1 * ramp; at x 50 its raw 0.05 comes out as 0.1, so flattening
        // applies inside it too.
        assertEquals(0.1, at(router.initialDensityWithoutJaggedness(), 50));
        // Only the ridges inside are flattened: raw continents 0.05 times flattened ridges 0.1.
        assertEquals(0.005, at(router.finalDensity(), 50), 1e-12);
    }
}
