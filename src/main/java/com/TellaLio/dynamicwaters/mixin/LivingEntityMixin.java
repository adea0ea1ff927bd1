/*
 * Pushes living entities along rivers. Each tick is bracketed by EntityPhysicsContext set and
 * clear, so getFlow lookups made during the tick scale by this entity's multiplier. After the
 * tick, an entity in water with non-zero river flow gets an extra push added to its current
 * motion.
 */
package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.Config;
import com.TellaLio.dynamicwaters.EntityPhysicsContext;
import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.SableCompat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public class LivingEntityMixin {
    
    // The host pushes the entity with FluidState.getFlow during tick: FlowingFluidMixin scales that push for this entity.
    @Inject(method = "tick", at = @At("HEAD"))
    private void dynamicwaters$setPhysicsContext(CallbackInfo ci) {
        EntityPhysicsContext.set((LivingEntity) (Object) this);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void dynamicwaters$clearPhysicsContext(CallbackInfo ci) {
        EntityPhysicsContext.clear();
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void dynamicwaters$pushMobsInRiver(CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        
        if (entity.isInWater()) {
            Vec3 globalPos = SableCompat.getGlobalPos(entity);
            
            var flow = HydrologyManager.getRiverFlow(
                    globalPos.x, (int)globalPos.y, globalPos.z, entity.level()
            );
            
            if (!flow.equals(Vec3.ZERO)) {
                double mult = Config.getFlowMultiplierForEntity(entity);
                // A multiplier of zero or less turns off the extra push for this entity. Unlike
                // items, the push adds to existing motion. Example: flow (0.4, 0, 0) with
                // multiplier 1.0 adds 0.4 × 0.05 = 0.02 to x velocity each tick.
                if (mult > 0) {
                    // Apply a slight push.
                    // We add a scaled fraction of the flow.
                    entity.setDeltaMovement(entity.getDeltaMovement().add(flow.scale(mult * 0.05)));
                }
            }
        }
    }
}
