// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: plain host stand-in, not the real class.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

// The server level's chunks; a missing chunk is generated on demand by running the generator's stages.
// Lookups never wait, so worker threads may ask while a chunk generates.
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    /**
     * Chunks stay loaded here for good; the game unloads chunks that no player is near.
     */
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.asLong(x, z));
    }

    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    public int getLoadedChunksCount() {
        return chunks.size();
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        return chunk != null || !load ? chunk : generate(x, z);
    }

    /**
     * Unlike the game's staged pipeline, this stub runs only biomes, noise, surface and carving,
     * skipping structures, features and light, then posts the load event as a new chunk.
     */
    private synchronized LevelChunk generate(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        if (chunk != null) return chunk;
        ProtoChunk proto = new ProtoChunk(new ChunkPos(x, z), level);
        StructureManager structures = level.structureManager();
        generator.createBiomes(randomState, Blender.empty(), structures, proto).join();
        generator.fillFromNoise(Blender.empty(), randomState, structures, proto).join();
        WorldGenRegion region = new WorldGenRegion(level, proto);
        generator.buildSurface(region, structures, randomState, proto);
        generator.applyCarvers(region, level.getSeed(), randomState, new BiomeManager(proto, level.getSeed()), structures, proto, GenerationStep.Carving.AIR);
        chunk = new LevelChunk(level, proto);
        chunks.put(ChunkPos.asLong(x, z), chunk);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level, true));
        return chunk;
    }
}
