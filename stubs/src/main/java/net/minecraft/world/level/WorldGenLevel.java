// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel: plain host stand-in, not the real interface.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
    ServerLevel getLevel();

    long getSeed();
}
