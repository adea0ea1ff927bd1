/*
 * Draws the mod's own panorama cube map behind the title screen and cancels the vanilla panorama
 * render when the config option is on. When the option is off, or its config value does not exist
 * yet, vanilla rendering runs unchanged.
 */
package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.Config;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.PanoramaRenderer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    /**
     * Shared by all title screens. It is built lazily on the first render with the option on and
     * reused after that.
     */
    private static PanoramaRenderer DYNAMIC_WATERS_PANORAMA;

    /**
     * Forces the TitleScreen to use our custom panorama renderer instead of the default one.
     */
    @Inject(method = {
            "renderPanorama",
            "m_280039_"
    }, at = @At("HEAD"), cancellable = true)
    private void onRenderPanorama(GuiGraphics guiGraphics, float partialTick, CallbackInfo ci) {
        if (Config.CUSTOM_MAIN_MENU_PANORAMA != null && Config.CUSTOM_MAIN_MENU_PANORAMA.get()) {
            if (DYNAMIC_WATERS_PANORAMA == null) {
                CubeMap customCubeMap = new CubeMap(ResourceLocation.fromNamespaceAndPath("dynamicwaters", "textures/gui/title/background/panorama"));
                DYNAMIC_WATERS_PANORAMA = new PanoramaRenderer(customCubeMap);
            }

            Screen screen = (Screen) (Object) this;
            // Alpha is fixed at 1.0, and the screen's current width and height are passed on each
            // frame, so resizing is followed.
            DYNAMIC_WATERS_PANORAMA.render(guiGraphics, screen.width, screen.height, 1.0F, partialTick);

            ci.cancel();
        }
    }
}
