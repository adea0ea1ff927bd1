// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: plain host stand-in, not the real interface.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    ChunkAccess getChunk(int x, int z);

    boolean hasChunk(int x, int z);

    // The first free y above the column's highest block of the heightmap's kind.
    int getHeight(Heightmap.Types type, int x, int z);

    Holder<Biome> getBiome(BlockPos pos);

    int getSeaLevel();

    boolean isClientSide();

    RegistryAccess registryAccess();
}
