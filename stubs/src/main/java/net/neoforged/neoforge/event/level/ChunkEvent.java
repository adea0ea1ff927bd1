// Stand-in for NeoForge's net.neoforged.neoforge.event.level.ChunkEvent: plain host stand-in, not the real class.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() { return chunk; }

    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk, LevelAccessor level, boolean newChunk) {
            // newChunk is dropped; NeoForge's Load keeps it for isNewChunk.
            super(chunk, level);
        }
    }
}
