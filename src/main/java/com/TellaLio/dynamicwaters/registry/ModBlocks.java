/*
 * Declares the mod's blocks under the dynamicwaters namespace; each supplier runs only when the
 * deferred register performs registration, not at class load, which lets the river water block
 * look up its fluid then.
 */
package com.TellaLio.dynamicwaters.registry;

import com.TellaLio.dynamicwaters.block.FlowOverrideBlock;
import com.TellaLio.dynamicwaters.block.RiverWaterBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "dynamicwaters");

    public static final DeferredHolder<Block,Block> RIVER_WATER =
            BLOCKS.register(
                    "river_water",
                    () -> new RiverWaterBlock(
                            (FlowingFluid) ModFluids.RIVER_WATER.get(),
                            BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
                    )
            );

    public static final DeferredHolder<Block, Block> FLOW_OVERRIDE =
            BLOCKS.register(
                    "flow_override",
                    () -> new FlowOverrideBlock(
                            BlockBehaviour.Properties.ofFullCopy(Blocks.AIR)
                                    .noCollission()
                                    .noLootTable()
                                    .air()
                    )
            );


}
