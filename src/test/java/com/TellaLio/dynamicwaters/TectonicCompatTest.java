/*
 * Checks that, with the mod id tectonic present and the disable setting on, both a server start
 * and a config Loading event rewrite config/tectonic.json with underground_rivers set to false,
 * and a login then shows the two chat lines. With the setting off the file is left as written, and
 * without that mod id no line mentions it. The finally block restores the mod set and setting and
 * deletes the file.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import standin.loader.StandInLoader;

// Job 23: with Tectonic, its underground rivers are turned off in config/tectonic.json and players are told.
class TectonicCompatTest {
    /**
     * Only underground_rivers holds true, so replacing "true" with "false" gives exactly the
     * expected file, and the other keys must come through unchanged.
     */
    private static final String ON = "{\"continents\":{\"underground_rivers\":true,\"scale\":2},\"other\":1}";
    private static final List<String> LINES = List.of("§e[Dynamic Waters] Compatibility with mod Tectonic is still beta.",
            "§a[Dynamic Waters] Tectonic underground rivers were automatically disabled for better performance.");

    @Test
    void undergroundRiversTurnOffOnConfigLoadAndServerStartAndLoginTellsIt() throws Exception {
        MinecraftServer server = TestHost.server();
        StandInLoader loader = StandInLoader.get();
        Path json = FMLPaths.CONFIGDIR.get().resolve("tectonic.json");
        // The other loaded mod ids, without the platform's and this mod's own, so the test can add
        // or drop tectonic on top of them.
        Set<String> mods = new HashSet<>(StandInLoader.modIds());
        mods.removeAll(Set.of("minecraft", "neoforge", loader.modId()));
        boolean was = Config.DISABLE_TECTONIC_UNDERGROUND_RIVERS.get();
        ModConfig config = loader.modContainer().getConfigs().stream().filter(c -> c.getSpec() == Config.SPEC).findFirst().orElseThrow();
        try {
            Set<String> withTectonic = new HashSet<>(mods);
            withTectonic.add("tectonic");
            StandInLoader.setOtherMods(withTectonic);
            Config.DISABLE_TECTONIC_UNDERGROUND_RIVERS.set(true);
            // The enabled file is rewritten before each trigger, so each one alone must flip the
            // flag.
            for (Runnable trigger : List.<Runnable>of(() -> new MinecraftServer().startServer(), () -> loader.modBus().post(new ModConfigEvent.Loading(config)))) {
                Files.writeString(json, ON);
                trigger.run();
                JsonObject read = JsonParser.parseString(Files.readString(json)).getAsJsonObject();
                // Compared as parsed JSON, so the rewritten file's key order and spacing do not
                // matter.
                assertEquals(JsonParser.parseString(ON.replace("true", "false")), read);
            }
            ServerPlayer p = TestHost.login("TectonicFan", 0, 2944, 80, 128);
            assertTrue(text(p).containsAll(LINES));
            server.remove(p);

            Config.DISABLE_TECTONIC_UNDERGROUND_RIVERS.set(false);
            Files.writeString(json, ON);
            new MinecraftServer().startServer();
            loader.modBus().post(new ModConfigEvent.Loading(config));
            // With the setting off, neither trigger may touch the file: it must match byte for
            // byte.
            assertEquals(ON, Files.readString(json));

            // Dropping the mod id while the setting stays off must also silence both chat lines.
            StandInLoader.setOtherMods(mods);
            p = TestHost.login("TectonicFan", 0, 2944, 80, 128);
            assertTrue(text(p).stream().noneMatch(s -> s.contains("Tectonic")));
            server.remove(p);
        } finally {
            StandInLoader.setOtherMods(mods);
            Config.DISABLE_TECTONIC_UNDERGROUND_RIVERS.set(was);
            Files.deleteIfExists(json);
        }
    }

    private static List<String> text(ServerPlayer p) {
        return p.chat.stream().map(Component::getString).toList();
    }
}
