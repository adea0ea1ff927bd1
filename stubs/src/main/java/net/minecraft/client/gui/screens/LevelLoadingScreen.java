// Stand-in for Minecraft's net.minecraft.client.gui.screens.LevelLoadingScreen: plain host stand-in, not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.progress.StoringChunkProgressListener;

public class LevelLoadingScreen extends Screen {
    private final StoringChunkProgressListener progressListener;

    public LevelLoadingScreen(StoringChunkProgressListener progressListener) {
        super(Component.translatable("narrator.screen.loading"));
        this.progressListener = progressListener;
    }

    // The spawn chunks' progress in the middle of the screen.
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        String percent = progressListener.getProgress() + "%";
        graphics.drawString(font, percent, (width - font.width(percent)) / 2, height / 2 - 30 - 4, 0xFFFFFF);
    }
}
