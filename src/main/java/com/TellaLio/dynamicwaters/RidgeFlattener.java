package com.TellaLio.dynamicwaters;

import net.minecraft.world.level.levelgen.DensityFunction;

// The visitor that flattens the ridge density functions; DensityFunctionHolderMixin lets it see a registered function's key.
public interface RidgeFlattener extends DensityFunction.Visitor {
}
