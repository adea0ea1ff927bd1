/*
 * Registers the river water fluid as dynamicwaters:river_water; the block of the same name lives
 * in a separate registry, so the two ids don't clash.
 */
package com.TellaLio.dynamicwaters.registry;

import com.TellaLio.dynamicwaters.fluid.RiverWaterFluid;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModFluids {

    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "dynamicwaters");

    public static final DeferredHolder<Fluid, Fluid> RIVER_WATER =
            FLUIDS.register("river_water", RiverWaterFluid::new);
}
