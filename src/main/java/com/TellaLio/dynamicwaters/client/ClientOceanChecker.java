package com.TellaLio.dynamicwaters.client;

import com.TellaLio.dynamicwaters.HydrologyManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

// Client-only lookup, reached by reflection from FlowingFluidMixin so the server never loads Minecraft.
public final class ClientOceanChecker {

    private ClientOceanChecker() {}

    public static boolean isOceanAtClient(BlockPos pos) {
        return HydrologyManager.isOceanAt(Minecraft.getInstance().level, pos);
    }
}
