/*
 * Changes where fluids spread and which way their current pushes. Downward spread onto a source of
 * the same fluid is not treated as a hole. getFlow is rewritten on return in this order: an
 * override block above the water column wins, then source blocks near ocean water get no current,
 * then a non-zero river flow from HydrologyManager replaces the vanilla vector. During an entity
 * tick, the entity held by EntityPhysicsContext sets the scale of the physics push; render-side
 * lookups use river flow only when visual flow is enabled.
 */
package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.Config;
import com.TellaLio.dynamicwaters.EntityPhysicsContext;
import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.SableCompat;
import com.TellaLio.dynamicwaters.block.FlowOverrideBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FlowingFluid.class)
public class FlowingFluidMixin {

    /**
     * spreadState is the block the fluid would fall into. When it is already a source of this same
     * fluid, reporting no hole stops the fluid from treating it as a drop to pour into.
     */
    @Inject(method = "isWaterHole", at = @At("HEAD"), cancellable = true)
    private void dynamicwaters_isWaterHole(BlockGetter level, Fluid fluid, BlockPos pos, BlockState state, BlockPos spreadPos, BlockState spreadState, CallbackInfoReturnable<Boolean> cir) {
        FluidState below = spreadState.getFluidState();
        if (below.isSource() && below.getType().isSame((Fluid)(Object)this)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Runs at every return of getFlow, so the vanilla vector is already computed and is replaced
     * only when one of the cases below applies.
     */
    @Inject(method = "getFlow", at = @At("RETURN"), cancellable = true)
    private void dynamicwaters_getFlow(BlockGetter level, BlockPos pos, FluidState state, CallbackInfoReturnable<Vec3> cir) {
        BlockPos scanPos = pos.above();
        // Looks at most 16 blocks up the water column, and the first FlowOverrideBlock found
        // decides the flow. The scan ends at the first block without water, so an override counts
        // only when an unbroken water column reaches it.
        for (int i = 0; i < 16; i++) {
            BlockState scanState = level.getBlockState(scanPos);
            if (scanState.getBlock() instanceof FlowOverrideBlock) {
                boolean flowEnabled = scanState.getValue(FlowOverrideBlock.FLOW_ENABLED);
                if (!flowEnabled) {
                    cir.setReturnValue(Vec3.ZERO);
                    return;
                }
                int direction = scanState.getValue(FlowOverrideBlock.FLOW_DIRECTION);
                cir.setReturnValue(FlowOverrideBlock.directionToVec3(direction));
                return;
            }
            // If the block is not water, we've reached the top of the water column. Break.
            if (!scanState.getFluidState().is(FluidTags.WATER)) {
                break;
            }
            scanPos = scanPos.above();
        }

        // Return zero flow for source blocks next to ocean water (neighbors sampled at a 2-block spacing)
        boolean foundOcean = false;
        if (level instanceof LevelReader levelReader) {
            // Samples a 3 by 3 grid at offsets -2, 0 and 2 on each axis: nine positions, including
            // pos itself. It stops at the first one holding water in an ocean biome.
            for (int dx = -2; dx <= 2; dx += 2) {
                for (int dz = -2; dz <= 2; dz += 2) {
                    BlockPos neighborPos = pos.offset(dx, 0, dz);
                    if (levelReader.getFluidState(neighborPos).is(FluidTags.WATER)) {
                        if (HydrologyManager.isOceanBiome(levelReader.getBiome(neighborPos))) {
                            foundOcean = true;
                            break;
                        }
                    }
                }
                if (foundOcean) break;
            }
        } else {
            // Check dynamically if on client side isOceanAt
            try {
                // Getters that are not a LevelReader give no biome lookup here, so on the client
                // the check goes through ClientOceanChecker by reflection. Any failure leaves
                // foundOcean false.
                if (FMLEnvironment.dist.isClient()) {
                    Object result = Class.forName("com.TellaLio.dynamicwaters.client.ClientOceanChecker")
                        .getMethod("isOceanAtClient", BlockPos.class)
                        .invoke(null, pos);
                    if (result instanceof Boolean && (Boolean) result) {
                        foundOcean = true;
                    }
                }
            } catch (Throwable ignored) {}
        }

        if (foundOcean && state.isSource()) {
            cir.setReturnValue(Vec3.ZERO);
            return;
        }

        // River flow is looked up at the global block position from SableCompat rather than at
        // pos, and a null level is passed when the getter is not a Level.
        BlockPos globalPos = SableCompat.getGlobalBlockPos(level, pos);
        
        var modifiedFlow = HydrologyManager.getRiverFlow(
                globalPos.getX(), globalPos.getY(), globalPos.getZ(),
                level instanceof Level l ? l : null
        );
        
        if (!modifiedFlow.equals(Vec3.ZERO)) {
            // A Level getter means entity physics; any other getter is treated as a render lookup.
            // Example: river flow (0.4, 0, 0) with a multiplier of 0.5 for the ticking entity
            // returns (0.2, 0, 0).
            boolean isPhysics = level instanceof Level;
            if (isPhysics) {
                Entity ctxEntity = EntityPhysicsContext.get();
                if (ctxEntity != null) {
                    double mult = Config.getFlowMultiplierForEntity(ctxEntity);
                    cir.setReturnValue(modifiedFlow.scale(mult));
                } else {
                    cir.setReturnValue(modifiedFlow);
                }
            } else {
                // On the render side the vanilla vector is kept unless river visual flow is
                // enabled.
                if (Config.ENABLE_RIVER_VISUAL_FLOW.get()) {
                    cir.setReturnValue(modifiedFlow);
                }
            }
        }
    }
}
