// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece: plain host stand-in.
package net.minecraft.world.level.levelgen.structure;

// Stand-in: a piece is just its box (the real class is abstract and also places its blocks).
public class StructurePiece {
    protected BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
