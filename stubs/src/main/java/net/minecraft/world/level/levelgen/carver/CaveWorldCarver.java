// Stand-in for Minecraft's net.minecraft.world.level.levelgen.carver.CaveWorldCarver: plain host stand-in.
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

// Stand-in: one winding tunnel that starts and stays inside the chunk.
public class CaveWorldCarver extends WorldCarver<CaveCarverConfiguration> {
    @Override
    public boolean carve(CarvingContext context, CaveCarverConfiguration config, ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeAccessor,
                         RandomSource random, Aquifer aquifer, ChunkPos chunkPos, CarvingMask carvingMask) {
        double x = chunkPos.getMinBlockX() + 4 + random.nextInt(8);
        double z = chunkPos.getMinBlockZ() + 4 + random.nextInt(8);
        // The start height here is always 16 to 125 blocks above the floor and exactly one tunnel
        // is cut, while the game's cave carver samples height from its configuration and a random
        // tunnel count that may be zero.
        double y = context.getMinGenY() + 16 + random.nextInt(110);
        double yaw = random.nextFloat() * Math.PI * 2;
        boolean carved = false;
        for (int step = 0; step < 24; step++) {
            double radius = 1.5 + random.nextFloat();
            carved |= carveEllipsoid(context, config, chunk, biomeAccessor, aquifer, x, y, z, radius, radius * 0.8, carvingMask);
            yaw += (random.nextFloat() - 0.5) * 0.8;
            x += Math.cos(yaw);
            z += Math.sin(yaw);
            y += (random.nextFloat() - 0.5) * 0.6;
        }
        return carved;
    }
}
