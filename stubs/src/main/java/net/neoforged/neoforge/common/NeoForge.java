// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge: plain host stand-in, not the real class.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    // The game bus: a real net.neoforged:bus event bus.
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
