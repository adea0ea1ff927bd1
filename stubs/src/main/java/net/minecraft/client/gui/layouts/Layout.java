// Stand-in for Minecraft's net.minecraft.client.gui.layouts.Layout: plain host stand-in, not the real interface.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;

public interface Layout extends LayoutElement {
    void visitChildren(Consumer<LayoutElement> visitor);

    @Override
    default void visitWidgets(Consumer<AbstractWidget> visitor) {
        visitChildren(e -> e.visitWidgets(visitor));
    }

    // Inner layouts first, so each knows its size before it is placed.
    default void arrangeElements() {
        visitChildren(e -> {
            if (e instanceof Layout l) l.arrangeElements();
        });
    }
}
