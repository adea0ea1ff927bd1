// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: plain host stand-in, not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * No equals here, so components compare by identity, unlike Minecraft, which compares contents,
 * style and siblings.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : Language.getInstance().getOrDefault(key));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    /**
     * Gives the plain text here, unlike Minecraft, whose toString describes the component's
     * structure.
     */
    @Override
    public String toString() { return getString(); }
}
