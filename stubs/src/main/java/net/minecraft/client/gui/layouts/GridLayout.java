// Stand-in for Minecraft's net.minecraft.client.gui.layouts.GridLayout: plain host stand-in, not the real class.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

// Children in rows and columns; each column as wide as its widest child, each row as tall as its tallest.
public class GridLayout extends AbstractLayout {
    private final List<LayoutElement> children = new ArrayList<>();
    private final List<int[]> cells = new ArrayList<>();
    private int spacing;

    public GridLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public <T extends LayoutElement> T addChild(T child, int row, int column) {
        children.add(child);
        cells.add(new int[] {row, column});
        return child;
    }

    public RowHelper createRowHelper(int columns) {
        return new RowHelper(columns);
    }

    @Override
    public void visitChildren(Consumer<LayoutElement> visitor) {
        children.forEach(visitor);
    }

    @Override
    public void arrangeElements() {
        super.arrangeElements();
        int rows = 0, cols = 0;
        for (int[] c : cells) {
            rows = Math.max(rows, c[0] + 1);
            cols = Math.max(cols, c[1] + 1);
        }
        int[] colX = new int[cols + 1];
        int[] rowY = new int[rows + 1];
        for (int i = 0; i < children.size(); i++) {
            int[] c = cells.get(i);
            colX[c[1] + 1] = Math.max(colX[c[1] + 1], children.get(i).getWidth() + spacing);
            rowY[c[0] + 1] = Math.max(rowY[c[0] + 1], children.get(i).getHeight() + spacing);
        }
        for (int i = 1; i <= cols; i++) colX[i] += colX[i - 1];
        for (int i = 1; i <= rows; i++) rowY[i] += rowY[i - 1];
        for (int i = 0; i < children.size(); i++) {
            int[] c = cells.get(i);
            // Each child sits at its cell's top-left corner, and one spacing serves rows and
            // columns; the game's grid also aligns children within cells, lets a child span
            // several cells and keeps row and column spacing apart.
            children.get(i).setPosition(getX() + colX[c[1]], getY() + rowY[c[0]]);
        }
        width = Math.max(0, colX[cols] - spacing);
        height = Math.max(0, rowY[rows] - spacing);
    }

    public class RowHelper {
        private final int columns;
        private int index;

        RowHelper(int columns) {
            this.columns = columns;
        }

        public <T extends LayoutElement> T addChild(T child) {
            int i = index++;
            return GridLayout.this.addChild(child, i / columns, i % columns);
        }
    }
}
