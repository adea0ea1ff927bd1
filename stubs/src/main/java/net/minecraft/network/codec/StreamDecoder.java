// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder: plain host stand-in, not the real class.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
