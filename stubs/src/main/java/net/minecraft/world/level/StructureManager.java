// Stand-in for Minecraft's net.minecraft.world.level.StructureManager: plain host stand-in.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// Stand-in: keeps the placed starts in a list instead of chunk references.
public class StructureManager {
    private final List<StructureStart> starts = new CopyOnWriteArrayList<>();

    // Stand-in for placing a start (the real game records it on its chunk and references it from the chunks it covers).
    public void setStartForStructure(Structure structure, StructureStart start) {
        if (start.isValid()) {
            starts.add(start);
        }
    }

    // Every placed start whose box reaches into the chunk.
    public List<StructureStart> startsForStructure(ChunkPos chunkPos, Predicate<Structure> structurePredicate) {
        List<StructureStart> found = new ArrayList<>();
        for (StructureStart start : starts) {
            if (structurePredicate.test(start.getStructure()) && start.getBoundingBox().intersects(
                    chunkPos.getMinBlockX(), chunkPos.getMinBlockZ(), chunkPos.getMaxBlockX(), chunkPos.getMaxBlockZ())) {
                found.add(start);
            }
        }
        return found;
    }
}
