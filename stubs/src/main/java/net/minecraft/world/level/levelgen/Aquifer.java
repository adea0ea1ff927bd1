// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Aquifer: plain host stand-in.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public interface Aquifer {
    // The block a carved or empty spot gets (air, or a fluid), or null to keep it solid.
    BlockState computeSubstance(DensityFunction.FunctionContext context, double substance);
}
