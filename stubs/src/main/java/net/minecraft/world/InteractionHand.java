// Stand-in for Minecraft's net.minecraft.world.InteractionHand: plain host stand-in, not the real enum.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
