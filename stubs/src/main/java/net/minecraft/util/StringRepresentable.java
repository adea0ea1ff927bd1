// Stand-in for Minecraft's net.minecraft.util.StringRepresentable: plain host stand-in, not the real interface.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
