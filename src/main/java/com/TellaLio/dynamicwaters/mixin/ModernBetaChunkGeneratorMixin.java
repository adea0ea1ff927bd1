/*
 * Cuts rivers into Overworld terrain from the Modern Beta chunk generator and repairs them after
 * the carvers run. At the start of buildSurface, each column gets the shape from
 * HydrologyManager.calculateRiverCarving: stone fill, an air channel, a sealed floor, water and
 * seagrass. Before the AIR and LIQUID carving steps, surface heights are cached per thread. After
 * the AIR step, those cached heights feed the same calculation again, so caves cut into river
 * columns are plugged with stone, water or dirt. Being @Pseudo, the mixin applies only when the
 * target class is present.
 */
package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;
import com.TellaLio.dynamicwaters.river.RiverContext;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "mod.bluestaggo.modernerbeta.level.chunk.ModernBetaChunkGenerator")
public class ModernBetaChunkGeneratorMixin {

    // Cache to store original pristine terrain heights before vanilla carvers destroy them
    private static final ThreadLocal<int[][]> ORIGINAL_HEIGHT_CACHE = ThreadLocal.withInitial(() -> new int[16][16]);

    /**
     * Both method names are listed with remapping off, so whichever name exists in the target is
     * the one injected.
     */
    @Inject(method = {"buildSurface", "m_214194_"}, at = @At("HEAD"), remap = false)
    private void dynamicwaters$carveAndFillRiver(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk, CallbackInfo ci) {
        
        if (level.getLevel().dimension() != Level.OVERWORLD) {
            return;
        }
        
        HydrologyManager.setSeed(level.getLevel().getSeed());
        HydrologyManager.setSeaLevel(((ChunkGenerator) (Object) this).getSeaLevel());

        ChunkPos chunkPos = chunk.getPos();
        int startX = chunkPos.getMinBlockX();
        int startZ = chunkPos.getMinBlockZ();
        int seaLevel = ((ChunkGenerator) (Object) this).getSeaLevel();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                double worldX = startX + x;
                double worldZ = startZ + z;

                int originalY = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                Holder<Biome> biomeHolder = chunk.getNoiseBiome(x >> 2, originalY >> 2, z >> 2);
                // Height comes from the world-generation ocean-floor heightmap, which ignores
                // water. An ocean column whose floor lies more than 4 below sea level is left
                // alone: with sea level 63, any ocean floor at 58 or lower is skipped.
                if (HydrologyManager.isOceanBiome(biomeHolder) && originalY < seaLevel - 4) {
                    continue; // Don't carve off continental shelves into oceans
                }

                HydrologyManager.RiverCarving carving = HydrologyManager.calculateRiverCarving(worldX, worldZ, originalY, seaLevel, (ChunkGenerator) (Object) this, chunk, random);

                if (carving.modifies) {
                    int targetY = carving.targetY;
                    int cavernRoofY = carving.cavernRoofY;
                    // The channel opens no higher than the cavern roof, so when cavernRoofY is
                    // below the surface the blocks above it stay as a ceiling.
                    int carveTopY = Math.min(originalY, cavernRoofY);

                    // On high terrain, fill air pockets from sea level up to the surface with stone
                    if (originalY >= 90) {
                        // Only for columns with the surface at 90 or above. Example: surface 95
                        // and sea level 63 checks y 63 through 95.
                        for (int y = seaLevel; y <= originalY; y++) {
                            BlockState currentState = chunk.getBlockState(new BlockPos(startX + x, y, startZ + z));
                            if (currentState.isAir()) {
                                chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), Blocks.STONE.defaultBlockState(), false);
                            }
                        }
                    }

                    // Seal the floor of the carved channel so caves below don't drop into the generated river
                    // (not above the terrain, where it would float, unless a watershed's water stands on it)
                    if (targetY <= originalY || carving.isWatershed) {
                        // Stone is written at targetY and targetY - 1 whatever was there. The air
                        // carve below starts above targetY, so this floor survives it.
                        chunk.setBlockState(new BlockPos(startX + x, targetY, startZ + z), Blocks.STONE.defaultBlockState(), false);
                        chunk.setBlockState(new BlockPos(startX + x, targetY - 1, startZ + z), Blocks.STONE.defaultBlockState(), false);
                    }

                    // Wall columns then get a grass top over two dirt blocks, overwriting the
                    // stone just placed at targetY and targetY - 1.
                    if (carving.isWatershedWall && targetY <= originalY) {
                        chunk.setBlockState(new BlockPos(startX + x, targetY, startZ + z), Blocks.GRASS_BLOCK.defaultBlockState(), false);
                        chunk.setBlockState(new BlockPos(startX + x, targetY - 1, startZ + z), Blocks.DIRT.defaultBlockState(), false);
                        chunk.setBlockState(new BlockPos(startX + x, targetY - 2, startZ + z), Blocks.DIRT.defaultBlockState(), false);
                    }

