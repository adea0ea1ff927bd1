// Stand-in for Minecraft's net.minecraft.network.chat.Style: plain host stand-in, not the real class.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * No equals or hashCode here, so styles compare by identity, unlike Minecraft's, which compares
 * every field.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class), null, null);

    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.formats = formats;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public ClickEvent getClickEvent() { return clickEvent; }

    public HoverEvent getHoverEvent() { return hoverEvent; }

    public Style withClickEvent(ClickEvent event) { return new Style(color, formats, event, hoverEvent); }

    public Style withHoverEvent(HoverEvent event) { return new Style(color, formats, clickEvent, event); }

    public Style withColor(ChatFormatting color) { return new Style(color, formats, clickEvent, hoverEvent); }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        if (format.isColor()) return withColor(format);
        Set<ChatFormatting> f = EnumSet.noneOf(ChatFormatting.class);
        f.addAll(formats);
        f.add(format);
        return new Style(color, f, clickEvent, hoverEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", formats=" + formats + ", click=" + clickEvent + ", hover=" + hoverEvent + "}";
    }
}
