// Stand-in for Minecraft's net.minecraft.client.gui.components.StringWidget: plain host stand-in, not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    public StringWidget(Component message, Font font) {
        super(0, 0, font.width(message), font.lineHeight, message);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fixed white here; the game's string widget draws in a settable color, white by default.
        renderString(graphics, 0xFFFFFF);
    }
}
