/*
 * Replaces the background of any screen whose class name contains "Config" with a mod panorama
 * under a dark tint, but only when the panorama option is on. The injection runs at the head of
 * Screen.renderBackground for every screen. It cancels the normal background only when it has
 * drawn its own. The panorama renderer is created on first use and then shared by all matching
 * screens.
 */
package com.TellaLio.dynamicwaters.mixin;

import com.TellaLio.dynamicwaters.Config;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.PanoramaRenderer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class ConfigurationScreenMixin {

    /**
     * Built on the first matching render and reused from then on; being static, it is shared by
     * every screen instance.
     */
    private static PanoramaRenderer DYNAMIC_WATERS_PANORAMA;

    @Inject(method = {"renderBackground", "m_280273_"}, at = @At("HEAD"), cancellable = true)
    private void onRenderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        Screen screen = (Screen) (Object) this;
        String className = screen.getClass().getSimpleName();
        
        // Only apply to screens whose class name looks like a config screen
        if (className.contains("Config") || className.contains("Configuration")) {
            // The null check covers the config value not existing yet; in that case, or with the
            // option off, the vanilla background is drawn.
            if (Config.CUSTOM_MAIN_MENU_PANORAMA != null && Config.CUSTOM_MAIN_MENU_PANORAMA.get()) {
                if (DYNAMIC_WATERS_PANORAMA == null) {
                    CubeMap customCubeMap = new CubeMap(ResourceLocation.fromNamespaceAndPath("dynamicwaters", "textures/gui/title/background/panorama"));
                    DYNAMIC_WATERS_PANORAMA = new PanoramaRenderer(customCubeMap);
                }
                
                DYNAMIC_WATERS_PANORAMA.render(graphics, screen.width, screen.height, 1.0f, partialTick);
                
                graphics.fill(0, 0, screen.width, screen.height, 0xAA000000); // Dark tint over the panorama
                ci.cancel();
            }
        }
    }
}
