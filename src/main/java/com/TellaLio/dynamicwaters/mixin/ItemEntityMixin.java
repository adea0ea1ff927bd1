/*
 * Makes dropped items drift with rivers. Each item tick is bracketed by EntityPhysicsContext set
 * and clear, so fluid pushes computed during the tick use this item's multiplier. After the tick,
 * an item in water where the river flow is non-zero has its horizontal motion replaced by the
 * current.
 */
package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.Config;
import com.TellaLio.dynamicwaters.EntityPhysicsContext;
import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.SableCompat;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public class ItemEntityMixin {
    
    // The host pushes the entity with FluidState.getFlow during tick: FlowingFluidMixin scales that push for this entity.
    @Inject(method = "tick", at = @At("HEAD"))
    private void dynamicwaters$setPhysicsContext(CallbackInfo ci) {
        EntityPhysicsContext.set((ItemEntity) (Object) this);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void dynamicwaters$clearPhysicsContext(CallbackInfo ci) {
        EntityPhysicsContext.clear();
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void dynamicwaters$slowDownInWater(CallbackInfo ci) {
        ItemEntity item = (ItemEntity) (Object) this;
        
        if (item.isInWater()) {
            Vec3 globalPos = SableCompat.getGlobalPos(item);
            // The y coordinate is truncated to an int for the lookup, while x and z stay
            // fractional.
            var flow = HydrologyManager.getRiverFlow(
                    globalPos.x, (int)globalPos.y, globalPos.z, item.level()
            );
            
            if (!flow.equals(Vec3.ZERO)) {
                double mult = Config.ITEM_SPEED.get();
                
                // Replace horizontal motion with a scaled fraction of the river flow
                var delta = item.getDeltaMovement();
                // Horizontal speed is overwritten rather than added to, so each tick it follows
                // the current. Example: flow x 0.5 with ITEM_SPEED 1.0 gives 0.5 × 1.0 × 0.2 = 0.1
                // blocks per tick.
                item.setDeltaMovement(
                        flow.x * mult * 0.2,
                        delta.y, // Keep vertical motion unchanged
                        flow.z * mult * 0.2
                );
            }
        }
    }
}