                    // Carve open the air channel starting from the target height up to the carve top.
                    if (targetY < carveTopY) {
                        // Runs from carveTopY down to targetY + 1, keeping the floor block.
                        // Example: carve top 70 and target 60 clears y 61 through 70.
                        for (int y = carveTopY; y > targetY; y--) {
                            chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), Blocks.AIR.defaultBlockState(), false);
                        }
                    }

                    // Skip water logic and decoration if the terrain is way above the river to prevent floating lakes
                    // However, if we flat-cut a plateau to form a mesa, we MUST continue to fill water!
                    if (targetY <= originalY + 4 || carving.isWatershed) {
                        // Ensure water doesn't spill uphill into pillars or uncarved terrain
                        if (targetY > originalY && !carving.isWatershed) {
                            // Lowering targetY here affects only the water fill and the seabed
                            // below; blocks already carved and sealed stay where they are.
                            targetY = originalY;
                        }

                        // Fill with water from the target level up to the water level
                        // Only fill with water if we aren't acting as a solid wall brim
                        if (targetY <= carving.waterLevel && !carving.isWatershedWall) {
                            BlockState riverWater = Blocks.WATER.defaultBlockState();
                            // Fills from waterLevel down to targetY + 1. Example: water level 62
                            // and target 58 gives water at y 59 through 62, and no water at all
                            // when targetY equals waterLevel.
                            for (int y = carving.waterLevel; y >= targetY + 1; y--) {
                                chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), riverWater, false);
                            }

                            // Make sure the seabed itself is solid stone
                            // ONLY if we didn't flatten it to avoid creating a solid mesa lip!
                            if (targetY < originalY) {
                                chunk.setBlockState(new BlockPos(startX + x, targetY, startZ + z), Blocks.STONE.defaultBlockState(), false);

                                // Underwater Foliage (Seagrass) natively in chunk gen
                                int hash = (startX + x) * 31337 + (startZ + z) * 42069;
                                hash ^= (hash >> 16);
                                hash ^= (hash << 5);
                                int hashAbs = Math.abs(hash % 100);

                                // Only place deep underwater seagrass, not right under the surface in very shallow water
                                if (targetY < seaLevel - 2) {
                                    // Tall seagrass needs a hash below 3 and a floor below
                                    // seaLevel - 3, and it takes two blocks as lower and upper
                                    // halves. A hash below 3 with the floor exactly at seaLevel -
                                    // 3 falls through to regular seagrass. Example: with sea level
                                    // 63, any seagrass needs the floor at 60 or lower, and tall
                                    // seagrass at 59 or lower.
                                    if (hashAbs < 3 && targetY < seaLevel - 3) {
                                        // Very rare Tall Seagrass
                                        chunk.setBlockState(new BlockPos(startX + x, targetY + 1, startZ + z), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER), false);
                                        chunk.setBlockState(new BlockPos(startX + x, targetY + 2, startZ + z), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), false);
                                    } else if (hashAbs < 10) {
                                        // Uncommon Shortgrass (regular Seagrass)
                                        chunk.setBlockState(new BlockPos(startX + x, targetY + 1, startZ + z), Blocks.SEAGRASS.defaultBlockState(), false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs before both the AIR and LIQUID steps, overwriting this thread's cached heights each
     * time.
     */
    @Inject(method = {"applyCarvers", "m_213679_"}, at = @At("HEAD"), remap = false)
    private void dynamicwaters$saveHeightsBeforeCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step, CallbackInfo ci) {
        if (level.getLevel().dimension() != Level.OVERWORLD) {
            return;
        }
        if (step == GenerationStep.Carving.AIR || step == GenerationStep.Carving.LIQUID) {
            int[][] heights = ORIGINAL_HEIGHT_CACHE.get();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    heights[x][z] = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                }
            }
        }
    }

    /**
     * Repairs only after the AIR carving step; for every other step it returns once the seed is
     * set. It reruns the river calculation with the heights saved before the carvers and plugs
     * holes they opened in river columns.
     */
    @Inject(method = {"applyCarvers", "m_213679_"}, at = @At("RETURN"), remap = false)
    private void dynamicwaters$repairRiverAfterCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step, CallbackInfo ci) {
        if (level.getLevel().dimension() != Level.OVERWORLD) {
            return;
        }
        HydrologyManager.setSeed(level.getLevel().getSeed());
        if (step != GenerationStep.Carving.AIR) {
            return;
        }

        ChunkPos chunkPos = chunk.getPos();
        int startX = chunkPos.getMinBlockX();
        int startZ = chunkPos.getMinBlockZ();
        int seaLevel = ((ChunkGenerator) (Object) this).getSeaLevel();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                double worldX = startX + x;
                double worldZ = startZ + z;

                // Pre-check if we are actually in a valid river path before doing expensive structural repair work
                boolean inRiver = false;
                
                ChunkGenerator generator = (ChunkGenerator) (Object) this;
                HydrologyManager.WatershedContext mountainCtx = HydrologyManager.evaluateWatershedContext(worldX, worldZ, generator, chunk, randomState, false);
                
                // A column counts as river when it lies within the watershed path's width plus 12
                // blocks. Failing that, it counts when its squared distance to the nearest network
                // river is less than that river's squared width. All other columns skip the
                // costlier repair.
                if (mountainCtx.bestPath != null && mountainCtx.distance < mountainCtx.width + 12.0) {
                    inRiver = true;
                } else {
                    RiverContext ctx = RiverNetwork.findNearest(worldX, worldZ, HydrologyManager.getGlobalGenerator(), HydrologyManager.getDummyAccessor(), HydrologyManager.getGlobalRandomState());
                    if (ctx != null && ctx.distSq() < ctx.widthSq()) {
                        inRiver = true;
                    }
                }
                
                if (!inRiver) {
                    continue;
                }

                // Use the height cached before the carvers ran
                int originalY = ORIGINAL_HEIGHT_CACHE.get()[x][z];
                
                Holder<Biome> biomeHolder = chunk.getNoiseBiome(x >> 2, originalY >> 2, z >> 2);
                if (HydrologyManager.isOceanBiome(biomeHolder) && originalY < seaLevel - 4) {
                    continue; // Don't repair rivers on continental shelves that we didn't carve anyway
                }
                
                HydrologyManager.RiverCarving carving = HydrologyManager.calculateRiverCarving(worldX, worldZ, originalY, seaLevel, (ChunkGenerator) (Object) this, chunk, randomState);

                // Pillar columns are rebuilt as stone from the cached surface down to 15 below sea
                // level, replacing only air and water, and get no further repair. Example: sea
                // level 63 and surface 80 checks y 80 down to 48.
                if (carving.isPillar) {
                    for (int y = originalY; y >= seaLevel - 15; y--) {
                        BlockState s = chunk.getBlockState(new BlockPos(startX + x, y, startZ + z));
                        if (s.isAir() || s.is(Blocks.WATER)) {
                            chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), Blocks.STONE.defaultBlockState(), false);
                        }
                    }
                    continue;
                }

                // Repair starts at the carving target when it is not above the cached surface, and
                // otherwise at the cached surface.
                int targetY = carving.modifies && carving.targetY <= originalY ? carving.targetY : originalY;
                
                int sealedFloorY = targetY;
                // Seals at most 15 blocks, from targetY down to targetY - 14, turning air or water
                // into stone and stopping at the first other block. sealedFloorY ends at the
                // lowest sealed block, or stays at targetY when that block was already solid.
                for (int scan = targetY; scan >= targetY - 14; scan--) {
                    BlockState s = chunk.getBlockState(new BlockPos(startX + x, scan, startZ + z));
                    if (s.isAir() || s.is(Blocks.WATER)) {
                        chunk.setBlockState(new BlockPos(startX + x, scan, startZ + z), Blocks.STONE.defaultBlockState(), false);
                        sealedFloorY = scan;
                    } else {
                        break;
                    }
                }

                BlockState repairState;
                // Wall columns are refilled with stone when the original surface stood more than 2
                // above the water level, and with dirt otherwise. Every other river column is
                // refilled with water.
                if (carving.isWatershedWall) {
                    if (originalY > carving.waterLevel + 2) {
                        repairState = Blocks.STONE.defaultBlockState();
                    } else {
                        repairState = Blocks.DIRT.defaultBlockState();
                    }
                } else {
                    repairState = Blocks.WATER.defaultBlockState();
                }

                // Plug holes left by the carvers: scan downwards from the repair top and fill any air with the repair state.
                int repairBottomY = Math.min(sealedFloorY, carving.waterLevel - 8);
                // For dry mesas, we must guarantee the repair reaches back down to the original terrain surface
                if (carving.isWatershedWall) {
                    repairBottomY = Math.min(repairBottomY, originalY);
                }
                int repairTopY = carving.isWatershedWall ? Math.max(carving.waterLevel, carving.wallTopY) : carving.waterLevel;
                
                for (int y = repairTopY; y > repairBottomY; y--) {
                    BlockState currentState = chunk.getBlockState(new BlockPos(startX + x, y, startZ + z));
                    if (currentState.isAir()) {
                        BlockState stateToPlace = repairState;
                        // The top block of a wall becomes grass only when the original surface was
                        // at most 2 blocks above the repair top.
                        if (carving.isWatershedWall && y == repairTopY) {
                            if (originalY <= repairTopY + 2) {
                                stateToPlace = Blocks.GRASS_BLOCK.defaultBlockState();
                            }
                        }
                        chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), stateToPlace, false);
                        if (!carving.isWatershedWall && stateToPlace.is(Blocks.WATER)) {
                            // The placed water is queued for the chunk's post-processing pass so
                            // it receives a fluid update later.
                            chunk.markPosForPostprocessing(new BlockPos(startX + x, y, startZ + z));
                        }
                    }
                }
            }
        }
    }
}
