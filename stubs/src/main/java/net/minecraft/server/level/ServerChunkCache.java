// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: plain host stand-in, not the real class.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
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
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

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

    public synchronized boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.asLong(x, z));
    }

    public synchronized LevelChunk getChunkNow(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    public synchronized int getLoadedChunksCount() {
        return chunks.size();
    }

    public synchronized LevelChunk getChunk(int x, int z, boolean load) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        if (chunk != null || !load) return chunk;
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
