// Stand-in for Minecraft's net.minecraft.client.gui.layouts.HeaderAndFooterLayout: plain host stand-in, not the real class.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;
import net.minecraft.client.gui.screens.Screen;

// A header band at the top, a footer band at the bottom and the contents centred between, all across the screen.
public class HeaderAndFooterLayout implements Layout {
    /**
     * Both bands stay 33 high here; the game's layout lets a screen set its header and footer
     * heights.
     */
    private static final int BAND = 33;
    private final Screen screen;
    private final LinearLayout header = LinearLayout.vertical();
    private final LinearLayout contents = LinearLayout.vertical();
    private final LinearLayout footer = LinearLayout.vertical();

    public HeaderAndFooterLayout(Screen screen) {
        this.screen = screen;
    }

    public <T extends LayoutElement> T addToHeader(T child) {
        return header.addChild(child);
    }

    public <T extends LayoutElement> T addToContents(T child) {
        return contents.addChild(child);
    }

    public <T extends LayoutElement> T addToFooter(T child) {
        return footer.addChild(child);
    }

    @Override
    public void visitChildren(Consumer<LayoutElement> visitor) {
        visitor.accept(header);
        visitor.accept(contents);
        visitor.accept(footer);
    }

    @Override
    public void arrangeElements() {
        Layout.super.arrangeElements();
        int w = screen.width, h = screen.height;
        header.setPosition((w - header.getWidth()) / 2, (BAND - header.getHeight()) / 2);
        footer.setPosition((w - footer.getWidth()) / 2, h - BAND + (BAND - footer.getHeight()) / 2);
        contents.setPosition((w - contents.getWidth()) / 2, BAND + Math.max(0, (h - 2 * BAND - contents.getHeight()) / 2));
    }

    @Override public void setX(int x) { }
    @Override public void setY(int y) { }
    @Override public int getX() { return 0; }
    @Override public int getY() { return 0; }
    @Override public int getWidth() { return screen.width; }
    @Override public int getHeight() { return screen.height; }
}
