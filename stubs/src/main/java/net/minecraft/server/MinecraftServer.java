// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server as a plain host, not the real class.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Commands commands = new Commands();

    // Host side: the levels are made by whoever starts the server, then added here before startServer().
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public Commands getCommands() { return commands; }

    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    // The console's lines go to the log.
    public void sendSystemMessage(Component message) { LOGGER.info(message.getString()); }

    // Server start: the command tree is built (mods add theirs), then the starting event.
    public void startServer() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    // A player joins their level; then the chunks already loaded around them are sent (watched).
    public void placeNewPlayer(ServerPlayer player, int viewDistance) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        LOGGER.info("{} joined the game", player.getScoreboardName());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        ChunkPos c = player.chunkPosition();
        for (int dx = -viewDistance; dx <= viewDistance; dx++) {
            for (int dz = -viewDistance; dz <= viewDistance; dz++) {
                if (player.serverLevel().hasChunk(c.x + dx, c.z + dz)) watchChunk(player, new ChunkPos(c.x + dx, c.z + dz));
            }
        }
    }

    public void watchChunk(ServerPlayer player, ChunkPos pos) {
        ServerLevel level = player.serverLevel();
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(player, level.getChunk(pos.x, pos.z), level));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.discard();
        LOGGER.info("{} left the game", player.getScoreboardName());
    }

    public void respawn(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    public void changeDimension(ServerPlayer player, ServerLevel to) {
        ServerLevel from = player.serverLevel();
        player.setLevel(to);
        to.addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.dimension(), to.dimension()));
    }

    // A line the player typed in chat, run through the command tree as that player.
    public void runCommand(ServerPlayer player, String line) {
        int permission = 0;
        while (permission < 4 && player.hasPermissions(permission + 1)) permission++;
        Vec3 pos = player.position();
        commands.performPrefixedCommand(new CommandSourceStack(this, player, pos, player.serverLevel(), permission, player.getScoreboardName()), line);
    }

    // One server tick: each level ticks (its entities with it) between NeoForge's level tick events.
    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : List.copyOf(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
    }
}
