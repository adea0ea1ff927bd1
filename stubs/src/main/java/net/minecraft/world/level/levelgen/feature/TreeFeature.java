// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.TreeFeature: plain host stand-in.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public class TreeFeature {
    // Grows a trunk from the origin up and a crown around its top, if the origin is free and stands on soil.
    public boolean place(FeaturePlaceContext<TreeConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        TreeConfiguration config = context.config();
        BlockState ground = level.getBlockState(origin.below());
        // Only grass blocks and plain dirt count as soil here, whereas the game's tree feature
        // accepts any block in its dirt tag.
        if (!level.getBlockState(origin).isAir() || !(ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.DIRT))) {
            return false;
        }
        int top = origin.getY() + config.height;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int y = top - 2; y <= top + 1; y++) {
                    BlockPos pos = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
                    int r = y > top - 1 ? 1 : 2;
                    if (Math.abs(dx) <= r && Math.abs(dz) <= r && level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, config.foliage, 3);
                    }
                }
            }
        }
        for (int y = origin.getY(); y < top; y++) {
            level.setBlock(new BlockPos(origin.getX(), y, origin.getZ()), config.trunk, 3);
        }
        return true;
    }
}
