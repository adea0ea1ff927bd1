// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory: plain host stand-in, not the real enum.
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE,
    WATER_CREATURE
}
