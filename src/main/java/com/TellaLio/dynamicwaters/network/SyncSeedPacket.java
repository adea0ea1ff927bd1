/*
 * Carries the world seed and sea level from server to client, where the ModNetwork handler applies
 * both after clearing the hydrology caches. The encoding is a long followed by an int, 12 bytes in
 * total, and the buffer constructor reads them back in that same order.
 */
package com.TellaLio.dynamicwaters.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncSeedPacket(long seed, int seaLevel) implements CustomPacketPayload {
    public static final Type<SyncSeedPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dynamicwaters", "sync_seed"));
    public static final StreamCodec<FriendlyByteBuf, SyncSeedPacket> STREAM_CODEC = StreamCodec.ofMember(SyncSeedPacket::write, SyncSeedPacket::new);

    public SyncSeedPacket(FriendlyByteBuf buf) {
        this(buf.readLong(), buf.readInt());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeLong(seed);
        buf.writeInt(seaLevel);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
