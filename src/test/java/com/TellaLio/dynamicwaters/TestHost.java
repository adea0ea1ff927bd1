package com.TellaLio.dynamicwaters;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import standin.loader.StandInLoader;
import standin.world.CoastWorld;

// Shared setup: the mod loaded once per JVM by the stand-in loader, one server with a coast-and-hills overworld.
public final class TestHost {
    /**
     * Tests that build regions directly pass this to HydrologyManager.setSeed, so it must match
     * the seed WORLD is built from.
     */
    public static final long SEED = 12345L;
    // Ocean towards -x, the coast at x=1024 inside main-river region (0, 0), hills rising inland.
    public static final CoastWorld WORLD = CoastWorld.coast(SEED, 0, 1024);

    private static MinecraftServer server;

    private TestHost() {}

    /**
     * Synchronized because tests and their threads may call it at once. The loader runs and the
     * server is built only on the first call, with no other mods and config under
     * target/test-config.
     */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            StandInLoader.load(Set.of(), Path.of("target", "test-config"));
            server = new MinecraftServer();
            server.addLevel(new ServerLevel(server, Level.OVERWORLD, CoastWorld.REGISTRY_ACCESS, WORLD.generator, WORLD.randomState, WORLD.seed));
            server.startServer();
        }
        return server;
    }

    /**
     * Starts the shared server first if no test has yet.
     */
    public static ServerLevel level() {
        return server().overworld();
    }

    // Logs a player in at the given spot; permission 2 can run the mod's commands.
    public static ServerPlayer login(String name, int permission, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server(), level(), name, permission);
        player.setPos(x, y, z);
        server().placeNewPlayer(player, 2);
        return player;
    }
}
