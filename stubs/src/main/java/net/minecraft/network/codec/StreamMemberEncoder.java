// Stand-in for Minecraft's net.minecraft.network.codec.StreamMemberEncoder: plain host stand-in, not the real class.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
