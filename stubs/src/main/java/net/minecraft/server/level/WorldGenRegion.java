// Stand-in for Minecraft's net.minecraft.server.level.WorldGenRegion: plain host stand-in, not the real class.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

// The view of the level a generating chunk gets: its own chunk plus the level's already loaded ones.
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    @Override
    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public ChunkAccess getChunk(int x, int z) {
        ChunkPos c = center.getPos();
        // Any loaded chunk of the level can be reached and a missing one gives null, unlike
        // Minecraft, whose region covers a fixed square around the center and throws outside it.
        return c.x == x && c.z == z ? center : level.getChunkSource().getChunkNow(x, z);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return getChunk(x, z) != null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        ChunkAccess chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        ChunkAccess chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        // The flags argument is ignored here.
        return chunk != null && chunk.setBlockState(pos, state, false) != null;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        ChunkAccess chunk = getChunk(x >> 4, z >> 4);
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x & 15, z & 15) + 1;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        ChunkAccess chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    @Override
    public int getSeaLevel() {
        return level.getSeaLevel();
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public RandomSource getRandom() {
        // Shares the level's random, unlike Minecraft, where each region has its own, seeded from
        // its center chunk.
        return level.getRandom();
    }

    @Override
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
