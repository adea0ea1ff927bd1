// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: plain host stand-in, not the real class.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.loader.StandInNetwork;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // Unlike NeoForge, which negotiates the version with the other side, this ignores it.
        StandInNetwork.registerToClient(type, codec, handler);
        return this;
    }
}
