// Stand-in for Minecraft's net.minecraft.server.level.progress.StoringChunkProgressListener: plain host stand-in, not the real class.
package net.minecraft.server.level.progress;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

// Counts the chunks around spawn that are fully generated, for the loading screen.
public class StoringChunkProgressListener {
    private final int radius;
    private final Set<Long> done = new HashSet<>();
    private ChunkPos spawn = new ChunkPos(0, 0);

    private StoringChunkProgressListener(int radius) {
        this.radius = radius;
    }

    public static StoringChunkProgressListener createFromGameruleRadius(int radius) {
        return new StoringChunkProgressListener(radius);
    }

    public synchronized void updateSpawnPos(ChunkPos spawn) {
        this.spawn = spawn;
        done.clear();
    }

    public synchronized void onStatusChange(ChunkPos pos, ChunkStatus status) {
        boolean near = Math.abs(pos.x - spawn.x) <= radius && Math.abs(pos.z - spawn.z) <= radius;
        if (near && status == ChunkStatus.FULL) done.add(pos.toLong());
    }

    public synchronized int getProgress() {
        int side = 2 * radius + 1;
        return Math.min(100, done.size() * 100 / (side * side));
    }
}
