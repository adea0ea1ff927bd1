// Stand-in for FML's net.neoforged.fml.event.config.ModConfigEvent: plain host stand-in, not the real class.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

// Not abstract: mods listen to the base class for loading and reloading alike.
public class ModConfigEvent extends Event {
    private final ModConfig config;

    ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() { return config; }

    /**
     * NeoForge also has Reloading and Unloading.
     */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) { super(config); }
    }
}
