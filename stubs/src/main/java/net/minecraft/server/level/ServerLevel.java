// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: plain host stand-in, not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    // The host's constructor: the game's takes its save, settings and spawners instead.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registryAccess,
                       ChunkGenerator generator, RandomState randomState, long seed) {
        super(dimension, registryAccess, false, generator.getMinY(), generator.getGenDepth());
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public int getSeaLevel() {
        return chunkSource.getGenerator().getSeaLevel();
    }

    // Generates the chunk when it is missing, as the game loads one on demand.
    @Override
    public LevelChunk getChunk(int x, int z) {
        return chunkSource.getChunk(x, z, true);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return chunkSource.hasChunk(x, z);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        entities.add(player);
    }

    /**
     * Always returns true here; the game's version posts EntityJoinLevelEvent and refuses a
     * duplicate UUID, returning false in those cases.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    // One game tick: time moves on and every entity still here ticks (removed or moved-away ones are dropped).
    public void tick(BooleanSupplier hasTimeLeft) {
        // Only game time and entities advance here; the game's tick also runs weather, block and
        // fluid ticks, chunk ticks and mob spawning.
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved() || e.level() != this) entities.remove(e);
            else e.tick();
        }
        players.removeIf(p -> p.isRemoved() || p.level() != this);
    }
}
