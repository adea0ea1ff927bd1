// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: plain host stand-in, not the real class.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
