// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration: plain host stand-in.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.block.state.BlockState;

// Stand-in: a straight trunk of one block and a round crown of another (the real one uses providers and placers).
public class TreeConfiguration {
    public final BlockState trunk;
    public final BlockState foliage;
    public final int height;

    public TreeConfiguration(BlockState trunk, BlockState foliage, int height) {
        this.trunk = trunk;
        this.foliage = foliage;
        this.height = height;
    }
}
