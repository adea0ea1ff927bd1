/*
 * Caches river graph edges per 2048-block square region and copies each region's edges into a
 * RiverSegment partition that answers point queries. RiverNetworkBuilder builds regions in two
 * ways: synchronously through getRegion, or in the background through prefetchAround, which hands
 * missing regions to a two-thread pool that also calls getRegion. getRegion rechecks the cache
 * under a per-region lock before publishing. findNearest first forces the 5×5 block of regions
 * around a point to exist, then scans nearby partition cells for the closest edge. setSeed swaps
 * in a fresh cache, partition, lock map and in-flight set when the seed changes.
 */
package com.TellaLio.dynamicwaters;

import com.TellaLio.dynamicwaters.river.RiverContext;
import com.TellaLio.dynamicwaters.river.RiverFlow;
import com.TellaLio.dynamicwaters.river.RiverGraphEdge;
import com.TellaLio.dynamicwaters.river.RiverMathUtils;
import com.TellaLio.dynamicwaters.river.RiverNetworkBuilder;
import com.TellaLio.dynamicwaters.river.RiverSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.util.Mth;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.jetbrains.annotations.Nullable;

public final class RiverNetwork {

    public static final int REGION_SIZE = 2048;


    /**
     * Seed passed to RiverNetworkBuilder. These fields are volatile so a reset by setSeed is
     * visible to prefetch threads, and methods copy them into locals so one call works against a
     * single instance.
     */
    private static volatile long worldSeed = 0L;
    private static volatile FastConcurrentCache<List<RiverGraphEdge>> regionCache =
            new FastConcurrentCache<>(REGION_SIZE);
    private static volatile RiverSegment partition = new RiverSegment();

    /**
     * One monitor per packed region key, created on first use, so only threads finishing the same
     * region wait on each other.
     */
    private static final ConcurrentHashMap<Long, Object> REGION_LOCKS =
            new ConcurrentHashMap<>();


    /**
     * Evaluates to 2, so queries cover the home region ±2 on each axis, which is 25 regions.
     */
    private static final int REGION_QUERY_RADIUS =
            Math.max(1, Mth.ceil(1.7578125F));


