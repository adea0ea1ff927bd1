// Stand-in for Minecraft's net.minecraft.world.level.block.FallingBlock: plain host stand-in, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

// Sand and gravel: worldgen only needs to know they fall.
public class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
