/*
 * Adds a small aqua "D" button to the title screen that opens the mod's own configuration screen,
 * and registers the river bubble particle provider on the mod bus. The button goes just right of
 * the mods-list button when that button is found among the screen's widgets, and otherwise at a
 * fixed offset from the screen centre.
 */
package com.TellaLio.dynamicwaters.client;

import com.TellaLio.dynamicwaters.Config;
import com.TellaLio.dynamicwaters.client.gui.DWConfigScreen;
import com.TellaLio.dynamicwaters.registry.ModParticles;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.particle.BubbleParticle;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "dynamicwaters", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class MainMenuButtonHandler {
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof TitleScreen)) return;
        
        // The setting is read on every title screen init, so switching it off in the config screen
        // takes effect the next time the title screen is built.
        if (!Config.SHOW_MAIN_MENU_BUTTON.get()) return;

        // This is the fallback position: on an 854 by 480 screen it gives x = 427 + 128 = 555 and
        // y = 120 + 96 = 216.
        int x = event.getScreen().width / 2 + 104 + 24;
        int y = event.getScreen().height / 4 + 48 + 48;
        

        for (var listener : event.getListenersList()) {
            if (listener instanceof AbstractWidget widget) {
                // The label is compared with the current text of both translation keys, so the
                // match follows the game language, and the first matching widget wins.
                if (widget.getMessage().getString().equals(I18n.get("fml.menu.mods")) || widget.getMessage().getString().equals(I18n.get("fml.menu.mods.title"))) {
                    // Four pixels right of the mods button and on the same row, replacing the
                    // fallback.
                    x = widget.getX() + widget.getWidth() + 4;
                    y = widget.getY();
                    break;
                }
            }
        }

        // The title screen is passed in as the parent, so closing the config screen comes back
        // here.
        event.addListener(Button.builder(Component.literal("D").withStyle(ChatFormatting.AQUA), b -> Minecraft.getInstance().setScreen(new DWConfigScreen(event.getScreen())))
                .bounds(x, y, 20, 20)
                .tooltip(Tooltip.create(Component.literal("Dynamic Waters Config")))
                .build());
    }

    // Particle providers are registered on the mod bus, so this needs a subscriber of its own.
    @EventBusSubscriber(modid = "dynamicwaters", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
            // River bubbles look and move like vanilla bubbles; the sprite is named in particles/river_bubble.json
            event.registerSpriteSet(ModParticles.RIVER_BUBBLE.get(), BubbleParticle.Provider::new);
        }
    }
}
