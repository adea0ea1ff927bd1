/*
 * Shapes river channels in Overworld chunks by hooking three steps of the noise chunk generator.
 * At the start of noise filling it registers a generator with HydrologyManager once and prefetches
 * the river network around the chunk's centre. At the start of surface building it marks structure
 * volumes as protected, asks HydrologyManager.calculateRiverCarving for a plan per column, and
 * carves, fills, waters and plants each column. Around the AIR and LIQUID carver steps it
 * snapshots column heights on entry and, on return, reads that snapshot to reseal and refill river
 * columns the carvers cut into. The return hook needs the entry hook of the same call on the same
 * thread to have filled the thread-local snapshot for this chunk.
 */
package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;
import com.TellaLio.dynamicwaters.river.RiverContext;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.neoforged.neoforge.common.Tags;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Merged into NoiseBasedChunkGenerator, so `this` is the generator itself; the casts through
 * Object give the compiler that type.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public class NoiseChunkGeneratorMixin {
    // Stores the column heights recorded BEFORE the vanilla worm/cave carvers ran
    private static final ThreadLocal<int[][]> ORIGINAL_HEIGHT_CACHE = 
        ThreadLocal.withInitial(() -> new int[16][16]);

    /**
     * Hook for assigning the river biome to a river block.
     */
    @Unique
    private void dynamicwaters$setRiverBiome(ChunkAccess chunk, int x, int y, int z, Holder<Biome> riverBiome, Holder<Biome> frozenRiverBiome) {
        // Biome setting is disabled
    }

    /**
     * Runs before any noise is written for the chunk, so the network data exists before
     * buildSurface and applyCarvers ask for carving plans.
     */
    @Inject(method = "fillFromNoise", at = @At("HEAD"))
    private void dynamicwaters$captureGenerator(net.minecraft.world.level.levelgen.blending.Blender blender, net.minecraft.world.level.levelgen.RandomState randomState, net.minecraft.world.level.StructureManager structureManager, ChunkAccess chunk, CallbackInfoReturnable<CompletableFuture<ChunkAccess>> cir) {
        // Only the first call stores a generator and its RandomState; later calls, from any
        // dimension since no dimension is checked here, keep the stored one.
        if (HydrologyManager.getGlobalGenerator() == null) {
            HydrologyManager.setGlobalGenerator((ChunkGenerator) (Object) this, randomState);
        }
        
        // PREFETCH: Wake up the macro-network around this chunk before the surface is sculpted
        ChunkPos pos = chunk.getPos();
        // Passes the stored global generator, not necessarily `this`, with the chunk's centre
        // block as the prefetch point.
        RiverNetwork.prefetchAround(pos.getMiddleBlockX(), pos.getMiddleBlockZ(), HydrologyManager.getGlobalGenerator(), chunk, randomState);
    }

    /**
     * Runs before the generator's own surface building for the chunk, so carving works on the
     * terrain left by noise filling.
     */
    @Inject(method = "buildSurface", at = @At("HEAD"))
    private void dynamicwaters$carveAndFillRiver(net.minecraft.server.level.WorldGenRegion level, net.minecraft.world.level.StructureManager structureManager, net.minecraft.world.level.levelgen.RandomState random, ChunkAccess chunk, CallbackInfo ci) {
        // Every other dimension is left untouched.
        if (level.getLevel().dimension() != Level.OVERWORLD) return;
        // Seed and sea level are pushed into HydrologyManager on every chunk, before
        // calculateRiverCarving reads them further down.
        HydrologyManager.setSeed(level.getLevel().getSeed());
        HydrologyManager.setSeaLevel(((NoiseBasedChunkGenerator) (Object) this).getSeaLevel());
        
        // Both biome holders are resolved per chunk; the frozen one is only handed to the biome
        // hook, which does nothing.
        var biomeRegistry = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.BIOME);
        Holder<Biome> riverBiome = biomeRegistry.getHolderOrThrow(net.minecraft.world.level.biome.Biomes.RIVER);
        // Stored on HydrologyManager where other code can read it.
        HydrologyManager.riverBiomeHolder = riverBiome;
        Holder<Biome> frozenRiverBiome = biomeRegistry.getHolderOrThrow(net.minecraft.world.level.biome.Biomes.FROZEN_RIVER);
        
        ChunkPos chunkPos = chunk.getPos();
        // Chunk corner in block coordinates; local x and z from 0 to 15 are added to it.
        int startX = chunkPos.getMinBlockX();
        int startZ = chunkPos.getMinBlockZ();
        int seaLevel = ((NoiseBasedChunkGenerator) (Object) this).getSeaLevel();
        
        // Find all structures that should NEVER be carved or overwritten
        // 1. Get all structures whose bounding box overlaps this chunk (including references to structures started elsewhere)
        java.util.List<net.minecraft.world.level.levelgen.structure.StructureStart> chunkStructures = 
            structureManager.startsForStructure(chunkPos, s -> true);
        
        // 2. Build a per-column BitSet map to protect blocks from being carved or overwritten.
        // Maps local [x + z * 16] to a BitSet representing protected Y-offsets (worldY - minBuildHeight)
        java.util.BitSet[] protectedBlocksMap = new java.util.BitSet[256];
        // Bit indices are worldY - minH; with minH -64, world Y 70 maps to bit 134.
        int minH = level.getMinBuildHeight();
        
        // Structures whose box comes within 8 blocks of the chunk are tested piece by piece.
        for (var start : chunkStructures) {
            var sBox = start.getBoundingBox();
            int pad = 8; // 8-block retaining buffer around structure components
            
            // Check if this structure overlaps this chunk with padding
            if (sBox.maxX() + pad >= startX && sBox.minX() - pad <= startX + 15 && sBox.maxZ() + pad >= startZ && sBox.minZ() - pad <= startZ + 15) {
                // A piece passes when its box reaches within the padding of the chunk, but only
                // its own footprint clamped to 0..15 is marked; a piece lying 3 blocks outside the
                // chunk clamps to an empty range (e.g. pMinX 18 > pMaxX 15) and marks nothing.
                for (var piece : start.getPieces()) {
                    var pBox = piece.getBoundingBox();
                    if (pBox.maxX() + pad >= startX && pBox.minX() - pad <= startX + 15 && pBox.maxZ() + pad >= startZ && pBox.minZ() - pad <= startZ + 15) {
                        // Converts to local column indices; a piece from startX-5 to startX+3
                        // gives columns 0 to 3.
                        int pMinX = Math.max(0, pBox.minX() - startX);
                        int pMaxX = Math.min(15, pBox.maxX() - startX);
                        int pMinZ = Math.max(0, pBox.minZ() - startZ);
                        int pMaxZ = Math.min(15, pBox.maxZ() - startZ);
                        
                        for (int px = pMinX; px <= pMaxX; px++) {
                            for (int pz = pMinZ; pz <= pMaxZ; pz++) {
                                // Same x + z*16 layout as the per-column lookup in the main loop
                                // below.
                                int idx = px + (pz * 16);
                                if (protectedBlocksMap[idx] == null) {
                                    // Created only for columns a piece covers; other entries stay
                                    // null.
                                    protectedBlocksMap[idx] = new java.util.BitSet(level.getMaxBuildHeight() - minH + 1);
                                }
                                // Every Y the piece spans is protected; heights below the build
                                // floor give negative indices and are skipped.
                                for (int sy = pBox.minY(); sy <= pBox.maxY(); sy++) {
                                    int bitIndex = sy - minH;
                                    if (bitIndex >= 0) {
                                        protectedBlocksMap[idx].set(bitIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Each of the 256 columns is handled independently, reading and writing only its own x/z.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Block coordinates are passed as doubles to calculateRiverCarving.
                double worldX = startX + x;
                double worldZ = startZ + z;
                
                // Top of the terrain below any water
                int originalY = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                
                // Ignore oceans
                // Quart positions are 1/4 of block positions
                Holder<Biome> biomeHolder = chunk.getNoiseBiome(x >> 2, originalY >> 2, z >> 2);
                
                // Ocean columns deeper than 4 below sea level are skipped; with sea level 63 a
                // floor at 58 is skipped and one at 59 is still carved.
                if (HydrologyManager.isOceanBiome(biomeHolder)) {
                    // Ignore ocean columns more than 4 blocks below sea level
                    if (originalY < seaLevel - 4) continue; 
                }
                
                // The returned plan drives everything below; when `modifies` is false nothing in
                // this column changes.
                HydrologyManager.RiverCarving carving = HydrologyManager.calculateRiverCarving(
                    worldX, worldZ, originalY, seaLevel, (ChunkGenerator)(Object)this, chunk, random
                );
                
                int targetY = carving.targetY;
                int cavernRoofY = carving.cavernRoofY;
                // Clearing starts at the lower of surface and cavern roof; surface 80 with roof 72
                // clears from 72 down, leaving rock above 72 as a ceiling.
                int carveTopY = Math.min(originalY, cavernRoofY);
                
                // Extract protected bitset for this column
                java.util.BitSet protectedBlocks = protectedBlocksMap[x + (z * 16)];
                // An empty set lets every later get() return false without null checks.
                if (protectedBlocks == null) {
                    protectedBlocks = new java.util.BitSet(0);
                }
                // A protected Y anywhere from targetY-2 to carveTopY+5 marks the column as
                // touching a structure; targetY 60 and carveTopY 70 check 58 to 75.
                boolean hasSurfaceStructure = false;
                if (!protectedBlocks.isEmpty()) {
                    for (int sy = targetY - 2; sy <= carveTopY + 5; sy++) {
                        int bitIndex = sy - minH;
                        if (bitIndex >= 0 && protectedBlocks.get(bitIndex)) {
                            hasSurfaceStructure = true;
                            break;
                        }
                    }
                }
                
                // Local materials are scouted here, before any block of the column is changed.
                if (carving.modifies) {
                    // Default materials, replaced by the local ones found below
                    BlockState topBlock = Blocks.GRASS_BLOCK.defaultBlockState();
                    BlockState fillerBlock = Blocks.DIRT.defaultBlockState();
                    BlockState baseBlock = Blocks.STONE.defaultBlockState();
                    
                    // Material scouting: scan down for the local top, filler and base blocks, skipping ores
                    for (int ty = originalY; ty > Math.max(level.getMinBuildHeight(), originalY - 10); ty--) {
                        // The first solid non-ore block in the 10 blocks from the surface down
                        // becomes top, filler and base; grass at 70, dirt at 69 and stone at 66
                        // yield grass, dirt and stone.
                        BlockPos tPos = new BlockPos(startX + x, ty, startZ + z);
                        BlockState s = chunk.getBlockState(tPos);
                        boolean isOre = s.is(Tags.Blocks.ORES);
                        if (s.isSolid() && !isOre) { 
                            topBlock = s; 
                            fillerBlock = s; 
                            baseBlock = s;
                            for (int fy = ty - 1; fy > Math.max(level.getMinBuildHeight(), ty - 6); fy--) {
                                BlockPos fPos = new BlockPos(startX + x, fy, startZ + z);
                                BlockState fs = chunk.getBlockState(fPos);
                                boolean isFsOre = fs.is(Tags.Blocks.ORES);
                                // The filler must be a different state from the top and lie within
                                // 5 blocks below it; otherwise filler and base stay equal to the
                                // top block.
                                if (fs.isSolid() && !fs.equals(topBlock) && !isFsOre) { 
                                    fillerBlock = fs;
                                    baseBlock = fs;
                                    for (int by = fy - 1; by > Math.max(level.getMinBuildHeight(), fy - 15); by--) {
                                        BlockPos bPos = new BlockPos(startX + x, by, startZ + z);
                                        BlockState bs = chunk.getBlockState(bPos);
                                        boolean isBsOre = bs.is(Tags.Blocks.ORES);
                                        // The base must differ from the filler and lie within 14
                                        // blocks below it.
                                        if (bs.isSolid() && !bs.equals(fillerBlock) && !isBsOre) { baseBlock = bs; break; }
                                    }
                                    // Scanning stops as soon as a filler is found, whether or not
                                    // a base was found.
                                    break; 
                                }
                            }
                            // Only the first qualifying top block is used.
                            break; 
                        }
                    }

                    // A column flagged as touching a structure is left entirely as generated.
                    if (!hasSurfaceStructure) {
                        // A lowered watershed wall: blocks from carveTopY down to just above
                        // targetY become air, protected heights excepted.
                        if (carving.isWatershedWall && targetY < originalY) {
                            // Clear the terrain above targetY
                            for (int y = carveTopY; y > targetY; y--) {
                                if (y >= minH && protectedBlocks.get(y - minH)) continue;
                                chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), Blocks.AIR.defaultBlockState(), false);
                            }
                            // Set the floor at targetY
                            if (targetY >= minH && !protectedBlocks.get(targetY - minH)) {
                                // Steep means water more than 3 above the floor; waterLevel 66
                                // over targetY 62 is steep and gets gravel on base, 65 over 62
                                // gets top over filler.
                                boolean steep = carving.waterLevel > targetY + 3;
                                if (steep) {
                                    chunk.setBlockState(new BlockPos(startX + x, targetY, startZ + z), Blocks.GRAVEL.defaultBlockState(), false);
                                    chunk.setBlockState(new BlockPos(startX + x, targetY - 1, startZ + z), baseBlock, false);
                                    chunk.setBlockState(new BlockPos(startX + x, targetY - 2, startZ + z), baseBlock, false);
                                } else {
                                    chunk.setBlockState(new BlockPos(startX + x, targetY, startZ + z), topBlock, false);
                                    chunk.setBlockState(new BlockPos(startX + x, targetY - 1, startZ + z), fillerBlock, false);
                                    chunk.setBlockState(new BlockPos(startX + x, targetY - 2, startZ + z), fillerBlock, false);
                                }
                            }
                        }

                        // Raised wall: with originalY 60 and targetY 65, Y 61 and 62 get base, 63
                        // and 64 filler, and 65 the top block.
                        if (carving.isWatershedWall && targetY > originalY) {
                            // MOUNTAIN BUILD: Fill the gap from original terrain to the sealed floor
                            for (int y = originalY + 1; y <= targetY; y++) {
                                if (y >= minH && protectedBlocks.get(y - minH)) continue;
                                if (y == targetY) {
                                    chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), topBlock, false);
                                } else if (y >= targetY - 2) {
                                    chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), fillerBlock, false);
                                } else {
                                    chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), baseBlock, false);
                                }
                            }
                        }

                        // Fill air gaps between sea level and the surface of high columns
                        if (originalY >= 90) {
                            // Runs before the clearing above the new floor, so any block placed
                            // here above targetY is removed again by that clearing.
                            for (int y = seaLevel; y <= originalY; y++) {
                                if (y >= minH && protectedBlocks.get(y - minH)) continue;
                                BlockState currentState = chunk.getBlockState(new BlockPos(startX + x, y, startZ + z));
                                if (currentState.isAir()) {
                                    chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), baseBlock, false);
                                }
                            }
                        }

                        // Fills from the lower of funnel floor and targetY; if the funnel floor
                        // lies above targetY only targetY itself is visited.
                        int fillFrom = Math.max(minH, Math.min(carving.funnelFloorY, targetY));
                        
                        // Fill the floor from the funnel bottom up to targetY
                        for (int scan = fillFrom; scan <= targetY; scan++) {
                            if (scan < minH || protectedBlocks.get(scan - minH)) continue;
                            BlockPos pos = new BlockPos(startX + x, scan, startZ + z);
                            BlockState s = chunk.getBlockState(pos);
                            // Above the pre-carving surface the column is being built up rather
                            // than patched.
                            boolean isBuildingUp = scan > originalY;
                            
                            // Place into air, or into fluid unless a watershed wall is being built up
                            boolean canPlace = s.isAir() || (!s.getFluidState().isEmpty() && (!isBuildingUp || !carving.isWatershedWall));
                            // Existing solid blocks are never replaced here; fluid is replaced
                            // unless a watershed wall is being raised above the old surface.
                            if (canPlace) {
                                BlockState stateToPlace;
                                // Walls use the same gravel-or-top layering rule as the steep test
                                // above, with the floor three blocks on top.
                                if (carving.isWatershedWall) {
                                    boolean sealSteep = carving.waterLevel > targetY + 3;
                                    if (scan == targetY) stateToPlace = sealSteep ? Blocks.GRAVEL.defaultBlockState() : topBlock;
                                    else if (scan >= targetY - 2) stateToPlace = sealSteep ? baseBlock : fillerBlock;
                                    else stateToPlace = baseBlock;
                                } else {
                                    // Non-wall columns standing more than 2 above the water level
                                    // get base, others filler; with waterLevel 64, originalY 67
                                    // gives base and 66 gives filler.
                                    stateToPlace = (originalY > carving.waterLevel + 2) ? baseBlock : fillerBlock;
                                }
                                // Falling blocks get a stone support below
                                if (stateToPlace.getBlock() instanceof FallingBlock && scan - 1 >= minH) {
                                    // The support is only placed into air or fluid, so sand or
                                    // gravel placed next has a solid block under it.
                                    BlockPos belowPos = new BlockPos(startX + x, scan - 1, startZ + z);
                                    BlockState belowState = chunk.getBlockState(belowPos);
                                    if (belowState.isAir() || !belowState.getFluidState().isEmpty()) {
                                        chunk.setBlockState(belowPos, Blocks.STONE.defaultBlockState(), false);
                                    }
                                }
                                // Placement follows the support so the support is already there
                                // when the falling block is set.
                                chunk.setBlockState(pos, stateToPlace, false);
                            }
                        }

                        // Clear the terrain above the new floor
                        if (targetY < carveTopY) {
                            // Applies to every modified column, not just walls; a raised wall
                            // never enters because carveTopY is at most originalY, below targetY.
                            for (int y = carveTopY; y > targetY; y--) {
                                if (y >= minH && protectedBlocks.get(y - minH)) continue;
                                chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), Blocks.AIR.defaultBlockState(), false);
                            }
                        }

                        // Columns raised more than 4 blocks above the original terrain get no water
                        if (targetY > originalY + 4 && !carving.isWatershed) {
                            // Raised well above the original surface: treated as terrain
                        } else {
                            // Small hills/walls (within 4 blocks) keep water placement
                        // If building up, the water column starts at the original surface
                        if (targetY > originalY && !carving.isWatershed) targetY = originalY;

                        // Water only goes into non-wall columns whose floor is at or below the
                        // water level; if targetY was pulled down to originalY just above, the
                        // later seagrass and floor steps use that value too.
                        if (targetY <= carving.waterLevel && !carving.isWatershedWall) {
                            // Fill the river water column above the floor
                            for (int y = carving.waterLevel; y >= targetY + 1; y--) {
                              // Protected heights keep their structure blocks instead of water.
                              if (y >= minH && protectedBlocks.get(y - minH)) continue;
                                // Mountain rivers use falling water below the surface
                                BlockState riverWater = Blocks.WATER.defaultBlockState();
                                // Only blocks below the water surface get level 8; the surface
                                // block stays a default source block.
                                if (carving.isMountainRiver && y < carving.waterLevel) {
                                riverWater = riverWater.setValue(BlockStateProperties.LEVEL, 8);
                                }
                                
                                // Only the centre of wider rivers is passed to the biome hook
                                if (!carving.isWatershed && carving.channelWidth >= 4.0) {
                                    // With channelWidth 6, only water within 2.5 blocks of the
                                    // centre calls the hook.
                                    if (carving.distanceFromCenter < carving.channelWidth - 3.5) {
                                        dynamicwaters$setRiverBiome(chunk, startX + x, y, startZ + z, riverBiome, frozenRiverBiome);
                                    }
                                }
                                
                                // Protected heights were skipped above, so a structure inside the
                                // channel breaks the water column.
                                chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), riverWater, false);
                                
                                // Mark the surface block of mountain rivers for post-processing
                                if (carving.isMountainRiver && y == carving.waterLevel) {
                                    // Marks the mountain river's surface block so the game
                                    // processes it again when the chunk is finished.
                                    chunk.markPosForPostprocessing(new BlockPos(startX + x, y, startZ + z));
                                }
                            }
                            // SEAGRASS in watershed rivers
                            if (carving.isWatershed) {
                                // Depth counts water blocks above the floor; floor 60 under water
                                // level 64 gives 4.
                                int depth = carving.waterLevel - targetY;
                                // Deterministic coordinate hash, so both seagrass halves land on the same column
                                int hash = ((startX + x) * 31337 + (startZ + z) * 42069);
                                // Folds high bits into low ones; multiplication overflow wraps but
                                // stays deterministic per column.
                                hash = hash ^ (hash >> 16);
                                // The remainder lies in -99..99, so hashAbs is 0..99 and each
                                // value picks roughly one percent of columns.
                                int hashAbs = Math.abs(hash % 100);

                                // TALL SEAGRASS
                                if (depth >= 3 && hashAbs < 5 && targetY >= minH - 1 && !protectedBlocks.get(targetY + 1 - minH) && !protectedBlocks.get(targetY + 2 - minH)) {
                                    // Tall seagrass needs three water blocks and about 5% of
                                    // columns; targetY >= minH-1 keeps both bit indices
                                    // non-negative.
                                    chunk.setBlockState(new BlockPos(startX + x, targetY + 1, startZ + z), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER), false);
                                    // The upper half goes directly on top of the lower so the pair
                                    // stays one plant.
                                    chunk.setBlockState(new BlockPos(startX + x, targetY + 2, startZ + z), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), false);
                                }
                                // STANDARD SEAGRASS
                                else if (depth >= 2 && hashAbs < 15 && targetY >= minH - 1 && !protectedBlocks.get(targetY + 1 - minH)) {
                                    // Columns that missed tall seagrass take short seagrass at
                                    // about 15% with two or more water blocks.
                                    chunk.setBlockState(new BlockPos(startX + x, targetY + 1, startZ + z), Blocks.SEAGRASS.defaultBlockState(), false);
                                }
                            }

                            // A floor lowered below the old surface is replaced with stone unless
                            // that height is protected.
                            if (targetY < originalY) {
                                if (targetY < minH || !protectedBlocks.get(targetY - minH)) {
                                    chunk.setBlockState(new BlockPos(startX + x, targetY, startZ + z), Blocks.STONE.defaultBlockState(), false);
                                    
                                    // 3% chance for tall seagrass on the floor, 10% for short seagrass
                                    int hash = ((startX + x) * 31337 + (startZ + z) * 42069);
                                    hash = hash ^ (hash >> 16);
                                    // The extra shift gives this floor pattern a different column
                                    // choice from the watershed one.
                                    hash = hash ^ (hash << 5);
                                    // Same 0..99 range as above.
                                    int hashAbs = Math.abs(hash % 100);

                                    // Only place on floors below sea level
                                    if (targetY < seaLevel - 2) {
                                        // TALL SEAGRASS FLOOR (Double block height)
                                        if (hashAbs < 3 && targetY < seaLevel - 3 && targetY >= minH - 1 && !protectedBlocks.get(targetY + 1 - minH) && !protectedBlocks.get(targetY + 2 - minH)) {
                                            // With sea level 63, tall seagrass needs targetY 59 or
                                            // lower and short seagrass 60 or lower.
                                            chunk.setBlockState(new BlockPos(startX + x, targetY + 1, startZ + z), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER), false);
                                            // Upper half placed right above the lower half.
                                            chunk.setBlockState(new BlockPos(startX + x, targetY + 2, startZ + z), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), false);
                                        }
                                        // SHORT SEAGRASS FLOOR
                                        else if (hashAbs < 10 && targetY >= minH - 1 && !protectedBlocks.get(targetY + 1 - minH)) {
                                            // Short seagrass on the stone floor, skipped where the
                                            // block above is protected.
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
        }
    }

    /**
     * Only the AIR and LIQUID carver steps record heights; each call overwrites the previous
     * snapshot, so the LIQUID snapshot already includes the AIR step's repairs.
     */
    @Inject(method = "applyCarvers", at = @At("HEAD"))
    private void dynamicwaters$saveHeightsBeforeCarvers(net.minecraft.server.level.WorldGenRegion level, long seed, net.minecraft.world.level.levelgen.RandomState randomState, net.minecraft.world.level.biome.BiomeManager biomeManager, net.minecraft.world.level.StructureManager structureManager, ChunkAccess chunk, net.minecraft.world.level.levelgen.GenerationStep.Carving step, CallbackInfo ci) {
        if (level.getLevel().dimension() != Level.OVERWORLD) return;
        // Other steps leave the snapshot as it was.
        if (step == GenerationStep.Carving.AIR || step == GenerationStep.Carving.LIQUID) {
            // One 16x16 array per thread, reused for every chunk that thread carves.
            int[][] heights = ORIGINAL_HEIGHT_CACHE.get();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // Heights are taken before the carvers run, so the repair sees the surface as
                    // it stood before cave cutting.
                    heights[x][z] = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                }
            }
        }
    }

    /**
     * Runs after the carvers have finished the step, so any holes they cut in river columns can be
     * sealed again.
     */
    @Inject(method = "applyCarvers", at = @At("RETURN"))
    private void dynamicwaters$repairRiverAfterCarvers(net.minecraft.server.level.WorldGenRegion level, long seed, net.minecraft.world.level.levelgen.RandomState randomState, net.minecraft.world.level.biome.BiomeManager biomeManager, net.minecraft.world.level.StructureManager structureManager, ChunkAccess chunk, net.minecraft.world.level.levelgen.GenerationStep.Carving step, CallbackInfo ci) {
        // Same Overworld-only rule as buildSurface.
        if (level.getLevel().dimension() != Level.OVERWORLD) return;
        // Seed and biome holders are set up before the step check, so this also happens for other
        // carver steps.
        HydrologyManager.setSeed(level.getLevel().getSeed());
        var biomeRegistry = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.BIOME);
        Holder<Biome> riverBiome = biomeRegistry.getHolderOrThrow(net.minecraft.world.level.biome.Biomes.RIVER);
        HydrologyManager.riverBiomeHolder = riverBiome;
        Holder<Biome> frozenRiverBiome = biomeRegistry.getHolderOrThrow(net.minecraft.world.level.biome.Biomes.FROZEN_RIVER);
        
        // Repair only follows the steps whose heights were snapshotted.
        if (step == GenerationStep.Carving.AIR || step == GenerationStep.Carving.LIQUID) {
            ChunkPos chunkPos = chunk.getPos();
            int startX = chunkPos.getMinBlockX();
            int startZ = chunkPos.getMinBlockZ();
            int seaLevel = ((NoiseBasedChunkGenerator) (Object) this).getSeaLevel();
            
            // Each column first tests whether it lies near any river; others are not touched.
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    double worldX = startX + x;
                    double worldZ = startZ + z;
                    
                    boolean inRiver = false;
                    // The generator passed to the river queries is `this`, not the globally stored
                    // one.
                    ChunkGenerator generator = (ChunkGenerator) (Object) this;
                    
                    // A column is in a river if it is near a watershed path or inside a macro river
                    HydrologyManager.WatershedContext mountainCtx = HydrologyManager.evaluateWatershedContext(worldX, worldZ, generator, chunk, randomState, false);
                    // A column within the path width plus 40 blocks counts; width 6 accepts
                    // distances below 46.
                    if (mountainCtx.bestPath != null && mountainCtx.distance < mountainCtx.width + 40.0) {
                        inRiver = true;
                    }

                    RiverContext macroInfo = RiverNetwork.findNearest(worldX, worldZ, generator, chunk, randomState);
                    // A macro result only counts when normDistSq is below 1.0; a null result
                    // leaves the watershed test's answer.
                    if (macroInfo != null && macroInfo.normDistSq() < 1.0) {
                        inRiver = true;
                    }
                    
                    if (inRiver) {
                        // Heights come from the entry hook of this same call on this thread.
                        int[][] originalHeights = ORIGINAL_HEIGHT_CACHE.get();
                        int originalY = originalHeights[x][z];
                        
                        // Ignore oceans
                        Holder<Biome> biomeHolder = chunk.getNoiseBiome(x >> 2, originalY >> 2, z >> 2);
                        // Looser than buildSurface: with sea level 63 only ocean floors below 48
                        // are skipped.
                        if (HydrologyManager.isOceanBiome(biomeHolder)) {
                            if (originalY < seaLevel - 15) continue;
                        }
                        
                        // The plan is recomputed from the pre-carver height, so it matches the one
                        // buildSurface used when that height was unchanged.
                        HydrologyManager.RiverCarving carving = HydrologyManager.calculateRiverCarving(worldX, worldZ, originalY, seaLevel, (ChunkGenerator)(Object)this, chunk, randomState);
                        
                        // Without a modification the old surface is the height to reseal up to.
                        int targetY = carving.modifies ? carving.targetY : originalY;
                        int cavernRoofY = carving.cavernRoofY;
                        // Repair clearing uses the same surface-or-roof limit as buildSurface.
                        int carveTopY = Math.min(originalY, cavernRoofY);
                        
                        // Protection here is built per column and only from structures in this
                        // column's chunk.
                        java.util.BitSet protectedBlocks = new java.util.BitSet(level.getMaxBuildHeight() - level.getMinBuildHeight() + 1);
                        int minH = level.getMinBuildHeight();
                        boolean hasSurfaceStructure = false;
                        
                        // Chunk coordinates of this column, which lies inside the chunk being
                        // carved.
                        ChunkPos colChunkPos = new ChunkPos((int)worldX >> 4, (int)worldZ >> 4);
                        var colStructures = structureManager.startsForStructure(colChunkPos, s -> true);
                        // Each structure start is tested against this column alone, with the same
                        // 8-block padding.
                        for (var start : colStructures) {
                            var sBox = start.getBoundingBox();
                            int pad = 8;
                            // Structure boxes outside the padded range are not inspected further.
                            if (worldX >= sBox.minX() - pad && worldX <= sBox.maxX() + pad && worldZ >= sBox.minZ() - pad && worldZ <= sBox.maxZ() + pad) {
                                for (var piece : start.getPieces()) {
                                    var pBox = piece.getBoundingBox();
                                    // A piece within the padding can still mark the column as
                                    // touching a structure below.
                                    if (worldX >= pBox.minX() - pad && worldX <= pBox.maxX() + pad && worldZ >= pBox.minZ() - pad && worldZ <= pBox.maxZ() + pad) {
                                        // Heights are only protected where the column lies inside
                                        // the piece's own footprint.
                                        if (worldX >= pBox.minX() && worldX <= pBox.maxX() && worldZ >= pBox.minZ() && worldZ <= pBox.maxZ()) {
                                            for (int sy = pBox.minY(); sy <= pBox.maxY(); sy++) {
                                                int bitIndex = sy - minH;
                                                if (bitIndex >= 0) protectedBlocks.set(bitIndex);
                                            }
                                        }
                                        // Unlike buildSurface, a nearby piece that only enters the
                                        // padding also skips the column; a piece spanning Y 64..72
                                        // with targetY 60 and carveTopY 70 overlaps 58..75 and
                                        // does.
                                        if (pBox.minY() <= carveTopY + 5 && pBox.maxY() >= targetY - 2) {
                                            hasSurfaceStructure = true;
                                        }
                                    }
                                }
                            }
                        }
                        
                        // Columns near structures keep whatever the carvers left.
                        if (hasSurfaceStructure) continue;
                        
                        // Pillar columns are filled with stone wherever air or water lies between
                        // the old surface and 15 below sea level.
                        if (carving.isPillar) {
                            for (int y = originalY; y >= seaLevel - 15; y--) {
                                // Protected heights inside the pillar keep their blocks.
                                if (y >= minH && protectedBlocks.get(y - minH)) continue;
                                BlockState s = chunk.getBlockState(new BlockPos(startX + x, y, startZ + z));
                                if (s.isAir() || s.is(Blocks.WATER)) {
                                    // Only air and water are replaced, so carved holes are plugged
                                    // while solid blocks stay.
                                    chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), Blocks.STONE.defaultBlockState(), false);
                                }
                            }
                        } else {
                            // Defaults replaced by local materials if the scan below finds them.
                            BlockState topBlock = Blocks.GRASS_BLOCK.defaultBlockState();
                            BlockState fillerBlock = Blocks.DIRT.defaultBlockState();
                            BlockState baseBlock = Blocks.STONE.defaultBlockState();
                            
                            // Scouting starts at the higher of old surface and just above the
                            // floor and covers 12 blocks, so a raised floor still finds its own
                            // materials.
                            for (int ty = Math.max(originalY, targetY + 1); ty > Math.max(level.getMinBuildHeight(), Math.max(originalY, targetY + 1) - 12); ty--) {
                                BlockState s = chunk.getBlockState(new BlockPos(startX + x, ty, startZ + z));
                                boolean isOre = s.is(Tags.Blocks.ORES);
                                // Water is excluded so a flooded column does not pick water as a
                                // material.
                                if (s.isSolid() && !isOre && !s.is(Blocks.WATER)) { 
                                    topBlock = s; 
                                    fillerBlock = s; 
                                    baseBlock = s;
                                    for (int fy = ty - 1; fy > Math.max(level.getMinBuildHeight(), ty - 6); fy--) {
                                        BlockState fs = chunk.getBlockState(new BlockPos(startX + x, fy, startZ + z));
                                        boolean isFsOre = fs.is(Tags.Blocks.ORES);
                                        // Filler must differ from top and sit within 5 blocks
                                        // below it.
                                        if (fs.isSolid() && !fs.equals(topBlock) && !isFsOre) { 
                                            fillerBlock = fs;
                                            baseBlock = fs;
                                            for (int by = fy - 1; by > Math.max(level.getMinBuildHeight(), fy - 15); by--) {
                                                BlockState bs = chunk.getBlockState(new BlockPos(startX + x, by, startZ + z));
                                                boolean isBsOre = bs.is(Tags.Blocks.ORES);
                                                // Base must differ from filler and sit within 14
                                                // blocks below it.
                                                if (bs.isSolid() && !bs.equals(fillerBlock) && !isBsOre) { baseBlock = bs; break; }
                                            }
                                            // Scanning ends once a filler is found.
                                            break; 
                                        }
                                    }
                                    // Only the first qualifying top block is used.
                                    break; 
                                }
                            }
                            
                            // DEPRESSION FILL LOGIC: Scan DOWN from targetY and fill holes left by the
                            // carvers with local material until solid ground is reached
                            int sealedFloorY = targetY;
                            // Scanning downward from targetY, fills every non-solid block until
                            // solid ground; with targetY 60 and a carver hole from 60 to 54, Y
                            // 60..58 get filler, 57..54 base, and sealedFloorY ends at 54.
                            for (int scan = targetY; scan >= minH; scan--) {
                                // A protected block ends the fill, so it never reaches below a
                                // structure.
                                if (protectedBlocks.get(scan - minH)) break;
                                
                                BlockPos scanPos = new BlockPos(startX + x, scan, startZ + z);
                                BlockState s = chunk.getBlockState(scanPos);
                                
                                // Solid ground means a non-fluid block that renders as a full
                                // block; partial blocks are replaced.
                                if (!s.isAir() && !s.is(Blocks.WATER) && !s.is(Blocks.LAVA) && s.isSolidRender(chunk, scanPos)) {
                                    // Hit solid ground!
                                    break;
                                }
                                // The three blocks nearest targetY take filler, deeper ones base.
                                BlockState sealState = (targetY - scan < 3) ? fillerBlock : baseBlock;
                                chunk.setBlockState(scanPos, sealState, false);
                                // Tracks the lowest sealed block for the repair range below.
                                sealedFloorY = scan;
                            }
                            
                            // The repair reaches at least 8 below the water level; sealed floor 60
                            // with water 64 gives 56.
                            int repairBottomY = Math.min(sealedFloorY, carving.waterLevel - 8);
                            if (carving.isWatershedWall) {
                                // Watershed walls are repaired no deeper than 5 blocks below the water level
                                int minRepairBottomY = carving.waterLevel - 5;
                                // Walls are clamped to the old surface and to 5 below the water
                                // level; water 64, surface 70 and 56 give max(59, 56) = 59.
                                repairBottomY = Math.max(minRepairBottomY, Math.min(repairBottomY, originalY)); 
                            }
                            
                            // Walls repair up to the higher of old surface and two above the
                            // floor; other columns up to the higher of the clearing top and the
                            // water level.
                            int repairTopY = carving.isWatershedWall ? Math.max(originalY, targetY + 2) : Math.max(carveTopY, carving.waterLevel);
                            
                            // The bottom bound is exclusive, so repairBottomY itself is not
                            // rewritten.
                            for (int y = repairTopY; y > repairBottomY; y--) {
                                // Protected heights keep their structure blocks.
                                if (y >= minH && protectedBlocks.get(y - minH)) continue;
                                BlockPos pos = new BlockPos(startX + x, y, startZ + z);
                                BlockState stateToPlace = null;
                                boolean postProcessWater = false;
                                
                                // Heights above the floor become water or air; those at or below
                                // it become local material.
                                if (y > targetY) {
                                    // Space ABOVE the carved path - outside a watershed wall it is filled with water up to the water level
                                    if (!carving.isWatershedWall && y <= carving.waterLevel) {
                                        // A main tunnel is a non-watershed channel whose roof sits
                                        // more than 2 below the surface in terrain more than 5
                                        // above the water.
                                        boolean isMainTunnel = !carving.isWatershed && carving.cavernRoofY < originalY - 2 && originalY > carving.waterLevel + 5;
                                        // With channelWidth 5, distances of 7 or more count as
                                        // wall.
                                        boolean isStoneWall = carving.distanceFromCenter >= carving.channelWidth + 2.0;
                                        
                                        if (isMainTunnel && isStoneWall) {
                                            // Tunnel edges stay solid stone instead of becoming
                                            // water.
                                            stateToPlace = Blocks.STONE.defaultBlockState();
                                        } else {
                                            stateToPlace = Blocks.WATER.defaultBlockState();
                                            // Water in mountain rivers is marked for
                                            // post-processing when placed.
                                            postProcessWater = carving.isMountainRiver;
                                            if (!carving.isWatershed && carving.channelWidth >= 4.0) {
                                                if (carving.distanceFromCenter < carving.channelWidth - 3.5) {
                                                    // Same centre band as buildSurface, passed to the
                                                    // no-op biome hook.
                                                    dynamicwaters$setRiverBiome(chunk, startX + x, y, startZ + z, riverBiome, frozenRiverBiome);
                                                }
                                            }
                                        }
                                    } else {
                                        // Above the water or inside a watershed wall: clear to air
                                        stateToPlace = Blocks.AIR.defaultBlockState();
                                    }
                                } else {
                                    // SPACE WITHIN/BELOW PATH
                                    // If it's a watershed wall, pick appropriate local material
                                    if (carving.isWatershedWall) {
                                        // The top block only caps a wall floor that lies at or
                                        // above the water level.
                                        if (y == targetY && targetY >= carving.waterLevel) {
                                            stateToPlace = topBlock;
                                        } else {
                                            // Local filler for the walls
                                            stateToPlace = (originalY > carving.waterLevel + 2) ? baseBlock : fillerBlock;
                                        }
                                    } else {
                                        // Columns more than 2 above the water level use base,
                                        // others filler.
                                        stateToPlace = (originalY > carving.waterLevel + 2) ? baseBlock : fillerBlock;
                                    }
                                }
                                
                                // The current block decides whether anything is written at heights
                                // up to the floor.
                                BlockState currentState = chunk.getBlockState(pos);
                                // Above targetY every block is overwritten; at or below it only
                                // air, water, lava and non-full blocks are replaced, so solid
                                // ground under the floor stays.
                                boolean shouldOverwrite = currentState.isAir() || currentState.is(Blocks.WATER) || currentState.is(Blocks.LAVA) || !currentState.isSolidRender(chunk, pos) || y > targetY;
                                
                                if (shouldOverwrite && stateToPlace != null) {
                                    chunk.setBlockState(pos, stateToPlace, false);
                                    // Only water written in mountain rivers gets marked.
                                    if (postProcessWater) {
                                        chunk.markPosForPostprocessing(pos);
                                    }
                                }
                            }
                            
                            // Seagrass uses the same hash and thresholds as buildSurface, so the
                            // same columns are chosen in both passes.
                            if (carving.isWatershed && !carving.isWatershedWall) {
                                // Depth in water blocks above the floor.
                                int depth = carving.waterLevel - targetY;
                                // Same deterministic hash as in buildSurface
                                int hash = ((startX + x) * 31337 + (startZ + z) * 42069);
                                hash = hash ^ (hash >> 16);
                                // Value 0..99 used as a percentage.
                                int hashAbs = Math.abs(hash % 100);

                                // Tall seagrass in about 5% of columns with three or more water
                                // blocks.
                                if (depth >= 3 && hashAbs < 5 && targetY >= minH - 1 && !protectedBlocks.get(targetY + 1 - minH) && !protectedBlocks.get(targetY + 2 - minH)) {
                                    // Upper half goes directly above the lower half.
                                    chunk.setBlockState(new BlockPos(startX + x, targetY + 1, startZ + z), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER), false);
                                    chunk.setBlockState(new BlockPos(startX + x, targetY + 2, startZ + z), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), false);
                                } else if (depth >= 2 && hashAbs < 15 && targetY >= minH - 1 && !protectedBlocks.get(targetY + 1 - minH)) {
                                    // Short seagrass in about 15% of columns with two or more
                                    // water blocks.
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
