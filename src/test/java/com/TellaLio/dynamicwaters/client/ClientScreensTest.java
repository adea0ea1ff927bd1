/*
 * Drives the client screens headlessly: the title screen's "D" button beside Mods opens
 * DWConfigScreen, whose cycle buttons each flip one setting and save it, and the panorama setting
 * decides which panorama and overlay layers the title and config screens draw. Backgrounds are
 * read back from the text records GuiGraphics keeps in drawn, filtered to full-screen layers. Each
 * test stores the settings it changes and restores them in finally, then resets the screen.
 */
package com.TellaLio.dynamicwaters.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import com.TellaLio.dynamicwaters.Config;
import com.TellaLio.dynamicwaters.TestHost;
import com.TellaLio.dynamicwaters.client.gui.DWConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.level.progress.StoringChunkProgressListener;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.loader.StandInLoader;

// Jobs 18 and 19: the title screen's "D" button, the mod's config screen and the panorama backgrounds.
class ClientScreensTest {
    /**
     * Panorama records as background() returns them: texture path, size 427x240 and fade 1.0; only
     * the namespace differs between the two.
     */
    private static final String MOD_PANORAMA = "panorama dynamicwaters:textures/gui/title/background/panorama 427x240 fade 1.0";
    private static final String VANILLA_PANORAMA = "panorama minecraft:textures/gui/title/background/panorama 427x240 fade 1.0";
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void titleScreen() {
        TestHost.server();
        // With no level loaded, setScreen(null) opens the title screen instead of closing all
        // screens.
        mc.level = null;
    }

    @Test
    void dButtonOpensTheConfigScreenWhoseButtonsToggleAndSave() throws Exception {
        boolean show = Config.SHOW_MAIN_MENU_BUTTON.get();
        try {
            Config.SHOW_MAIN_MENU_BUTTON.set(false);
            mc.setScreen(null);
            assertNull(find(mc.screen, "D"));
            Config.SHOW_MAIN_MENU_BUTTON.set(true);
            mc.setScreen(null);
            Screen title = mc.screen;
            AbstractButton mods = find(title, "Mods"), d = find(title, "D");
            // The D button must sit 4 pixels right of the Mods button's edge, on the same row.
            assertEquals(List.of(mods.getX() + mods.getWidth() + 4, mods.getY()), List.of(d.getX(), d.getY()));

            d.onPress();
            DWConfigScreen config = assertInstanceOf(DWConfigScreen.class, mc.screen);
            List<ConfigValue<?>> settings = List.of(Config.ENABLE_watersheds, Config.ENABLE_normal_rivers,
                    Config.MOUNTAIN_RIVER_DENSITY, Config.MOUNTAIN_RIVER_OCEAN_DENSITY, Config.ENABLE_RIVER_PARTICLES,
                    Config.ENABLE_RIVER_SOUND, Config.CUSTOM_MAIN_MENU_PANORAMA, Config.SHOW_MAIN_MENU_BUTTON);
            Set<ConfigValue<?>> toggled = new HashSet<>();
            // Only cycle buttons flip settings; Done and the advanced-settings button are plain
            // buttons and skipped.
            for (var w : config.children()) {
                if (!(w instanceof CycleButton<?> b)) continue;
                // All listed values are snapshotted before and after each press, so a button that
                // changes the wrong setting, or two, is caught.
                List<Object> before = settings.stream().map(v -> (Object) v.get()).toList();
                b.onPress();
                List<Object> after = settings.stream().map(v -> (Object) v.get()).toList();
                // Read before restoring, so the file still shows the pressed value.
                List<String> file = Files.readAllLines(StandInLoader.configDir().resolve("dynamicwaters-common.toml"));
                List<Integer> changed = IntStream.range(0, settings.size()).filter(i -> !after.get(i).equals(before.get(i))).boxed().toList();
                // Put it back at once: region prefetch threads read the generation settings.
                for (int i : changed) restore(settings.get(i), before.get(i));
                // Exactly one setting took the button's new value, and the file has it.
                assertEquals(1, changed.size(), b.getMessage().getString());
                ConfigValue<?> v = settings.get(changed.get(0));
                Object now = after.get(changed.get(0));
                // The setting that changed must now hold the value the button shows.
                assertEquals(b.getValue(), now);
                // The last path element is the key as written in the TOML file, on a line of the
                // form "key = value".
                String key = v.getPath().get(v.getPath().size() - 1);
                assertTrue(file.stream().anyMatch(l -> l.trim().startsWith(key + " = ") && l.contains(now.toString())), key);
                toggled.add(v);
            }
            // Set equality means every listed setting is reached by some button; any extra button
            // would have failed the single-change check.
            assertEquals(Set.copyOf(settings), toggled);

            // Done must return to the very title screen instance that opened the config screen.
            find(config, "Done").onPress();
            assertSame(title, mc.screen);
            find(title, "D").onPress();
            find(mc.screen, "Advanced Settings (Widths, Speeds, Lists)...").onPress();
            assertInstanceOf(ConfigurationScreen.class, mc.screen);
        } finally {
            restore(Config.SHOW_MAIN_MENU_BUTTON, show);
            mc.setScreen(null);
        }
    }

