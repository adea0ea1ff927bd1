// Stand-in for Minecraft's net.minecraft.client.renderer.PanoramaRenderer: plain host stand-in, not the real class.
package net.minecraft.client.renderer;

import net.minecraft.client.gui.GuiGraphics;

public class PanoramaRenderer {
    private final CubeMap cubeMap;

    public PanoramaRenderer(CubeMap cubeMap) {
        this.cubeMap = cubeMap;
    }

    public void render(GuiGraphics graphics, int width, int height, float fade, float partialTick) {
        graphics.drawn.add("panorama " + cubeMap.base + " " + width + "x" + height + " fade " + fade);
    }
}
