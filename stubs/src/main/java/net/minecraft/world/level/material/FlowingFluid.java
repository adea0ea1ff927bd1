// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid: plain host stand-in, not the real class.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class FlowingFluid extends Fluid {
    private static final Direction[] HORIZONTAL = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    private final FluidState[] flowing = new FluidState[18];
    private final FluidState[] sources = new FluidState[2];

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    public FluidState getFlowing(int amount, boolean falling) {
        int i = amount + (falling ? 9 : 0);
        if (flowing[i] == null) flowing[i] = new FluidState(getFlowing(), amount, falling);
        return flowing[i];
    }

    public FluidState getSource(boolean falling) {
        int i = falling ? 1 : 0;
        if (sources[i] == null) sources[i] = new FluidState(getSource(), 8, falling);
        return sources[i];
    }

    // The current points from higher fluid to lower: each side pulls by the height difference,
    // and an open side above a hole pulls by the whole height. Level water gives no current.
    @Override
    public Vec3 getFlow(BlockGetter level, BlockPos pos, FluidState state) {
        double fx = 0, fz = 0;
        float own = state.getOwnHeight();
        for (Direction d : HORIZONTAL) {
            BlockPos side = pos.relative(d);
            BlockState sideState = level.getBlockState(side);
            FluidState sideFluid = sideState.getFluidState();
            float diff = 0;
            if (sideFluid.getType().isSame(this)) {
                diff = own - sideFluid.getOwnHeight();
            } else if (sideFluid.isEmpty() && !sideState.isSolid()) {
                BlockPos below = side.below();
                if (isWaterHole(level, getFlowing(), side, sideState, below, level.getBlockState(below))) diff = own;
            }
            fx += d.getStepX() * diff;
            fz += d.getStepZ() * diff;
        }
        return new Vec3(fx, 0, fz).normalize();
    }

    // Whether fluid at pos can drop into spreadPos below it: that block holds this fluid or is open.
    private boolean isWaterHole(BlockGetter level, Fluid fluid, BlockPos pos, BlockState state, BlockPos spreadPos, BlockState spreadState) {
        FluidState below = spreadState.getFluidState();
        return below.getType().isSame(fluid) || (below.isEmpty() && !spreadState.isSolid());
    }
}
