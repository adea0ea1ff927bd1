// Stand-in for Minecraft's net.minecraft.network.chat.Component: plain host stand-in, not the real class.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();

    // The text as the game shows it, section-sign codes kept, siblings appended.
    String getString();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
