// Stand-in for Minecraft's net.minecraft.client.particle.BubbleParticle: plain host stand-in, not the real class.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

public class BubbleParticle extends Particle {
    BubbleParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        // Motion kept as given; the game's bubble also sets size and lifetime and dies outside
        // water.
        super(level, x, y, z, xd, yd, zd);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprite;

        public Provider(SpriteSet sprite) {
            this.sprite = sprite;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            BubbleParticle p = new BubbleParticle(level, x, y, z, xd, yd, zd);
            p.pickSprite(sprite);
            return p;
        }
    }
}
