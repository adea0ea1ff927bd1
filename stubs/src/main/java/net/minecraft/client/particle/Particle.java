// Stand-in for Minecraft's net.minecraft.client.particle.Particle: plain host stand-in, not the real class.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    // Public (protected in the game) so tests and the start can read where a particle is, how it drifts and its sprite.
    public double x;
    public double y;
    public double z;
    public double xd;
    public double yd;
    public double zd;
    public TextureAtlasSprite sprite;

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void pickSprite(SpriteSet sprites) {
        sprite = sprites.get(RandomSource.create());
    }
}
