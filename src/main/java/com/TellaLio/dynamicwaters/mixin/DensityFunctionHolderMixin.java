package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.RidgeFlattener;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DensityFunctions.HolderHolder.class)
public class DensityFunctionHolderMixin {

    // mapAll rebuilds the holder around an unnamed one before its visitor sees it:
    // the ridge flattener sees the registered holder, key and all, first.
    @Inject(method = "mapAll", at = @At("HEAD"), cancellable = true)
    private void dynamicwaters$showKeyToRidgeFlattener(DensityFunction.Visitor visitor, CallbackInfoReturnable<DensityFunction> cir) {
        if (visitor instanceof RidgeFlattener) {
            DensityFunction self = (DensityFunction) (Object) this;
            DensityFunction seen = visitor.apply(self);
            // Only a replaced holder cancels mapAll; if the flattener hands back this same holder,
            // the normal rebuild still runs, so the functions inside are mapped as usual.
            if (seen != self) cir.setReturnValue(seen);
        }
    }
}
