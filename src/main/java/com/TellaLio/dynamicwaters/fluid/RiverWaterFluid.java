package com.TellaLio.dynamicwaters.fluid;

import net.minecraft.world.level.material.WaterFluid;

// River water behaves exactly like still water; it only needs a registry entry of its own.
public class RiverWaterFluid extends WaterFluid.Source {
}