    @Test
    void panoramaSettingSwapsTitleAndConfigBackgrounds() {
        boolean panorama = Config.CUSTOM_MAIN_MENU_PANORAMA.get();
        try {
            // One screen of each kind: title, the mod's config screen, the platform's
            // configuration screen and a non-config loading screen.
            Screen title = new TitleScreen(), config = new DWConfigScreen(title);
            Screen neoforge = new ConfigurationScreen(StandInLoader.container(), title);
            Screen loading = new LevelLoadingScreen(StoringChunkProgressListener.createFromGameruleRadius(1));
            String gradient = "gradient 0,0,427,240 #99003366 #ee001133";
            String dim = "fill 0,0,427,240 #40000000", tint = "fill 0,0,427,240 #aa000000";

            Config.CUSTOM_MAIN_MENU_PANORAMA.set(true);
            assertEquals(List.of(MOD_PANORAMA, dim), background(title));
            assertEquals(List.of(MOD_PANORAMA, tint, gradient), background(config));
            // The platform's configuration screen gets the mod panorama and tint too, but not the
            // mod screen's gradient.
            assertEquals(List.of(MOD_PANORAMA, tint), background(neoforge));
            // Only config screens (by class name) get it.
            assertEquals(List.of(VANILLA_PANORAMA, dim), background(loading));

            Config.CUSTOM_MAIN_MENU_PANORAMA.set(false);
            assertEquals(List.of(VANILLA_PANORAMA, dim), background(title));
            // With the setting off, the mod's config screen falls back to the vanilla panorama and
            // dim but keeps its gradient on top.
            assertEquals(List.of(VANILLA_PANORAMA, dim, gradient), background(config));
            assertEquals(List.of(VANILLA_PANORAMA, dim), background(neoforge));
            // The mod's panorama faces ship with the mod.
            for (int i = 0; i < 6; i++) {
                // Six faces, numbered 0 to 5, must be found on the test classpath.
                assertNotNull(getClass().getResource("/assets/dynamicwaters/textures/gui/title/background/panorama_" + i + ".png"));
            }
        } finally {
            Config.CUSTOM_MAIN_MENU_PANORAMA.set(panorama);
            mc.setScreen(null);
        }
    }

    // The screen's full-screen layers (panorama, fills and gradients over the whole window), in draw order.
    private List<String> background(Screen screen) {
        mc.setScreen(screen);
        GuiGraphics g = new GuiGraphics(mc);
        // Mid-frame: the panorama turns with the partial tick and keeps its fade
        screen.render(g, 0, 0, 0.5f);
        // Only full-screen layers are kept: panoramas, fills starting at 0,0 and gradients;
        // buttons and text are dropped.
        return g.drawn.stream().filter(s -> s.startsWith("panorama") || s.startsWith("fill 0,0,") || s.startsWith("gradient")).toList();
    }

    private static AbstractButton find(Screen screen, String label) {
        // First child button whose label matches; null when none does, so assertNull can test for
        // a missing button.
        return screen.children().stream().filter(w -> w instanceof AbstractButton b && b.getMessage().getString().equals(label))
                .map(w -> (AbstractButton) w).findFirst().orElse(null);
    }

    /**
     * The cast lets a wildcard value take an Object; save writes it back so the TOML file is left
     * as found.
     */
    @SuppressWarnings("unchecked")
    private static void restore(ConfigValue<?> value, Object old) {
        ((ConfigValue<Object>) value).set(old);
        value.save();
    }
}
