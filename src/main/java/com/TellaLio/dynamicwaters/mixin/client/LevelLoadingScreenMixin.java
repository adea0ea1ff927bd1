/*
 * Draws a Dynamic Waters progress readout under the world-loading screen while
 * LoadingProgressTracker reports generation, reading its shared isGenerating, progress and state
 * fields on every frame.
 */
package com.TellaLio.dynamicwaters.mixin.client;

import com.TellaLio.dynamicwaters.client.LoadingProgressTracker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelLoadingScreen.class)
public abstract class LevelLoadingScreenMixin extends Screen {

    /**
     * Exists only to satisfy the Screen superclass constructor that the mixin class extends.
     */
    protected LevelLoadingScreenMixin(Component title) {
        super(title);
    }

    /**
     * Injecting at TAIL draws after the vanilla render has finished, so these lines appear over
     * its content.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void renderDynamicWatersProgress(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Nothing is drawn outside generation.
        if (!LoadingProgressTracker.isGenerating) return;

        int centerY = this.height / 2;

        String progress = LoadingProgressTracker.progress + "%";
        String dwLabel = "Dynamic Waters: ";
        String state = LoadingProgressTracker.state;

        // The lines stack 15 pixels apart, starting 60 below the vertical centre, so a height of
        // 240 puts them at y 180, 195 and 210.
        int textY = centerY + 60;

        // Progress Percentage
        String fullText = dwLabel + progress;
        int textWidth = this.font.width(fullText);
        // Text is centred with (width - textWidth) / 2, so a 400-wide screen and 120-wide text
        // start at x 140.
        guiGraphics.drawString(this.font, fullText, (this.width - textWidth) / 2, textY, 0xFFFFFF);

        // State text
        int stateWidth = this.font.width(state);
        guiGraphics.drawString(this.font, state, (this.width - stateWidth) / 2, textY + 15, 0xAAAAAA);

        // The warning appears only when progress equals exactly 100.
        if (LoadingProgressTracker.progress == 100) {
            String warning = "Minecraft may freeze momentarily, do not click anything!";
            int warningWidth = this.font.width(warning);
            guiGraphics.drawString(this.font, warning, (this.width - warningWidth) / 2, textY + 30, 0xFF5555);
        }
    }
}
