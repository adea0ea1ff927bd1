/*
 * Adds ambient river sound and drifting particles to client-side liquid source blocks that have
 * air above them and a HydrologyManager flow vector with squared length over 0.01. The hook runs
 * at the head of every block's animateTick but returns at once for non-liquid blocks and on the
 * server. Sound plays at most once every ten game ticks across all blocks, through a shared static
 * timestamp. Particles drift along the flow's horizontal direction, scaled by 0.1. Faster flow
 * raises the volume and adds cloud spray.
 */
package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.Config;
import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.SableCompat;
import com.TellaLio.dynamicwaters.registry.ModParticles;
import com.TellaLio.dynamicwaters.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Block.class)
public class WaterParticleMixin {

    /**
     * Static, so one cooldown is shared by every block and level on the client rather than kept
     * per block.
     */
    private static long lastRiverSoundTime = 0;

    @Inject(method = {"animateTick", "m_214162_"}, at = @At("HEAD"))
    private void dynamicwaters$animateRiverParticles(BlockState state, Level level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        if (!level.isClientSide) return;
        if (!((Object)this instanceof LiquidBlock)) return;
        
        // Only sources
        if (state.getFluidState().isSource() && level.getBlockState(pos.above()).isAir()) {
            // Flow is looked up at the position that SableCompat maps to, while sound and
            // particles stay at the local pos.
            BlockPos globalPos = SableCompat.getGlobalBlockPos(level, pos);
            Vec3 flow = HydrologyManager.getRiverFlow(globalPos.getX() + 0.5, globalPos.getY(), globalPos.getZ() + 0.5, level);
            
            if (flow.lengthSqr() > 0.01) {
                // --- SOUND ---
                if (Config.ENABLE_RIVER_SOUND.get()) {
                    long currentTime = level.getGameTime();
                    // 10 tick cooldown and a 1/3 chance for a tranquil atmosphere
                    if (currentTime - lastRiverSoundTime > 10 && random.nextInt(3) == 0) {
                        lastRiverSoundTime = currentTime;
                        // Volume grows with squared flow speed. A lengthSqr of 1.0 gives 0.08 +
                        // 0.02 = 0.10, and from 2.5 upward it is capped at 0.13.
                        float volume = 0.08f + (float)Math.min(0.05, flow.lengthSqr() * 0.02); 
                        float pitch = 0.3f + random.nextFloat() * 0.05f;
                        level.playLocalSound(
                            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 
                            ModSounds.RIVER_FLOW.get(), SoundSource.AMBIENT, volume, pitch, false
                        );
                    }
                }

                // --- PARTICLES ---
                if (Config.ENABLE_RIVER_PARTICLES.get()) {
                    // One call in RIVER_PARTICLE_DENSITY spawns bubbles, so a larger value means
                    // fewer particles. nextInt throws unless the value is positive.
                    if (random.nextInt(Config.RIVER_PARTICLE_DENSITY.get()) == 0) {
                        // 1 to 2 particles
                        int count = 1 + random.nextInt(2);
                        for (int i = 0; i < count; i++) {
                            double px = pos.getX() + random.nextDouble();
                            double py = pos.getY() + 0.88; 
                            double pz = pos.getZ() + random.nextDouble();
                            
                            double vx = flow.x * 0.1;
                            double vy = 0;
                            double vz = flow.z * 0.1;

                            addAlwaysVisibleParticle(level, ModParticles.RIVER_BUBBLE.get(), px, py, pz, vx, vy, vz);
                        }
                    }
                    
                    // Spray (Waterfalls) - still require some velocity for turbulence
                    if (flow.lengthSqr() > 1.2 && random.nextInt(3) == 0) {
                        // Spray needs a lengthSqr above 1.2 plus a further one-in-three roll, and
                        // it rises slightly with a vy of 0.05.
                        addAlwaysVisibleParticle(level, ParticleTypes.CLOUD,
                            pos.getX() + random.nextDouble(),
                            pos.getY() + 0.9,
                            pos.getZ() + random.nextDouble(),
                            flow.x * 0.1, 0.05, flow.z * 0.1
                        );
                    }
                }
            }
        }
    }

    private void addAlwaysVisibleParticle(Level level, ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
        try {
            // The method is looked up by reflection on the level's runtime class. If the lookup or
            // the call throws, the particle is added through addParticle instead.
            level.getClass().getMethod("addAlwaysVisibleParticle", ParticleOptions.class, double.class, double.class, double.class, double.class, double.class, double.class)
                 .invoke(level, particle, x, y, z, vx, vy, vz);
        } catch (Exception e) {
            level.addParticle(particle, x, y, z, vx, vy, vz);
        }
    }
}
