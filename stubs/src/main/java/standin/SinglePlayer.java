// The stand-in host's single-player start (not a Minecraft class): the game's part from launch to a player typing commands.
package standin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.StoringChunkProgressListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import standin.loader.StandInLoader;
import standin.world.CoastWorld;

// Usage: [--seed N] [--mods a,b] [--config DIR] [command line ...]
public final class SinglePlayer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int SPAWN_RADIUS = 2;

    public static void main(String[] args) throws InterruptedException {
        long seed = 12345;
        Set<String> mods = Set.of();
        Path config = Path.of("run", "config");
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--seed" -> seed = Long.parseLong(args[++i]);
                case "--mods" -> mods = Set.of(args[++i].split(","));
                case "--config" -> config = Path.of(args[++i]);
                default -> commands.add(args[i]);
            }
        }
        StandInLoader.load(mods, config);

        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        draw(mc, "");

        // The overworld: ocean toward -x, the coast near x = 1024, hills inland; spawn on land just past the shore.
        CoastWorld world = CoastWorld.coast(seed, 0, 1024);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD, CoastWorld.REGISTRY_ACCESS, world.generator, world.randomState, seed);
        server.addLevel(level);
        server.startServer();
        int spawnX = 1024 - 200;
        while (world.heightAt(spawnX, 0) < CoastWorld.SEA_LEVEL) spawnX++;
        spawnX += 32;
        ChunkPos spawn = new ChunkPos(spawnX >> 4, 0);

        // The server thread generates the spawn chunks while the client renders the loading screen.
        StoringChunkProgressListener progress = StoringChunkProgressListener.createFromGameruleRadius(SPAWN_RADIUS);
        progress.updateSpawnPos(spawn);
        mc.setScreen(new LevelLoadingScreen(progress));
        Thread serverThread = new Thread(() -> {
            // Unlike the game's worker pool, this one thread generates the 25 chunks in turn,
            // since SPAWN_RADIUS 2 spans x and z from 2 below to 2 above the spawn chunk.
            for (int cx = spawn.x - SPAWN_RADIUS; cx <= spawn.x + SPAWN_RADIUS; cx++) {
                for (int cz = spawn.z - SPAWN_RADIUS; cz <= spawn.z + SPAWN_RADIUS; cz++) {
                    level.getChunk(cx, cz);
                    progress.onStatusChange(new ChunkPos(cx, cz), ChunkStatus.FULL);
                }
            }
        }, "Server thread");
        LOGGER.info("Preparing start region for dimension minecraft:overworld");
        long start = System.currentTimeMillis();
        serverThread.start();
        String shown = "";
        // The loading screen is redrawn only when a 500 ms join times out and once more at the
        // end, not every frame as in the game, and draw prints a frame only when its text changed.
        while (serverThread.isAlive()) {
            shown = draw(mc, shown);
            serverThread.join(500);
        }
        draw(mc, shown);
        LOGGER.info("Time elapsed: {} ms", System.currentTimeMillis() - start);
        mc.level = new ClientLevel(level);
        mc.setScreen(null);

        ServerPlayer player = new ServerPlayer(server, level, "Player", 2);
        player.setPos(spawnX + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, spawnX, 0), 0.5);
        server.placeNewPlayer(player, SPAWN_RADIUS);
        int read = printChat(player, 0);
        for (String line : commands) {
            System.out.println("> " + line);
            server.runCommand(player, line);
            read = printChat(player, read);
        }

        // River water: a column whose top block is water where the terrain without rivers is dry land.
        int river = 0;
        for (int x = (spawn.x - SPAWN_RADIUS) * 16; x < (spawn.x + SPAWN_RADIUS + 1) * 16; x++) {
            for (int z = (spawn.z - SPAWN_RADIUS) * 16; z < (spawn.z + SPAWN_RADIUS + 1) * 16; z++) {
                BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
                if (world.heightAt(x, z) >= CoastWorld.SEA_LEVEL && !level.getFluidState(top).isEmpty()) river++;
            }
        }
        int side = (2 * SPAWN_RADIUS + 1) * 16;
        System.out.println("River water: " + river + " of the " + side * side + " generated columns around spawn ("
                + spawnX + ", 0) hold it (water on top where the terrain without rivers is dry land)");
        // The process exits right after the count, with no game loop to keep the world running.
        System.exit(0);
    }

    // One frame of the current screen; prints its panorama and texts, on one line, when they changed.
    private static String draw(Minecraft mc, String shown) {
        GuiGraphics g = new GuiGraphics(mc);
        mc.screen.render(g, 0, 0, 0);
        String frame = "[" + mc.screen.getClass().getSimpleName() + "] " + String.join(" | ", g.drawn.stream()
                .filter(d -> d.startsWith("text ") || d.startsWith("panorama "))
                .map(d -> d.startsWith("text ") ? d.split(" ", 4)[3] : "(" + d + ")").toList());
        if (!frame.equals(shown)) System.out.println(frame);
        return frame;
    }

    // The chat lines from the given one on, without the colour codes.
    private static int printChat(ServerPlayer player, int from) {
        for (int i = from; i < player.chat.size(); i++) {
            System.out.println("[Chat] " + player.chat.get(i).getString().replaceAll("§.", ""));
        }
        return player.chat.size();
    }
}
