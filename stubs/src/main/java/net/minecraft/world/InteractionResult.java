// Stand-in for Minecraft's net.minecraft.world.InteractionResult: plain host stand-in, not the real enum.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
