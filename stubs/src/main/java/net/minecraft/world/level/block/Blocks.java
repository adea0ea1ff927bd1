// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: plain host stand-in, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    /**
     * A plain block with a single state here, while the game's grass block has a snowy boolean
     * property.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block SAND = register("sand", new FallingBlock(BlockBehaviour.Properties.of()));
    public static final Block GRAVEL = register("gravel", new FallingBlock(BlockBehaviour.Properties.of()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().noCollission().noLootTable()));
    // Lava only needs to be told apart from other blocks here, so it holds no fluid of its own.
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of().noCollission().noLootTable()));
    public static final Block SEAGRASS = register("seagrass", new WaterPlant(BlockBehaviour.Properties.of().noCollission()));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new TallWaterPlant(BlockBehaviour.Properties.of().noCollission()));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    // Seagrass grows under water, so its blocks hold a water source.
    private static class WaterPlant extends Block {
        WaterPlant(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.WATER.getSource(false);
        }
    }

    private static class TallWaterPlant extends WaterPlant {
        TallWaterPlant(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.DOUBLE_BLOCK_HALF);
        }
    }
}
