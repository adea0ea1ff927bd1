/*
 * Registers the three server-to-client payloads and their handlers. Each handler defers its work
 * to the client main thread through enqueueWork and writes into static hydrology state. The seed
 * packet resets the HydrologyManager caches, seed and sea level. The watershed and main-river
 * packets fill caches for each region.
 */
package com.TellaLio.dynamicwaters.network;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetwork {

    public static void register(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version string registered for these payloads.
        final PayloadRegistrar registrar = event.registrar("1");

        // Caches are cleared before the new seed is set, so data built under a previous seed is
        // not read alongside the new one.
        registrar.playToClient(
                SyncSeedPacket.TYPE,
                SyncSeedPacket.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    // Wipe old cache from memory
                    HydrologyManager.clearCaches();
                    // Apply the authoritative seed from the server
                    HydrologyManager.setSeed(packet.seed());
                    // Ensure the dynamic client seaLevel synchronizes up
                    HydrologyManager.setSeaLevel(packet.seaLevel());
                })
        );

        registrar.playToClient(
                SyncWatershedsPacket.TYPE,
                SyncWatershedsPacket.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    // Calculate the hashkey for this region and store the array of Watershed paths received
                    long hashKey = HydrologyManager.getRegionKey(packet.regionX(), packet.regionZ());
                    // put replaces any earlier entry under the same region key, so a resent region
                    // overwrites the old data instead of adding a second entry.
                    HydrologyManager.WATERSHED_REGION_CACHE.put(hashKey,
                            new HydrologyManager.WatershedRegionData(packet.paths(), packet.regionX(), packet.regionZ()));
                })
        );

        registrar.playToClient(
                SyncMainRiversPacket.TYPE,
                SyncMainRiversPacket.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    // The region coordinates and decoded edges are handed to
                    // RiverNetwork.cacheRegion unchanged.
                    RiverNetwork.cacheRegion(packet.regionX(), packet.regionZ(), packet.edges());
                })
        );
    }
}
