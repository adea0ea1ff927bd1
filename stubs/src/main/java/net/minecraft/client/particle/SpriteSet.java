// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet: plain host stand-in, not the real interface.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(RandomSource random);
}
