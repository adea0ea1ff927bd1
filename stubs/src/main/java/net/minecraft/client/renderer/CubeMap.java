// Stand-in for Minecraft's net.minecraft.client.renderer.CubeMap: plain host stand-in, not the real class.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

// The six panorama faces <base>_0.png .. <base>_5.png.
public class CubeMap {
    final ResourceLocation base;

    public CubeMap(ResourceLocation base) {
        this.base = base;
    }
}
