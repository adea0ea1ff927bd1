// Stand-in host's in-memory connection between the integrated server and the client: payloads go through their codecs (kept as
// the codec checks' record), and the client handlers get the payload object that was sent, as the game's integrated server does.
package standin.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class StandInNetwork {
    // What the client received, in order: the player it was sent to and the payload as the client decoded it.
    public record Delivery(ServerPlayer player, CustomPacketPayload payload) {}

    private record Channel(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<ResourceLocation, Channel> TO_CLIENT = new HashMap<>();
    private static final List<Delivery> DELIVERED = Collections.synchronizedList(new ArrayList<>());
    private static final IPayloadContext CLIENT_CONTEXT = task -> {
        task.run(); // the client's main thread is this one
        return CompletableFuture.completedFuture(null);
    };

    private StandInNetwork() {}

    public static synchronized <T extends CustomPacketPayload> void registerToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (TO_CLIENT.putIfAbsent(type.id(), new Channel(codec, handler)) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }

    @SuppressWarnings("unchecked")
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Channel channel;
        synchronized (StandInNetwork.class) { channel = TO_CLIENT.get(payload.type().id()); }
        if (channel == null) throw new UnsupportedOperationException("No client handler registered for payload " + payload.type().id());
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) channel.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        codec.encode(buf, payload);
        CustomPacketPayload received = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        DELIVERED.add(new Delivery(player, received));
        ((IPayloadHandler<CustomPacketPayload>) channel.handler()).handle(payload, CLIENT_CONTEXT);
    }

    public static List<Delivery> delivered() {
        synchronized (DELIVERED) { return List.copyOf(DELIVERED); }
    }

    public static void clearDelivered() { DELIVERED.clear(); }
}
