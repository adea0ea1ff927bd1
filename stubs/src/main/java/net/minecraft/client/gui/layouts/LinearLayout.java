// Stand-in for Minecraft's net.minecraft.client.gui.layouts.LinearLayout: plain host stand-in, not the real class.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

// Children in a column, each centred across it.
public class LinearLayout extends AbstractLayout {
    private final List<LayoutElement> children = new ArrayList<>();
    private int spacing;

    /**
     * Only the vertical form exists here; the game's class also has horizontal().
     */
    public static LinearLayout vertical() {
        return new LinearLayout();
    }

    public LinearLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public <T extends LayoutElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    @Override
    public void visitChildren(Consumer<LayoutElement> visitor) {
        children.forEach(visitor);
    }

    @Override
    public void arrangeElements() {
        super.arrangeElements();
        int top = 0;
        width = 0;
        for (LayoutElement e : children) width = Math.max(width, e.getWidth());
        for (LayoutElement e : children) {
            e.setPosition(getX() + (width - e.getWidth()) / 2, getY() + top);
            top += e.getHeight() + spacing;
        }
        height = Math.max(0, top - spacing);
    }
}
