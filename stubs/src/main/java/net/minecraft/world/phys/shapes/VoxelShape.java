// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: plain host stand-in, not the real class.
package net.minecraft.world.phys.shapes;

// A shape is either nothing or the full block: all the host's blocks need.
public final class VoxelShape {
    private final boolean full;

    VoxelShape(boolean full) {
        this.full = full;
    }

    public boolean isEmpty() {
        return !full;
    }
}
