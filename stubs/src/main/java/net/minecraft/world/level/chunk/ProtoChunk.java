// Stand-in for Minecraft's net.minecraft.world.level.chunk.ProtoChunk: plain host stand-in, not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

// A chunk while the generator's stages run on it.
public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor) {
        super(chunkPos, levelHeightAccessor);
    }
}
