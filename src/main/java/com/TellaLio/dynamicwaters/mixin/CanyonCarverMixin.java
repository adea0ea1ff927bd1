/*
 * Cancels the vanilla canyon carver at the head of CanyonWorldCarver.carve, so no canyon is cut
 * into any chunk that passes through it.
 */
package com.TellaLio.dynamicwaters.mixin;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.carver.CanyonCarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CanyonWorldCarver;
import net.minecraft.world.level.levelgen.carver.CarvingContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CanyonWorldCarver.class)
public class CanyonCarverMixin {
    
    /**
     * Setting a return value on a cancellable head injection skips the whole original body, and
     * false makes the caller treat the chunk as uncarved. The unused parameters must still match
     * the target signature for the injector to bind.
     */
    @Inject(method = "carve", at = @At("HEAD"), cancellable = true)
    private void dynamicwaters$cancelCanyonCarving(CarvingContext context, CanyonCarverConfiguration config, ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeGetter, RandomSource random, Aquifer aquifer, ChunkPos chunkPos, CarvingMask carvingMask, CallbackInfoReturnable<Boolean> cir) {
        // Disable canyon carving entirely
        cir.setReturnValue(false);
    }
}
