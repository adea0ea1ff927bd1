// Stand-in for Minecraft's net.minecraft.server.packs.PackType: plain host stand-in, not the real class.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES, SERVER_DATA
}
