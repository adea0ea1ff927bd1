// Stand-in for Minecraft's net.minecraft.world.level.levelgen.carver.CarverConfiguration: plain host stand-in.
package net.minecraft.world.level.levelgen.carver;

public class CarverConfiguration {
    // Chance that a chunk starts a carving.
    public final float probability;

    public CarverConfiguration(float probability) {
        this.probability = probability;
    }
}
