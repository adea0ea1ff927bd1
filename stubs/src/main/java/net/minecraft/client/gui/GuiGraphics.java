// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: plain host stand-in that keeps what was drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    // Every draw call in order: "text x,y #rrggbb string", "fill x1,y1,x2,y2 #aarrggbb",
    // "gradient x1,y1,x2,y2 #from #to", "panorama <cube map> <width>x<height> fade <alpha>".
    public final List<String> drawn = new ArrayList<>();
    // Just the strings drawn, in order.
    public final List<String> texts = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add("text " + x + "," + y + " #" + String.format("%06x", color & 0xFFFFFF) + " " + text);
        texts.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + "," + y1 + "," + x2 + "," + y2 + " #" + String.format("%08x", color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        drawn.add("gradient " + x1 + "," + y1 + "," + x2 + "," + y2 + " #" + String.format("%08x", colorFrom) + " #" + String.format("%08x", colorTo));
    }
}
