// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackSource: plain host stand-in, not the real class.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource DEFAULT = () -> false;
    PackSource BUILT_IN = () -> false;

    boolean shouldAddAutomatically();
}
