/*
 * Builds a one-page settings screen with a title header, two labelled two-column grids of toggles
 * and density choices, a button to the full NeoForge configuration screen, and a Done footer. Each
 * control writes its value to Config and saves it as soon as it changes, so there is no apply or
 * cancel step. Widgets are created at 0,0 with fixed sizes, registered with the screen, and then
 * placed by the layout.
 */
package com.TellaLio.dynamicwaters.client.gui;

import com.TellaLio.dynamicwaters.Config;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.layouts.SpacerElement;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

public class DWConfigScreen extends Screen {
    /**
     * The screen shown again on Done or close, and the parent given to the advanced configuration
     * screen.
     */
    private final Screen lastScreen;
    public HeaderAndFooterLayout layout;

    public DWConfigScreen(Screen lastScreen) {
        super(Component.literal("Dynamic Waters Configuration").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        // A fresh layout each time: init runs again when the window is resized
        this.layout = new HeaderAndFooterLayout(this);

        LinearLayout content = LinearLayout.vertical().spacing(6);

        content.addChild(new StringWidget(Component.literal("Generation").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD), this.font));
        GridLayout genGrid = new GridLayout().spacing(8);
        GridLayout.RowHelper genRowHelper = genGrid.createRowHelper(2);

        // Each on/off button starts from the current config value, and its callback sets and saves
        // that value, so every click is written out at once.
        genRowHelper.addChild(CycleButton.onOffBuilder(Config.ENABLE_watersheds.get())
                .create(0, 0, 150, 20, Component.translatable("dynamicwaters.configuration.enableWatersheds"), (b, v) -> { Config.ENABLE_watersheds.set(v); Config.ENABLE_watersheds.save(); }));
        genRowHelper.addChild(CycleButton.onOffBuilder(Config.ENABLE_normal_rivers.get())
                .create(0, 0, 150, 20, Component.translatable("dynamicwaters.configuration.enableNormalRivers"), (b, v) -> { Config.ENABLE_normal_rivers.set(v); Config.ENABLE_normal_rivers.save(); }));
        // Each density level's label is a translation key built from the enum constant's name, and
        // clicking cycles through the DensityLevel values in their declared order.
        genRowHelper.addChild(CycleButton.builder((Config.DensityLevel v) -> Component.translatable("dynamicwaters.configuration.DensityLevel." + v.name())).withValues(Config.DensityLevel.values())
                .withInitialValue(Config.MOUNTAIN_RIVER_DENSITY.get())
                .create(0, 0, 150, 20, Component.translatable("dynamicwaters.configuration.mountainRiverDensity"), (b, v) -> { Config.MOUNTAIN_RIVER_DENSITY.set(v); Config.MOUNTAIN_RIVER_DENSITY.save(); }));
        genRowHelper.addChild(CycleButton.builder((Config.DensityLevel v) -> Component.translatable("dynamicwaters.configuration.DensityLevel." + v.name())).withValues(Config.DensityLevel.values())
                .withInitialValue(Config.MOUNTAIN_RIVER_OCEAN_DENSITY.get())
                .create(0, 0, 150, 20, Component.translatable("dynamicwaters.configuration.mountainRiverOceanDensity"), (b, v) -> { Config.MOUNTAIN_RIVER_OCEAN_DENSITY.set(v); Config.MOUNTAIN_RIVER_OCEAN_DENSITY.save(); }));
        content.addChild(genGrid);
        

        content.addChild(new StringWidget(Component.literal("Visuals & Immersion").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD), this.font));
        GridLayout visGrid = new GridLayout().spacing(8);
        GridLayout.RowHelper visRowHelper = visGrid.createRowHelper(2);

        visRowHelper.addChild(CycleButton.onOffBuilder(Config.ENABLE_RIVER_PARTICLES.get())
                .create(0, 0, 150, 20, Component.translatable("dynamicwaters.configuration.enableRiverParticles"), (b, v) -> { Config.ENABLE_RIVER_PARTICLES.set(v); Config.ENABLE_RIVER_PARTICLES.save(); }));
        visRowHelper.addChild(CycleButton.onOffBuilder(Config.ENABLE_RIVER_SOUND.get())
                .create(0, 0, 150, 20, Component.translatable("dynamicwaters.configuration.enableRiverSound"), (b, v) -> { Config.ENABLE_RIVER_SOUND.set(v); Config.ENABLE_RIVER_SOUND.save(); }));
        visRowHelper.addChild(CycleButton.onOffBuilder(Config.CUSTOM_MAIN_MENU_PANORAMA.get())
                .create(0, 0, 150, 20, Component.translatable("dynamicwaters.configuration.customMainMenuPanorama"), (b, v) -> { Config.CUSTOM_MAIN_MENU_PANORAMA.set(v); Config.CUSTOM_MAIN_MENU_PANORAMA.save(); }));
        // Turning this off removes the title screen's "D" button the next time the title screen
        // initialises.
        visRowHelper.addChild(CycleButton.onOffBuilder(Config.SHOW_MAIN_MENU_BUTTON.get())
                .create(0, 0, 150, 20, Component.translatable("dynamicwaters.configuration.showMainMenuButton"), (b, v) -> { Config.SHOW_MAIN_MENU_BUTTON.set(v); Config.SHOW_MAIN_MENU_BUTTON.save(); }));
        content.addChild(visGrid);
        
        content.addChild(SpacerElement.height(4));
        // A width of 308 matches one grid row: two 150-wide buttons plus the 8-pixel column
        // spacing.
        content.addChild(Button.builder(Component.literal("Advanced Settings (Widths, Speeds, Lists)...").withStyle(ChatFormatting.GRAY), b -> {
            // If no mod container with this id is found, the click does nothing. The advanced
            // screen gets lastScreen as its parent, so leaving it goes back past this screen.
            ModList.get().getModContainerById("dynamicwaters").ifPresent(m -> {
                this.minecraft.setScreen(new ConfigurationScreen(m, lastScreen));
            });
        }).width(308).build());

        this.layout.addToHeader(new StringWidget(this.title, this.font));
        this.layout.addToContents(content);
        this.layout.addToFooter(Button.builder(CommonComponents.GUI_DONE, b -> {
            this.onClose();
        }).width(200).build());

        // Every widget in the header, contents and footer has to be added to the screen before it
        // is drawn or receives input.
        this.layout.visitWidgets(widget -> {
            AbstractWidget w = this.addRenderableWidget(widget);
        });

        // Arranging last replaces the 0,0 positions given at creation with the header, contents
        // and footer placement.
        this.layout.arrangeElements();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);

        // Drawn over the normal background, the gradient tints it blue and grows more opaque
        // toward the bottom as the alpha rises from 0x99 to 0xEE.
        graphics.fillGradient(0, 0, this.width, this.height, 0x99003366, 0xEE001133);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one rather than closing back to the game.
        this.minecraft.setScreen(this.lastScreen);
    }
}
