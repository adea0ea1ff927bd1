package com.TellaLio.dynamicwaters.river;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.StampedLock;

/** A 2-D hash-grid of graph edges. Each edge is stored in every cell its footprint overlaps. */
public final class RiverSegment {
    /** Grid cell edge in blocks. */
    public static final int CELL_SIZE = 256;

    /**
     * This is a plain HashMap. Every write holds the write lock, and a lock-free read is kept only
     * if the lock validates it.
     */
    private final Map<Long, List<RiverGraphEdge>> cells = new HashMap<>();
    private final StampedLock lock = new StampedLock();

    /** Maps a block (x, z) to the grid-cell along one axis. */
    public static int blockToCell(int block) {return Math.floorDiv(block, CELL_SIZE);}

    public void insert(RiverGraphEdge edge) {
        long stamp = lock.writeLock();
        try {
            // The bounds are inclusive, so one edge is listed in every cell of its box.
            for (int px = edge.minPartX; px <= edge.maxPartX; px++) {
                for (int pz = edge.minPartZ; pz <= edge.maxPartZ; pz++) {
                    // Copy on write: readers keep the list they got, which is never changed after
                    List<RiverGraphEdge> next = new ArrayList<>(cells.getOrDefault(cellKey(px, pz), List.of()));
                    next.add(edge);
                    cells.put(cellKey(px, pz), next);
                }
            }
        } finally {
            lock.unlockWrite(stamp);
        }
    }

    /**
     * Lock-free optimistic lookup of edges registered in the cell containing {@code (x, z)}.
     * Falls back to a blocking read lock if optimistic validation fails (meaning another
     * thread was writing internal map structures mid-flight).
     */
    public List<RiverGraphEdge> get(int blockX, int blockZ) {
        // Try an optimistic pass first (maximum performance)
        long stamp = lock.tryOptimisticRead();
        // This read may see the map mid-resize; its result is kept only if validate confirms no
        // write happened meanwhile.
        List<RiverGraphEdge> result = cells.get(cellKey(blockToCell(blockX), blockToCell(blockZ)));

        // Validate if anyone wrote to the lock while we were reading
        if (!lock.validate(stamp)) {
            // Fallback to safe blocking read lock
            long readStamp = lock.readLock();

            try {
                result = cells.get(cellKey(blockToCell(blockX), blockToCell(blockZ)));
            } finally {
                lock.unlockRead(readStamp);
            }
        }

        // Callers get the shared cell list or an immutable empty one, and must not modify it.
        return result != null ? result : List.of();
    }

    private static long cellKey(int px, int pz) {
        return ((px & 0xFFFFFFFFL)) | ((pz & 0xFFFFFFFFL) << 32);
    }
}
