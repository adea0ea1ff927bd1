// Stand-in for Minecraft's net.minecraft.world.level.levelgen.carver.CaveCarverConfiguration: plain host stand-in.
package net.minecraft.world.level.levelgen.carver;

public class CaveCarverConfiguration extends CarverConfiguration {
    public CaveCarverConfiguration(float probability) {
        super(probability);
    }
}
