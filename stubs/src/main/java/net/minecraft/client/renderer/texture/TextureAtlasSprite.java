// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: plain host stand-in, not the real class.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

// A sprite is just its name here; nothing is drawn from it.
public class TextureAtlasSprite {
    public final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }
}
