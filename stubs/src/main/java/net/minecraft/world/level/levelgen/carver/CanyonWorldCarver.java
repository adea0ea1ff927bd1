// Stand-in for Minecraft's net.minecraft.world.level.levelgen.carver.CanyonWorldCarver: plain host stand-in.
package net.minecraft.world.level.levelgen.carver;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;

// Stand-in: one narrow, tall, straight cut across the chunk.
public class CanyonWorldCarver extends WorldCarver<CanyonCarverConfiguration> {
    @Override
    public boolean carve(CarvingContext context, CanyonCarverConfiguration config, ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeAccessor,
                         RandomSource random, Aquifer aquifer, ChunkPos chunkPos, CarvingMask carvingMask) {
        double z = chunkPos.getMinBlockZ() + 4 + random.nextInt(8);
        // The height here is always 40 to 79 blocks above the generation floor, whereas the game's
        // canyon carver samples it from its configuration's height provider.
        double y = context.getMinGenY() + 40 + random.nextInt(40);
        boolean carved = false;
        for (int x = chunkPos.getMinBlockX(); x <= chunkPos.getMaxBlockX(); x++) {
            carved |= carveEllipsoid(context, config, chunk, biomeAccessor, aquifer, x + 0.5, y, z, 1.5, 8.0, carvingMask);
        }
        return carved;
    }
}
