// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: plain host stand-in, not the real class.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.loader.StandInNetwork;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        StandInNetwork.sendToClient(player, payload);
        // Sent separately, where NeoForge bundles several payloads into one packet.
        for (CustomPacketPayload p : payloads) StandInNetwork.sendToClient(player, p);
    }
}
