// Stand-in for Minecraft's net.minecraft.client.particle.PlayerCloudParticle: plain host stand-in, not the real class.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

public class PlayerCloudParticle extends Particle {
    PlayerCloudParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            PlayerCloudParticle p = new PlayerCloudParticle(level, x, y, z, xd, yd, zd);
            // Random sprite here; the game's cloud takes its sprite from its age instead.
            p.pickSprite(sprites);
            return p;
        }
    }
}
