package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.HydrologyManager;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Structure.class)
public class StructureMixin {

    /**
     * Inject at RETURN to catch any structure pieces that manage to generate near/in rivers.
     * Strategy:
     *  1. Quick cheap check (distance to rivers) using the structure's center and radius.
     *  2. If near a river, check the overall bounding box precisely.
     *  3. High-precision per-piece scan ONLY if the overall box passes.
     */
    @Inject(method = "generate", at = @At("RETURN"), cancellable = true)
    private void dynamicwaters$cancelStructureInRiver(
            RegistryAccess pRegistryAccess,
            ChunkGenerator pChunkGenerator,
            BiomeSource pBiomeSource,
            RandomState pRandomState,
            StructureTemplateManager pStructureTemplateManager,
            long pSeed,
            ChunkPos pChunkPos,
            int pReferences,
            LevelHeightAccessor pLevel,
            Predicate<Holder<Biome>> pValidBiome,
            CallbackInfoReturnable<StructureStart> cir) {

        StructureStart start = cir.getReturnValue();
        // Null or invalid starts are returned as they are and trigger no river checks.
        if (start == null || !start.isValid()) return;

        // Capture chunk generator/random state if missing
        if (HydrologyManager.getGlobalGenerator() == null) {
            // The first structure seen supplies the generator and random state, which later calls
            // keep. The seed is overwritten on every call.
            HydrologyManager.setGlobalGenerator(pChunkGenerator, pRandomState);
        }
        HydrologyManager.setSeed(pSeed);

        // Overall structure bounding box
        BoundingBox overall = start.getBoundingBox();
        // Integer midpoint truncated toward zero: minX -10 and maxX 5 give -2. The radius is half
        // the larger horizontal extent, so 30 by 12 gives 15. Height is ignored here.
        int centerX = (overall.minX() + overall.maxX()) / 2;
        int centerZ = (overall.minZ() + overall.maxZ()) / 2;
        int approxRadius = Math.max(overall.maxX() - overall.minX(), overall.maxZ() - overall.minZ()) / 2;

        boolean reject = false;

        // 1. Fast river proximity test using the overall start bounds
        boolean nearRiver = HydrologyManager.isNearRiver(centerX, centerZ, approxRadius, pChunkGenerator, pLevel, pRandomState);
        // When this cheap test is false, neither the box nor the pieces are checked and the
        // structure is kept.
        if (nearRiver) {
            // 2. EXACT detailed checks on the final returned structure.
            if (HydrologyManager.isTooCloseToRiver(overall.minX(), overall.maxX(), overall.minZ(), overall.maxZ(), overall.minY(), overall.maxY(), pChunkGenerator, pLevel, pRandomState)) {
                reject = true;
            } else {
                // 3. Overall box passed. Scan individual pieces.
                for (StructurePiece piece : start.getPieces()) {
                    BoundingBox bb = piece.getBoundingBox();
                    if (HydrologyManager.isTooCloseToRiver(bb.minX(), bb.maxX(), bb.minZ(), bb.maxZ(), bb.minY(), bb.maxY(), pChunkGenerator, pLevel, pRandomState)) {
                        reject = true;
                        break;
                    }
                }
            }
        }

        if (reject) {
            // INVALID_START rather than null, matching what a structure that failed to generate
            // returns.
            cir.setReturnValue(StructureStart.INVALID_START);
        }
    }
}
