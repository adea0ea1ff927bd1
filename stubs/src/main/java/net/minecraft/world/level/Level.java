// Stand-in for Minecraft's net.minecraft.world.level.Level: plain host stand-in, not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import standin.level.LevelEffects;

// Blocks are read and written through the level's chunks; a subclass says where its chunks come from.
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    // Host-only record of the sounds and particles played here.
    public final LevelEffects effects = new LevelEffects();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final int minBuildHeight;
    private final int height;
    protected long gameTime;
    private float rainLevel;
    private float thunderLevel;
    private int shapeUpdateDepth;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide, int minBuildHeight, int height) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    // The chunk at chunk coordinates, or null when this level has none there.
    @Override
    public abstract LevelChunk getChunk(int x, int z);

    @Override
    public boolean hasChunk(int x, int z) {
        return getChunk(x, z) != null;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Always null in this stub. In the game, a server level returns the server it runs on.
     */
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Fixed at 63 here. In the game, a server level takes its sea level from its chunk generator.
     */
    @Override
    public int getSeaLevel() {
        return 63;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    /**
     * Here the thunder level is not scaled by the rain level, and the sky is not checked. The
     * game's isThundering does both.
     */
    public boolean isThundering() {
        return thunderLevel > 0.9F;
    }

    public void setRainLevel(float level) {
        rainLevel = level;
    }

    public void setThunderLevel(float level) {
        thunderLevel = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return false;
        BlockState old = chunk.setBlockState(pos, state, false);
        if (old == null) return false;
        // Neighbours reshape to the new block (a flow override above water goes when its water does).
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && shapeUpdateDepth < 16) {
            // Here shape updates stop at 16 levels deep, where the game allows 512. The stub also
            // sends no neighbour-changed calls for UPDATE_NEIGHBORS and no light updates.
            shapeUpdateDepth++;
            try {
                for (Direction d : Direction.values()) {
                    BlockPos n = pos.relative(d);
                    BlockState ns = getBlockState(n);
                    BlockState updated = ns.updateShape(d.getOpposite(), state, this, n, pos);
                    if (updated != ns) setBlock(n, updated, flags & ~Block.UPDATE_NEIGHBORS);
                }
            } finally {
                shapeUpdateDepth--;
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /**
     * Does nothing here. In the game, a server level sends the change to clients tracking the
     * chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunk(x >> 4, z >> 4);
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x & 15, z & 15) + 1;
    }

    // Where no chunk is there, the game's empty chunk answers plains.
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // The block's own quart cell answers here. The game's biome lookup also applies a fuzzy
        // zoom over neighbouring cells.
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return registryAccess.registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS);
        return chunk.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    @Override
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        effects.sounds.add(new LevelEffects.Sound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch));
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        effects.sounds.add(new LevelEffects.Sound(x, y, z, sound, source, volume, pitch));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        effects.particles.add(new LevelEffects.Particle(particle, x, y, z, dx, dy, dz, false));
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        effects.particles.add(new LevelEffects.Particle(particle, x, y, z, dx, dy, dz, true));
    }
}
