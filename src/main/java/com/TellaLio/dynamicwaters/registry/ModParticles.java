/*
 * Registers one simple particle type, river_bubble, in the dynamicwaters namespace; a simple type
 * carries no data beyond its id.
 */
package com.TellaLio.dynamicwaters.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "dynamicwaters");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RIVER_BUBBLE =
            PARTICLE_TYPES.register("river_bubble", () -> new SimpleParticleType(false));
    }
