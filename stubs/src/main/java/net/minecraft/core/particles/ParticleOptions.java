// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: plain host stand-in, not the real class.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
