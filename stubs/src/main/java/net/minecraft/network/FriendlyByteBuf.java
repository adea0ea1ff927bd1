// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: plain host stand-in over a netty ByteBuf, not the real class.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * The game's class extends netty's ByteBuf; this stub wraps one and forwards only a few calls.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() { return source.readableBytes(); }

    public int readInt() { return source.readInt(); }

    public long readLong() { return source.readLong(); }

    public double readDouble() { return source.readDouble(); }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }
}
