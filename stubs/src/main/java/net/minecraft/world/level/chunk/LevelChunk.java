// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: plain host stand-in, not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

// A generated chunk placed in a level.
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ProtoChunk proto) {
        super(proto);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
