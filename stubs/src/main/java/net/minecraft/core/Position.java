// Stand-in for Minecraft's net.minecraft.core.Position: plain host stand-in, not the real interface.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
