// Stand-in for FML's net.neoforged.fml.ModList: plain host stand-in, not the real class.
package net.neoforged.fml;

import java.util.Optional;

import standin.loader.StandInLoader;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() { return INSTANCE; }

    // The mod itself, the game and the other mods the starter says are loaded.
    public boolean isLoaded(String modId) {
        return StandInLoader.modIds().contains(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        ModContainer c = StandInLoader.container();
        return c != null && c.getModId().equals(modId) ? Optional.of(c) : Optional.empty();
    }
}
