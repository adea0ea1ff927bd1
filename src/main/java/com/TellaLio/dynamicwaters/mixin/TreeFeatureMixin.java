package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;
import com.TellaLio.dynamicwaters.river.RiverContext;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TreeFeature.class)
public class TreeFeatureMixin {

    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private void dynamicwaters$blockTreesInRivers(FeaturePlaceContext<TreeConfiguration> context, CallbackInfoReturnable<Boolean> cir) {
        BlockPos origin = context.origin();
        double x = origin.getX();
        double z = origin.getZ();

        // --- CHECK 1: RIVER VALLEYS ---
        RiverContext riverCtx = RiverNetwork.findNearest(x, z,
                HydrologyManager.getGlobalGenerator(),
                HydrologyManager.getDummyAccessor(),
                HydrologyManager.getGlobalRandomState());

        if (riverCtx != null) {
            double distSq = riverCtx.normDistSq();
            
            // normDistSq < 1.5 means a normalised distance under about 1.22. That is wider than
            // the 0.5 used for the river biome.
            if (distSq < 1.5) {
                // Strictly check if the tree root is low enough to be in the valley.
                // +15 keeps trees out of the river, even on steep thick-river slopes.
                if (origin.getY() < HydrologyManager.getSeaLevel() + 15) {
                    // Returning here skips the stream check. Placement reports false and no tree
                    // is built.
                    cir.setReturnValue(false);
                    return;
                }
            }
        }

        // --- CHECK 2: MOUNTAIN STREAMS ---
        // High-resolution mountains have thin streams that are hard to detect via radial logic/yield.
        // We use the deep evaluation to find the nearest path segment and block the root attempt if it is too close AND too low.
        HydrologyManager.WatershedContext streamCtx = HydrologyManager.evaluateWatershedContext(x, z, 
            HydrologyManager.getGlobalGenerator(), HydrologyManager.getDummyAccessor(), HydrologyManager.getGlobalRandomState(), false);

        // With no path found, the stream check allows the tree.
        if (streamCtx.bestPath != null) {
            // Example: a width of 3 blocks trees within 5 blocks whose root is below bestY + 15.
            double paddedStreamWidth = streamCtx.width + 2.0;
            if (streamCtx.distance < paddedStreamWidth) {
                if (origin.getY() < streamCtx.bestY + 15) {
                    cir.setReturnValue(false);
                }
            }
        }
    }
}
