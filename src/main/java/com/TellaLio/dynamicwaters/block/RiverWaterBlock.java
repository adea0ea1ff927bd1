package com.TellaLio.dynamicwaters.block;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;

// The liquid block holding the river water fluid; all behaviour comes from LiquidBlock.
public class RiverWaterBlock extends LiquidBlock {

    public RiverWaterBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }
}
