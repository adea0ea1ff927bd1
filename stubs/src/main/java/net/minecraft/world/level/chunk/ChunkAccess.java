// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: plain host stand-in, not the real class.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess implements BlockGetter, BiomeManager.NoiseBiomeSource {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    private final Storage storage;

    // Blocks live in 16-high sections of palette indices; a section that is all air stays null.
    static final class Storage {
        final short[][] sections;
        /**
         * One palette serves the whole chunk and never shrinks. The game keeps a resizing palette
         * in each section.
         */
        final List<BlockState> palette = new ArrayList<>();
        final Map<BlockState, Short> ids = new HashMap<>();
        final Holder<Biome>[] biomes;
        final Set<BlockPos> postProcessing = new HashSet<>();

        @SuppressWarnings("unchecked")
        Storage(int height) {
            sections = new short[(height + 15) >> 4][];
            biomes = new Holder[16 * (height >> 2)];
            palette.add(Blocks.AIR.defaultBlockState());
            ids.put(Blocks.AIR.defaultBlockState(), (short) 0);
        }
    }

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
        this.storage = new Storage(levelHeightAccessor.getHeight());
    }

    // A chunk that takes over another's blocks and biomes, as a finished proto chunk becomes a level chunk.
    protected ChunkAccess(ChunkAccess from) {
        this.chunkPos = from.chunkPos;
        this.levelHeightAccessor = from.levelHeightAccessor;
        this.storage = from.storage;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinBuildHeight() {
        return levelHeightAccessor.getMinBuildHeight();
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    private static int index(int x, int y, int z) {
        return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return Blocks.AIR.defaultBlockState();
        short[] s = storage.sections[(y - getMinBuildHeight()) >> 4];
        return s == null ? Blocks.AIR.defaultBlockState() : storage.palette.get(s[index(pos.getX(), y, pos.getZ())]);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    // Returns the state that was there, or null when nothing changed.
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        // Only the stored state changes here. The game's chunk also updates its heightmaps and
        // block entities, and runs the removal hook of the old block and the placement hook of the
        // new one.
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        int sec = (y - getMinBuildHeight()) >> 4;
        short[] s = storage.sections[sec];
        if (s == null) {
            if (state == Blocks.AIR.defaultBlockState()) return null;
            s = storage.sections[sec] = new short[4096];
        }
        int i = index(pos.getX(), y, pos.getZ());
        BlockState old = storage.palette.get(s[i]);
        if (old == state) return null;
        Short id = storage.ids.get(state);
        if (id == null) {
            id = (short) storage.palette.size();
            storage.palette.add(state);
            storage.ids.put(state, id);
        }
        s[i] = id;
        return old;
    }

    // The y of the column's highest block the heightmap type counts (local or world x/z), or one below the floor.
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The column is scanned on each call, because no heightmaps are stored here as they are in
        // the game.
        for (int sec = storage.sections.length - 1; sec >= 0; sec--) {
            short[] s = storage.sections[sec];
            if (s == null) continue;
            for (int ly = 15; ly >= 0; ly--) {
                if (type.isOpaque().test(storage.palette.get(s[index(x, ly, z)]))) return getMinBuildHeight() + (sec << 4) + ly;
            }
        }
        return getMinBuildHeight() - 1;
    }

    // Quart (4x4x4) coordinates; x and z may be local or world quarts.
    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        int minQ = getMinBuildHeight() >> 2;
        int qy = Math.max(0, Math.min((getHeight() >> 2) - 1, y - minQ));
        return storage.biomes[(qy * 4 + (z & 3)) * 4 + (x & 3)];
    }

    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int qx0 = chunkPos.x << 2, qz0 = chunkPos.z << 2, minQ = getMinBuildHeight() >> 2;
        for (int qy = 0; qy < getHeight() >> 2; qy++) {
            for (int qz = 0; qz < 4; qz++) {
                for (int qx = 0; qx < 4; qx++) {
                    storage.biomes[(qy * 4 + qz) * 4 + qx] = resolver.getNoiseBiome(qx0 + qx, minQ + qy, qz0 + qz, sampler);
                }
            }
        }
    }

    public void markPosForPostprocessing(BlockPos pos) {
        storage.postProcessing.add(pos.immutable());
    }
}
