/*
 * Swaps the biome from the multi-noise source for that source's own river biome when a biome cell
 * at block height 80 or lower lies near the closest river found by RiverNetwork. The hook runs
 * after the vanilla lookup, so the vanilla result stands unless the river test passes. It does
 * nothing until HydrologyManager holds a global generator and random state. It sets the shared
 * generating-rivers flag while the river search runs, and returns at once whenever that flag is
 * already set.
 */
package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;
import com.TellaLio.dynamicwaters.river.RiverContext;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiNoiseBiomeSource.class)
public class MultiNoiseBiomeSourceMixin {

    // Per source: another dimension or a later world has biome holders of its own
    private Holder<Biome> cachedRiverBiome = null;

    @Inject(method = "getNoiseBiome", at = @At("RETURN"), cancellable = true)
    private void dynamicwaters$injectRiverBiome(int x, int y, int z, Climate.Sampler sampler, CallbackInfoReturnable<Holder<Biome>> cir) {
        // The flag is set below for the length of the river search, so any nested call made during
        // that search keeps the vanilla biome.
        if (HydrologyManager.isGeneratingRivers() || HydrologyManager.getGlobalGenerator() == null || HydrologyManager.getGlobalRandomState() == null) return;

        // The river holder is found once per instance by matching the key path "river" under any
        // namespace, then reused on later calls.
        if (cachedRiverBiome == null) {
            MultiNoiseBiomeSource source = (MultiNoiseBiomeSource) (Object) this;
            for (Holder<Biome> b : source.possibleBiomes()) {
                if (b.unwrapKey().isPresent() && b.unwrapKey().get().location().getPath().equals("river")) {
                    cachedRiverBiome = b;
                    break;
                }
            }
        }
        // If the source's biome list has no such key, its biomes are never changed, and the lookup
        // is repeated on every call.
        if (cachedRiverBiome == null) return;

        // Perform biome‑level distance sampling every ~4 blocks
        double worldX = x * 4.0 + 2.0;
        double worldZ = z * 4.0 + 2.0;
        double worldY = y * 4.0 + 2.0;
        // Biome cells are four blocks wide and are sampled at their centre, so cell y 19 maps to
        // 78.0 and is tested, while cell y 20 maps to 82.0 and is skipped.
        if (worldY > 80) return; // skip high‑altitude biome cells

        HydrologyManager.setGeneratingRivers(true);
        try {
            // ALWAYS check distance for river biome assignment
            RiverContext info = RiverNetwork.findNearest(worldX, worldZ, HydrologyManager.getGlobalGenerator(), HydrologyManager.getDummyAccessor(), HydrologyManager.getGlobalRandomState());
            // A null context, or a normDistSq of 0.25 or more, keeps the vanilla biome.
            if (info != null && info.normDistSq() < 0.25) {
                cir.setReturnValue(cachedRiverBiome);
            }
        } finally {
            // Clearing the flag in finally means an exception in the search cannot leave it set,
            // which would turn this hook off for every later call.
            HydrologyManager.setGeneratingRivers(false);
        }
    }
}
