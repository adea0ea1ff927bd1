// Stand-in for Minecraft's net.minecraft.world.level.levelgen.carver.CanyonCarverConfiguration: plain host stand-in.
package net.minecraft.world.level.levelgen.carver;

public class CanyonCarverConfiguration extends CarverConfiguration {
    public CanyonCarverConfiguration(float probability) {
        super(probability);
    }
}
