// Stand-in for Minecraft's net.minecraft.world.level.levelgen.carver.WorldCarver: plain host stand-in.
package net.minecraft.world.level.levelgen.carver;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.apache.commons.lang3.mutable.MutableBoolean;

public abstract class WorldCarver<C extends CarverConfiguration> {
    public static final WorldCarver<CaveCarverConfiguration> CAVE = new CaveWorldCarver();
    public static final WorldCarver<CanyonCarverConfiguration> CANYON = new CanyonWorldCarver();

    public abstract boolean carve(CarvingContext context, C config, ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeAccessor,
                                  RandomSource random, Aquifer aquifer, ChunkPos chunkPos, CarvingMask carvingMask);

    public boolean isStartChunk(C config, RandomSource random) {
        return random.nextFloat() <= config.probability;
    }

    // Carves every block of the ellipsoid that lies inside the chunk; true if any block was carved.
    protected boolean carveEllipsoid(CarvingContext context, C config, ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeAccessor,
                                     Aquifer aquifer, double x, double y, double z, double horizontalRadius, double verticalRadius,
                                     CarvingMask carvingMask) {
        ChunkPos chunkPos = chunk.getPos();
        int minY = context.getMinGenY() + 1;
        int maxY = context.getMinGenY() + context.getGenDepth() - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();
        MutableBoolean reachedSurface = new MutableBoolean(false);
        boolean carved = false;
        for (int bx = Math.max(chunkPos.getMinBlockX(), (int) Math.floor(x - horizontalRadius)); bx <= Math.min(chunkPos.getMaxBlockX(), (int) Math.floor(x + horizontalRadius)); bx++) {
            for (int bz = Math.max(chunkPos.getMinBlockZ(), (int) Math.floor(z - horizontalRadius)); bz <= Math.min(chunkPos.getMaxBlockZ(), (int) Math.floor(z + horizontalRadius)); bz++) {
                reachedSurface.setFalse();
                for (int by = Math.min(maxY, (int) Math.floor(y + verticalRadius)); by >= Math.max(minY, (int) Math.floor(y - verticalRadius)); by--) {
                    double dx = (bx + 0.5 - x) / horizontalRadius;
                    double dy = (by + 0.5 - y) / verticalRadius;
                    double dz = (bz + 0.5 - z) / horizontalRadius;
                    // Minecraft's version also passes a skip checker that can spare blocks; here
                    // each unmasked block inside the ellipsoid is carved.
                    if (dx * dx + dy * dy + dz * dz >= 1.0 || carvingMask.get(bx & 15, by, bz & 15)) {
                        continue;
                    }
                    carvingMask.set(bx & 15, by, bz & 15);
                    pos.set(bx, by, bz);
                    carved |= carveBlock(context, config, chunk, biomeAccessor, carvingMask, pos, checkPos, aquifer, reachedSurface);
                }
            }
        }
        return carved;
    }

    protected boolean carveBlock(CarvingContext context, C config, ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeAccessor,
                                 CarvingMask carvingMask, BlockPos.MutableBlockPos pos, BlockPos.MutableBlockPos checkPos,
                                 Aquifer aquifer, MutableBoolean reachedSurface) {
        BlockState state = chunk.getBlockState(pos);
        // Minecraft also counts mycelium as surface.
        if (state.is(Blocks.GRASS_BLOCK)) {
            reachedSurface.setTrue();
        }
        if (!canReplaceBlock(config, state)) {
            return false;
        }
        // Minecraft returns lava at or below the config's lava level before asking the aquifer;
        // this stub never does.
        BlockState substance = aquifer.computeSubstance(new DensityFunction.SinglePointContext(pos.getX(), pos.getY(), pos.getZ()), 0.0);
        if (substance == null) {
            return false;
        }
        chunk.setBlockState(pos, substance, false);
        // A cave opening under grass leaves the dirt below the hole grassy, as on a surface.
        checkPos.set(pos.getX(), pos.getY() - 1, pos.getZ());
        // Minecraft lets the surface rules choose the block for that dirt, also under fluid; here
        // it is always grass, and only under air.
        if (reachedSurface.isTrue() && substance.isAir() && chunk.getBlockState(checkPos).is(Blocks.DIRT)) {
            chunk.setBlockState(checkPos, Blocks.GRASS_BLOCK.defaultBlockState(), false);
        }
        return true;
    }

    // Carvers cut through solid ground only, never through fluids or air.
    protected boolean canReplaceBlock(C config, BlockState state) {
        // Minecraft tests the config's replaceable block set instead.
        return state.isSolid() && state.getFluidState().isEmpty();
    }
}