    /**
     * Daemon workers, so queued prefetches never keep the JVM alive; thread names are numbered
     * from 1.
     */
    private static final ExecutorService PREFETCH_POOL =
            Executors.newFixedThreadPool(2, new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();
                @Override public Thread newThread(Runnable r) {
                    Thread t = new Thread(r,
                            "DynamicWaters-RegionPrefetch-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });


    /**
     * Packed keys of regions already queued on the pool, so the same region is not submitted twice
     * while its task is pending.
     */
    private static volatile ConcurrentHashMap.KeySetView<Long, Boolean> inFlight =
            ConcurrentHashMap.newKeySet();

    private RiverNetwork() {}

    /**
     * Resets only when the seed actually changes, so repeated calls with the same seed keep
     * generated regions.
     */
    public static void setSeed(long seed) {
        if (worldSeed != seed) {
            worldSeed = seed;
            regionCache = new FastConcurrentCache<>(REGION_SIZE);
            partition   = new RiverSegment();
            REGION_LOCKS.clear();
            inFlight = ConcurrentHashMap.newKeySet();
        }
    }


    public static void prefetchAround(int blockX, int blockZ,
                                      ChunkGenerator generator,
                                      LevelHeightAccessor level,
                                      RandomState randomState) {
        if (!Config.ENABLE_normal_rivers.get()) return;

        // floorDiv rounds toward negative infinity: block -1 falls in region -1 and block 4095 in
        // region 1, whereas plain division would put -1 in region 0.
        int homeRx = Math.floorDiv(blockX, REGION_SIZE);
        int homeRz = Math.floorDiv(blockZ, REGION_SIZE);
        FastConcurrentCache<List<RiverGraphEdge>> cache = regionCache;

        for (int drx = -REGION_QUERY_RADIUS; drx <= REGION_QUERY_RADIUS; drx++) {
            for (int drz = -REGION_QUERY_RADIUS; drz <= REGION_QUERY_RADIUS; drz++) {
                int rx = homeRx + drx, rz = homeRz + drz;
                // Cached regions are skipped without touching inFlight; getRegion checks the cache
                // again anyway.
                if (cache.getIfPresent(rx, rz) != null) continue;

                long key = RiverMathUtils.pack(rx, rz);
                // add returns false when the key is already present, so only the first caller
                // submits a task.
                if (inFlight.add(key)) {
                    PREFETCH_POOL.submit(() -> {
                        try {
                            getRegion(rx, rz, generator, level, randomState);
                        } finally {
                            inFlight.remove(key);
                        }
                    });
                }
            }
        }
    }

    /**
     * Non-blocking cache lookup. Returns null if the region is not yet cached.
     */
    public static List<RiverGraphEdge> getRegionIfCached(int rx, int rz) {
        return regionCache.getIfPresent(rx, rz);
    }

    /**
     * Blocking region accessor. Generates the region synchronously if needed.
     */
    public static List<RiverGraphEdge> getRegion(int rx, int rz,
                                                 ChunkGenerator generator,
                                                 LevelHeightAccessor level,
                                                 RandomState randomState) {
        // Read once so the whole call uses one cache even if setSeed replaces it concurrently.
        FastConcurrentCache<List<RiverGraphEdge>> cache = regionCache;


        List<RiverGraphEdge> cached = cache.getIfPresent(rx, rz);
        if (cached != null) return cached;


        // The previous value is restored in finally rather than cleared, so a nested call leaves
        // an enclosing generation's flag set.
        boolean wasGenerating = HydrologyManager.isGeneratingRivers();
        try {
            HydrologyManager.setGeneratingRivers(true);
            // Generation runs outside the lock, so two threads may build the same region at once;
            // only the first to reach the recheck below publishes its edges.
            List<RiverGraphEdge> edges = RiverNetworkBuilder.generate(
                    rx, rz, worldSeed, REGION_SIZE, generator, level, randomState);


            Object lock = REGION_LOCKS.computeIfAbsent(
                    RiverMathUtils.pack(rx, rz), k -> new Object());
            synchronized (lock) {

                // A later thread returns the earlier list and drops its own, so this method never
                // inserts a region's edges into the partition twice.
                List<RiverGraphEdge> alreadyCached = cache.getIfPresent(rx, rz);
                if (alreadyCached != null) return alreadyCached;


                // On this path a region is stored in the cache only after all its edges are in the
                // partition.
                RiverSegment p = partition;
                for (RiverGraphEdge edge : edges) p.insert(edge);
                cache.set(rx, rz, edges);
                return edges;
            }
        } finally {
            HydrologyManager.setGeneratingRivers(wasGenerating);
        }
    }

    /**
     * Inserts a pre-generated region's edges into the partition grid and
     * stores them in the cache.
     */
    public static void cacheRegion(int rx, int rz, List<RiverGraphEdge> edges) {
        RiverSegment p = partition;
        for (RiverGraphEdge edge : edges) p.insert(edge);
        regionCache.set(rx, rz, edges);
    }


    @Nullable
    public static List<RiverGraphEdge> getNearbyRivers(double x, double z) {
        if (!Config.ENABLE_normal_rivers.get()) return Collections.emptyList();
        RiverSegment p = partition;
        List<RiverGraphEdge> results = new ArrayList<>();
        for (int dx = -RiverSegment.CELL_SIZE; dx <= RiverSegment.CELL_SIZE; dx += RiverSegment.CELL_SIZE)
            for (int dz = -RiverSegment.CELL_SIZE; dz <= RiverSegment.CELL_SIZE; dz += RiverSegment.CELL_SIZE)
                for (RiverGraphEdge candidate : p.get(
                        (int) Math.floor(x) + dx, (int) Math.floor(z) + dz))
                    if (!results.contains(candidate)) results.add(candidate);
        return results;
    }


    /**
     * Returns null when rivers are disabled or no edge is found in the nine cells around the
     * point. Otherwise it returns the closest edge together with its flow, squared distance and
     * widthSq at the point.
     */
    public static RiverContext findNearest(
            double x, double z,
            ChunkGenerator generator, LevelHeightAccessor level, RandomState randomState) {

        if (!Config.ENABLE_normal_rivers.get()) return null;


        // Blocks until all 25 surrounding regions are generated, so the partition scan below
        // includes them.
        int homeRx = Math.floorDiv((int)Math.floor(x), REGION_SIZE);
        int homeRz = Math.floorDiv((int)Math.floor(z), REGION_SIZE);
        for (int drx = -REGION_QUERY_RADIUS; drx <= REGION_QUERY_RADIUS; drx++)
            for (int drz = -REGION_QUERY_RADIUS; drz <= REGION_QUERY_RADIUS; drz++)
                getRegion(homeRx + drx, homeRz + drz, generator, level, randomState);


        RiverGraphEdge nearest     = null;
        double         nearestDistSq = Double.MAX_VALUE;
        RiverSegment   p           = partition;

        for (int dx = -RiverSegment.CELL_SIZE; dx <= RiverSegment.CELL_SIZE; dx += RiverSegment.CELL_SIZE)
            for (int dz = -RiverSegment.CELL_SIZE; dz <= RiverSegment.CELL_SIZE; dz += RiverSegment.CELL_SIZE)
                for (RiverGraphEdge candidate : p.get(
                        (int) Math.floor(x) + dx,
                        (int) Math.floor(z) + dz)) {
                    double distSq = candidate.fractal().distanceSq(x, z);
                    // The strict < keeps the first edge found when two are equally close.
                    if (distSq < nearestDistSq) { nearestDistSq = distSq; nearest = candidate; }
                }

        if (nearest == null) return null;

        RiverFlow flow    = nearest.fractal().calculateFlow(x, z);
        double    widthSq = nearest.widthSq(x, z);
        return new RiverContext(nearest, flow, nearestDistSq, widthSq);
    }
}
