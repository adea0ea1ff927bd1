// Stand-in for FML's net.neoforged.fml.ModContainer: plain host stand-in, not the real class.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() { return modId; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    // Host side: the configs the mod registered, for the loader to load and for the configuration screen.
    public List<ModConfig> getConfigs() { return configs; }
}
