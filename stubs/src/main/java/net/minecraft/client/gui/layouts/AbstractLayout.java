// Stand-in for Minecraft's net.minecraft.client.gui.layouts.AbstractLayout: plain host stand-in, not the real class.
package net.minecraft.client.gui.layouts;

public abstract class AbstractLayout implements Layout {
    protected int width;
    protected int height;
    private int x;
    private int y;

    // Moving a layout moves what it holds.
    @Override
    public void setX(int x) {
        int dx = x - this.x;
        visitChildren(e -> e.setX(e.getX() + dx));
        this.x = x;
    }

    @Override
    public void setY(int y) {
        int dy = y - this.y;
        visitChildren(e -> e.setY(e.getY() + dy));
        this.y = y;
    }

    @Override
    public void arrangeElements() {
        Layout.super.arrangeElements();
    }

    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
}
