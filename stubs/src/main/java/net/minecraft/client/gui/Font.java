// Stand-in for Minecraft's net.minecraft.client.gui.Font: plain host stand-in, not the real class.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

// Every glyph is 6 pixels wide (5 plus a gap); section-sign format codes take no room.
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else w += 6;
        }
        return w;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
