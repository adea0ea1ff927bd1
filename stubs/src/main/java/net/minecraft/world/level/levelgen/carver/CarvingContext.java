// Stand-in for Minecraft's net.minecraft.world.level.levelgen.carver.CarvingContext: plain host stand-in.
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

// Stand-in: the real one also carries the noise chunk and surface rules; carvers here only need the height range.
public class CarvingContext {
    private final int minY;
    private final int height;

    public CarvingContext(ChunkGenerator generator, LevelHeightAccessor level) {
        this.minY = Math.max(generator.getMinY(), level.getMinBuildHeight());
        this.height = Math.min(generator.getGenDepth(), level.getHeight());
    }

    public int getMinGenY() {
        return minY;
    }

    public int getGenDepth() {
        return height;
    }
}
