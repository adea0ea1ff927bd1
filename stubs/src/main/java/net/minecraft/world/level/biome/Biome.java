// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: plain host stand-in.
package net.minecraft.world.level.biome;

public final class Biome {
    private final MobSpawnSettings mobSettings;

    // Stand-in: the real one is built by Biome.BiomeBuilder from climate, effects, features and spawns.
    public Biome(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }
}
