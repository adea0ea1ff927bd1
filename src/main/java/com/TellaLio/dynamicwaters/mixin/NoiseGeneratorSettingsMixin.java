package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.RidgeFlattener;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NoiseGeneratorSettings.class)
public class NoiseGeneratorSettingsMixin {

    /**
     * Each call builds a fresh router from the returned one. Nothing is cached, so repeated calls
     * wrap the original router again.
     */
    @Inject(method = "noiseRouter", at = @At("RETURN"), cancellable = true)
    private void dynamicwaters$forceRidges(CallbackInfoReturnable<NoiseRouter> cir) {
        // 1. We grab the original router
        NoiseRouter original = cir.getReturnValue();

        // 2. We define our "Visitor" to rewrite the logic of any Ridge Density Function we find
        RidgeFlattener ridgeFlattener = df -> {
            // Only registry references that carry a key are matched. Inline or unkeyed functions
            // pass through unchanged.
            if (df instanceof DensityFunctions.HolderHolder holder) {
                if (holder.function().unwrapKey().isPresent()) {
                    String path = holder.function().unwrapKey().get().location().getPath();

                    // CATCH: overworld/ridges and any other path ending in /ridges (The Noise itself)
                    // CATCH: paths ending in ridges_folded (The Shapers)
                    if (path.equals("overworld/ridges") ||
                            path.endsWith("/ridges") ||
                            path.endsWith("ridges_folded")) {

                        return dynamicwaters$flattenRidges(df);
                    }
                }
            }
            return df;
        };

        // 3. Flatten our main Ridge Density Function
        DensityFunction newRidges = dynamicwaters$flattenRidges(original.ridges());

        // 4. Recursively clean the initial and final Density functions
        DensityFunction newInitialDensity = original.initialDensityWithoutJaggedness().mapAll(ridgeFlattener);
        // mapAll applies the visitor through the nested function tree, so ridge references deep
        // inside the density are replaced too.
        DensityFunction newFinalDensity = original.finalDensity().mapAll(ridgeFlattener);

        // 5. Construct the new NoiseRouter
        // We pass the cleaned versions of initialDensity, finalDensity, and ridges
        NoiseRouter newRouter = new NoiseRouter(
                original.barrierNoise().mapAll(ridgeFlattener), // Also clean Barrier
                original.fluidLevelFloodednessNoise(),
                original.fluidLevelSpreadNoise(),
                original.lavaNoise(),
                original.temperature(),
                original.vegetation(),
                original.continents(),
                original.erosion(),
                original.depth(),

                // Slots for Ridges and Density
                newRidges, // <--- The clean ridges
                newInitialDensity, // <--- The cleaned initialDensity
                newFinalDensity, // <--- The cleaned finalDensity

                // Slots for Ore Veins
                original.veinToggle(),
                original.veinRidged(),
                original.veinGap()
        );

        // 6. Set the new world generator settings
        cir.setReturnValue(newRouter);
    }

    /**
     * rangeChoice takes the first branch for min <= input < max. Examples: 0.07 gives 0.1, 0.0
     * gives 0.1, -0.02 gives -0.1, -0.15 gives -0.1, 0.15 stays 0.15 and 0.3 stays 0.3. Inside the
     * window the output is only ever -0.1 or 0.1, jumping at zero.
     */
    private DensityFunction dynamicwaters$flattenRidges(DensityFunction originalRidges) {
        // --- The Logic ---
        // Input: Ridge Noise

        // 1. The "Main" Ridge
        // Positive values (0.0 and up) become 0.1
        // Negative values become -0.1

        // Step A: Determine the Sign (-1 or 1)
        // If input >= 0, Sign is 1. Else, Sign is -1.
        DensityFunction sign = DensityFunctions.rangeChoice(
                originalRidges,
                -1000000, 0.0, // Catch everything from far below zero up to 0 (Rivers)
                DensityFunctions.constant(-1.0), // If negative, use -1
                DensityFunctions.constant(1.0)   // If positive, use 1
        );

        // Step B: Apply the Height
        // Positive becomes +0.1, negative becomes -0.1.
        DensityFunction whenInRange = DensityFunctions.mul(
                DensityFunctions.constant(0.1), // Mountain Height
                sign                            // Apply 1 or -1
        );

        // 2. Inside the junction window (-0.15 to 0.15) use the flattened value,
        // outside it keep the raw ridges.
        return DensityFunctions.rangeChoice(
                originalRidges,
                -0.15, 0.15, // The Junction Window
                whenInRange,   // Inside: the flattened value
                originalRidges // Outside: The raw mountains
        );
    }
}
