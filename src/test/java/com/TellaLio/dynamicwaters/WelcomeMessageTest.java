/*
 * Checks that a login with the welcome setting on shows the welcome heading with a link and a
 * disable click, that running the disable click's command replies with a single line and writes
 * showWelcomeMessage = false to the common TOML file, and that the next login shows no welcome.
 * The finally block restores and saves the old value so the file matches it again.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.loader.StandInLoader;

// Job 15: the welcome on login, until a player runs /dynamicwaters disableWelcome from its link.
class WelcomeMessageTest {

    @Test
    void loginWelcomesUntilTheDisableLinkIsRunAndSaved() throws Exception {
        MinecraftServer server = TestHost.server();
        boolean was = Config.SHOW_WELCOME_MESSAGE.get();
        try {
            Config.SHOW_WELCOME_MESSAGE.set(true);
            ServerPlayer p = TestHost.login("Welcomed", 0, 2944, 80, 128);
            assertTrue(text(p).contains("§b§lWelcome to Dynamic Waters!"));
            assertEquals("https://chat.example/invite", click(p, ClickEvent.Action.OPEN_URL));
            String disable = click(p, ClickEvent.Action.RUN_COMMAND);
            assertEquals("/dynamicwaters disableWelcome", disable);

            // Cleared so the next assertion sees only the command's reply, not the login lines.
            p.chat.clear();
            server.runCommand(p, disable);
            assertEquals(List.of("§aDynamic Waters welcome message has been disabled for future worlds."), text(p));
            // The command must persist the change to disk, not only set the value in memory.
            assertTrue(Files.readString(StandInLoader.configDir().resolve("dynamicwaters-common.toml")).contains("showWelcomeMessage = false"));
            server.remove(p);

            // Logging in again with the same name checks the saved setting, not state held on the
            // old player.
            ServerPlayer again = TestHost.login("Welcomed", 0, 2944, 80, 128);
            assertTrue(text(again).stream().noneMatch(s -> s.contains("Welcome")), text(again).toString());
            server.remove(again);
        } finally {
            Config.SHOW_WELCOME_MESSAGE.set(was);
            Config.SHOW_WELCOME_MESSAGE.save();
        }
    }

    private static List<String> text(ServerPlayer p) {
        return p.chat.stream().map(Component::getString).toList();
    }

    /**
     * Value of the first chat component whose style has a click event of the given action;
     * orElseThrow fails the test when none has one.
     */
    private static String click(ServerPlayer p, ClickEvent.Action action) {
        return p.chat.stream().map(c -> c.getStyle().getClickEvent()).filter(e -> e != null && e.getAction() == action)
                .map(ClickEvent::getValue).findFirst().orElseThrow();
    }
}
