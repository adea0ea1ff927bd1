// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen (with NeoForge's Mods button): plain host stand-in.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    // The stand-in makes worlds from its start command, so these buttons only show where they sit.
    @Override
    protected void init() {
        int y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), b -> {}).bounds(width / 2 - 100, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("fml.menu.mods"), b -> {}).bounds(width / 2 - 100, y + 48, 98, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, "Minecraft 1.21.1", 2, height - 10, 0xFFFFFF);
    }

    @Override
    protected void renderPanorama(GuiGraphics graphics, float partialTick) {
        PANORAMA.render(graphics, width, height, 1.0F, partialTick);
    }
}
