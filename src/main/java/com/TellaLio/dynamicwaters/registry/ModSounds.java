/*
 * Registers one sound event, river_flow, in the dynamicwaters namespace. RIVER_FLOW is a deferred
 * holder, so it resolves only after SOUND_EVENTS has been registered on the mod event bus and
 * registration has run.
 */
package com.TellaLio.dynamicwaters.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    /**
     * Entries here share the dynamicwaters namespace with the location the sound event is created
     * with below.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "dynamicwaters");

    // Ambient sound of flowing river water; its files are named in assets/dynamicwaters/sounds.json
    public static final DeferredHolder<SoundEvent, SoundEvent> RIVER_FLOW =
            SOUND_EVENTS.register("river_flow",
                    () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dynamicwaters", "river_flow")));
}
