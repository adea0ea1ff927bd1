/*
 * Computes where main rivers and smaller watershed streams cut into the terrain, and which way
 * their water flows. Main rivers come from RiverNetwork. Watershed streams are built for each
 * 256-block region by generateMountainPathsForRegion, kept in a shared concurrent cache together
 * with a spatial grid, and looked up through evaluateWatershedContext. calculateRiverCarving
 * merges both kinds into one RiverCarving per column (floor, water level, roof and wall heights),
 * and getRiverFlow turns the same data into a flow vector. The static seed, sea level, generator
 * and noise set through setSeed, setSeaLevel and setGlobalGenerator are shared by every caller,
 * and setSeed must run before any carving or noise call because the noise fields stay null until
 * it does.
 */
package com.TellaLio.dynamicwaters;

import com.TellaLio.dynamicwaters.river.RiverContext;
import com.TellaLio.dynamicwaters.river.RiverGraphEdge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.phys.Vec3;

/**
 * Every member is static, so all of the state below is shared by the whole process and by every
 * thread that calls in.
 */
public class HydrologyManager {

    /**
     * Generator used by getRiverFlow whenever no ServerLevel is passed in. It stays null until
     * setGlobalGenerator runs, and while it is null getRiverFlow only reads streams that are
     * already cached.
     */
    private static ChunkGenerator globalGenerator;
    /**
     * Random state that pairs with globalGenerator. getRiverFlow treats a null here the same way
     * as a null generator.
     */
    private static RandomState globalRandomState;

    // Shared height accessor for generation work that has no level (Y range -64 to 320)
    private static final LevelHeightAccessor dummyAccessor = LevelHeightAccessor.create(-64, 384);

    // Per-thread flag marking that river generation is in progress
    private static final ThreadLocal<Boolean> IS_GENERATING_RIVERS = ThreadLocal.withInitial(() -> false);

    /**
     * The flag belongs to the calling thread, so setting it on one generation thread leaves every
     * other thread unchanged. getCachedBaseHeight saves the current value and restores it, which
     * lets nested calls keep the outer setting.
     */
    public static boolean isGeneratingRivers() { return IS_GENERATING_RIVERS.get(); }
    public static void setGeneratingRivers(boolean val) { IS_GENERATING_RIVERS.set(val); }

    public static ChunkGenerator getGlobalGenerator() { return globalGenerator; }
    public static RandomState getGlobalRandomState() { return globalRandomState; }

    /**
     * Sets both globals in one call so that each generator is paired with its own random state.
     */
    public static void setGlobalGenerator(ChunkGenerator gen, RandomState rs) {
        globalGenerator = gen;
        globalRandomState = rs;
    }

    public static LevelHeightAccessor getDummyAccessor() {
        return dummyAccessor;
    }

    public static Holder<Biome> riverBiomeHolder;
    /**
     * Side length in blocks of a main-river region. Callers floor-divide block coordinates by it
     * to pick RiverNetwork regions: x = -1 gives region -1, and x = 4100 gives region 2.
     */
    public static final int REGION_SIZE = 2048;

    /**
     * Returns true on the first of three tests that matches: the vanilla ocean tag, the config
     * blacklist, or a biome id path that contains "ocean". So a blacklisted biome counts as ocean
     * for stream drains and for flow. A holder with no registry key can pass only through the
     * first two tests.
     */
    public static boolean isOceanBiome(Holder<Biome> biomeHolder) {
        // 1. Standard Vanilla Check
        if (biomeHolder.is(BiomeTags.IS_OCEAN)) return true;

        // 2. Config Blacklist Check
        if (com.TellaLio.dynamicwaters.Config.isBiomeBlacklisted(biomeHolder)) return true;

        // 3. Modded String Check
        ResourceLocation id = biomeHolder.unwrapKey().map(ResourceKey::location).orElse(null);
        if (id == null) return false;
        String path = id.getPath();
        return path.contains("ocean") || (path.contains("deep_") && path.contains("ocean"));
    }

    /**
     * Checks if a given position is part of a lake, river, or ocean biome.
     */
    public static boolean isWaterBiomeAt(ChunkGenerator generator, int x, int z, RandomState randomState) {
        if (generator == null || randomState == null) return false;
        try {
            // Biome sources work in quart coordinates of 4 blocks, so x, z and the sea level are
            // shifted right by 2. Because the sample is taken at sea level, the answer does not
            // depend on terrain height. For x = 100 the quart is 25, and for x = -1 it is -1,
            // because >> rounds toward negative infinity.
            Holder<Biome> biomeHolder = generator.getBiomeSource().getNoiseBiome(x >> 2, getSeaLevel() >> 2, z >> 2, randomState.sampler());
            if (isOceanBiome(biomeHolder)) return true;
            // After oceans and the river tag, any id path that contains "lake" or "water" also
            // counts. This lets biomes without the tags still serve as drain targets for streams.
            if (biomeHolder.is(BiomeTags.IS_RIVER)) return true;

            ResourceLocation id = biomeHolder.unwrapKey().map(ResourceKey::location).orElse(null);
            if (id == null) return false;

            String path = id.getPath();
            return path.contains("lake") || path.contains("water");
        } catch (Exception e) {
            // Any exception from the biome source counts as dry land, so the shore search in
            // generateMountainPathsForRegion moves on to its next probe instead of failing.
            return false;
        }
    }

    /**
     * Uses the same quart sampling at sea level as isWaterBiomeAt but accepts only ocean biomes,
     * with no river, lake or water name checks.
     */
    public static boolean isOceanBiomeAt(ChunkGenerator generator, int x, int z, RandomState randomState) {
        if (generator == null || randomState == null) return false;
        try {
            Holder<Biome> biomeHolder = generator.getBiomeSource().getNoiseBiome(x >> 2, getSeaLevel() >> 2, z >> 2, randomState.sampler());
            return isOceanBiome(biomeHolder);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * getBiome is reached only when the chunk holding pos is already present (chunk coordinates
     * are block coordinates >> 4). An absent chunk, a null level or an exception all give false.
     */
    public static boolean isOceanAt(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos) {
        if (level == null) return false;
        if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return false;

        try {
            // level.getBiome() reads the level's actual biome source, so modded biomes are handled too
            return isOceanBiome(level.getBiome(pos));
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Seed that the last setSeed call accepted. It feeds the seed of every watershed region, so
     * changing it makes cached paths stale.
     */
    private static long WORLD_SEED = 0;
    /**
     * Volatile because generation threads, prefetch threads and client callers all read it. It
     * holds 63 until setSeaLevel runs, and main-river water sits one block below it.
     */
    private static volatile int WORLD_SEA_LEVEL = 63;

    /**
     * Noise for the main-river bed, bank walls, tunnel heights and funnel jitter. It is null until
     * the first setSeed call.
     */
    private static net.minecraft.world.level.levelgen.synth.SimplexNoise RIVER_BED_NOISE;
    private static net.minecraft.world.level.levelgen.synth.SimplexNoise PILLAR_NOISE;
    private static net.minecraft.world.level.levelgen.synth.SimplexNoise SPELEOTHEM_NOISE;

    /**
     * Rebuilds state only when the seed changes or on the first call, while the noise is still
     * null, so repeated calls with the same seed keep the cached watershed regions. A new seed
     * empties the region cache, because every cached path was derived from the old WORLD_SEED, and
     * passes the seed on to RiverNetwork. Each noise field gets its own random source from the
     * seed XORed with a different constant, so the three fields do not match each other.
     */
    public static void setSeed(long seed) {
        if (WORLD_SEED != seed || RIVER_BED_NOISE == null) {
            WORLD_SEED = seed;
            RiverNetwork.setSeed(seed);
            WATERSHED_REGION_CACHE.clear();
            WATERSHED_CACHE_SIZE.set(0);

            RIVER_BED_NOISE = new net.minecraft.world.level.levelgen.synth.SimplexNoise(
                    new net.minecraft.world.level.levelgen.XoroshiroRandomSource(seed ^ 0x3039));

            // Noise for pillars and speleothems
            PILLAR_NOISE = new net.minecraft.world.level.levelgen.synth.SimplexNoise(
                    new net.minecraft.world.level.levelgen.XoroshiroRandomSource(seed ^ 0x10932));
            SPELEOTHEM_NOISE = new net.minecraft.world.level.levelgen.synth.SimplexNoise(
                    new net.minecraft.world.level.levelgen.XoroshiroRandomSource(seed ^ 0xD431));
        }
    }


    /**
     * Empties only the shared watershed region cache and its counter. The per-thread base height
     * caches and any RiverNetwork data are left as they are.
     */
    public static void clearCaches() {
        WATERSHED_REGION_CACHE.clear();
        WATERSHED_CACHE_SIZE.set(0);
    }

    /**
     * Read by stream generation, carving and flow. It is also the fallback height that
     * getCachedBaseHeight returns when no generator is given.
     */
    public static void setSeaLevel(int seaLevel) {
        WORLD_SEA_LEVEL = seaLevel;
    }

    public static int getSeaLevel() {
        return WORLD_SEA_LEVEL;
    }



    /**
     * Splits one 256-block watershed region into an 8x8 grid of 32-block cells (8 × 32 = 256). A
     * point query then scans only the paths whose padded bounding box touches that point's cell,
     * not every path in the region.
     */
    public static class WatershedSpatialGrid {
        /**
         * Indexed as grid[column][row], with the column taken from x and the row from z. Each cell
         * list is created in the constructor and filled only by addPath.
         */
        private final List<WatershedPath>[][] grid = new List[GRID_DIM][GRID_DIM];
        public static final int CELL_SIZE = 32;
        public static final int GRID_DIM = 8;

        public WatershedSpatialGrid() {
            for (int i = 0; i < GRID_DIM; i++) {
                for (int j = 0; j < GRID_DIM; j++) {
                    grid[i][j] = new ArrayList<>();
                }
            }
        }

        /**
         * Adds the path to every cell covered by its bounding box after padding the box by 32
         * blocks on each side, so a query up to 32 blocks outside the box still finds it. Example:
         * region rx = 1 has originX 256, and a path with minX 300 and maxX 340 covers (300 - 256 -
         * 32) / 32 = 0.375, column 0, up to (340 - 256 + 32) / 32 = 3.6, column 3. Parts of a box
         * that lie outside the region are clamped into columns 0 to 7, so edge cells also collect
         * paths beyond the border.
         */
        public void addPath(WatershedPath path, int rx, int rz) {
            int originX = rx * WATERSHED_REGION_SIZE;
            int originZ = rz * WATERSHED_REGION_SIZE;
            // Clamp coordinates to prevent out-of-bounds crashes when bounding box falls outside the 256x256 region
            int minCol = Math.max(0, Math.min(GRID_DIM - 1, (int)Math.floor((path.minX - originX - 32.0) / CELL_SIZE)));
            // Clamping runs after the floor, so both ends of a box that lies wholly outside the
            // region fall into the same edge column and the path is still stored there.
            int maxCol = Math.max(0, Math.min(GRID_DIM - 1, (int)Math.floor((path.maxX - originX + 32.0) / CELL_SIZE)));
            int minRow = Math.max(0, Math.min(GRID_DIM - 1, (int)Math.floor((path.minZ - originZ - 32.0) / CELL_SIZE)));
            int maxRow = Math.max(0, Math.min(GRID_DIM - 1, (int)Math.floor((path.maxZ - originZ + 32.0) / CELL_SIZE)));

            for (int c = minCol; c <= maxCol; c++) {
                for (int r = minRow; r <= maxRow; r++) {
                    grid[c][r].add(path);
                }
            }
        }

        /**
         * Returns the live cell list, not a copy, so callers must only read it. A point outside
         * the region is clamped to the nearest edge cell. evaluateWatershedContext relies on this
         * when it queries a neighbouring region with a point that lies outside that region.
         */
        public List<WatershedPath> getPathsNear(int x, int z, int rx, int rz) {
            int originX = rx * WATERSHED_REGION_SIZE;
            int originZ = rz * WATERSHED_REGION_SIZE;
            // Clamp query coordinates to match grid bounds
            int c = (int)Math.floor((x - originX) / (double)CELL_SIZE);
            // The floor keeps negative offsets negative (an offset of -5 gives -1, not 0) before
            // the clamp moves them to cell 0.
            int r = (int)Math.floor((z - originZ) / (double)CELL_SIZE);
            c = Math.max(0, Math.min(GRID_DIM - 1, c));
            r = Math.max(0, Math.min(GRID_DIM - 1, r));
            return grid[c][r];
        }
    }

    /**
     * Holds a region's paths together with the grid built from them. Both are filled once in the
     * constructor and the fields are final, so a cached entry is never rebuilt in place.
     */
    public static class WatershedRegionData {
        public final List<WatershedPath> allPaths;
        public final WatershedSpatialGrid grid;

        public WatershedRegionData(List<WatershedPath> paths, int rx, int rz) {
            // Copied into a new list, so later additions to the list the generator returned do not
            // show up in the cache.
            this.allPaths = new ArrayList<>(paths);
            this.grid = new WatershedSpatialGrid();
            for (WatershedPath p : paths) {
                grid.addPath(p, rx, rz);
            }
        }
    }

    /**
     * Packs rx into the low 32 bits and rz into the high 32 bits. The masks stop a negative rx
     * from sign-extending over rz. Example: rx = -1, rz = 2 gives 0x00000002FFFFFFFF, which is
     * distinct from rx = -1, rz = -1.
     */
    public static long getRegionKey(int rx, int rz) {
        return ((long) rx & 0xFFFFFFFFL) | (((long) rz & 0xFFFFFFFFL) << 32);
    }

    /**
     * Shared by every thread and keyed by getRegionKey. Entries are added by
     * getMountainRegionPaths, and the map is emptied in full once more than 2048 entries have been
     * stored.
     */
    public static final java.util.concurrent.ConcurrentHashMap<Long, WatershedRegionData> WATERSHED_REGION_CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Counts the entries that getMountainRegionPaths has stored since the last clear. It is reset
     * whenever the map is emptied.
     */
    private static final java.util.concurrent.atomic.AtomicInteger WATERSHED_CACHE_SIZE = new java.util.concurrent.atomic.AtomicInteger(0);

    /**
     * Side length of a watershed region in blocks. A main-river region (2048) spans 8 of these
     * along each axis.
     */
    public static final int WATERSHED_REGION_SIZE = 256;
    /**
     * This field and the three counters after it are read and written only inside the block
     * synchronized on HydrologyManager.class at the end of generateMountainPathsForRegion.
     */
    private static long lastLogTime = 0;
    private static int regionsGeneratedSinceLastLog = 0;
    private static int totalPathsGeneratedSinceLastLog = 0;
    private static long totalTimeSinceLastLog = 0;
    /**
     * Returns the cached paths for a region, or generates them. Generation runs outside the map,
     * so two threads can both build the same region. putIfAbsent keeps whichever result is stored
     * first, and the other thread returns that stored list, so each caller that reaches the put
     * gets the cached list. Only a call that actually stored an entry increments the counter.
     */
    public static List<WatershedPath> getMountainRegionPaths(int rx, int rz, ChunkGenerator generator, LevelHeightAccessor level, RandomState randomState) {
        long key = getRegionKey(rx, rz);
        WatershedRegionData data = WATERSHED_REGION_CACHE.get(key);
        if (data != null) {
            return data.allPaths;
        }

        List<WatershedPath> generated = generateMountainPathsForRegion(rx, rz, generator, level, randomState);
        data = new WatershedRegionData(generated, rx, rz);
        // Once the size cap has emptied the map, another thread can store this key again. The
        // counter only tracks entries whose store succeeded here.
        WatershedRegionData existing = WATERSHED_REGION_CACHE.putIfAbsent(key, data);
        if (existing != null) {
            return existing.allPaths;
        }

        // On the 2049th stored region the whole map is emptied, this region alone is put back, and
        // the count restarts at 1. Single entries are never evicted on their own.
        if (WATERSHED_CACHE_SIZE.incrementAndGet() > 2048) {
            WATERSHED_REGION_CACHE.clear();
            // Keep the region just generated
            WATERSHED_REGION_CACHE.put(key, data);
            WATERSHED_CACHE_SIZE.set(1);
        }
        return generated;
    }

    // Pure cache lookup — does NOT trigger generation. Safe to call from the main thread.
    public static List<WatershedPath> getMountainRegionPathsIfCached(int rx, int rz) {
        long key = getRegionKey(rx, rz);
        WatershedRegionData data = WATERSHED_REGION_CACHE.get(key);
        // Collections.emptyList is immutable, but callers only read or addAll it, so a missing
        // region simply adds nothing to their search.
        return data != null ? data.allPaths : java.util.Collections.emptyList();
    }

    /**
     * Queues background generation of the watershed region containing (blockX, blockZ) and its
     * eight neighbours, so later cache-only lookups find them. Regions that are already cached
     * or already queued are skipped.
     */
    public static void prefetchWatershedsAround(int blockX, int blockZ, ChunkGenerator generator, LevelHeightAccessor level, RandomState randomState) {
        // Returns at once when watersheds are disabled. In that case
        // generateMountainPathsForRegion would only produce empty lists anyway.
        if (!com.TellaLio.dynamicwaters.Config.ENABLE_watersheds.get()) return;
        // Translate block coordinate → watershed-region coordinate (each region is
        // WATERSHED_REGION_SIZE blocks wide).
        int homeRx = Math.floorDiv(blockX, WATERSHED_REGION_SIZE);
        // floorDiv rounds down, so blockX = -1 falls in region -1 and blockX = 300 in region 1.
        // The loops below then visit the 3x3 block of regions around that one.
        int homeRz = Math.floorDiv(blockZ, WATERSHED_REGION_SIZE);

        for (int drx = -1; drx <= 1; drx++) {
            for (int drz = -1; drz <= 1; drz++) {
                final int rx = homeRx + drx;
                final int rz = homeRz + drz;
                long key = getRegionKey(rx, rz);

                // Cheap skip: already warm.
                if (WATERSHED_REGION_CACHE.get(key) != null) continue;
                // Skip keys that another task is already generating.
                if (!inFlightWatersheds.add(key)) continue;

                // The task goes through getMountainRegionPaths, so its result enters the cache
                // exactly as a synchronous call's would. Tasks queue up behind the two pool
                // threads.
                PREFETCH_POOL.submit(() -> {
                    try {
                        getMountainRegionPaths(rx, rz, generator, level, randomState);
                    } catch (Exception e) {
                        // Never propagate — a failed prefetch just means a later call generates it.
                        e.printStackTrace();
                    } finally {
                        // Runs even when generation throws, so a failed region can be queued again
                        // by a later prefetch.
                        inFlightWatersheds.remove(key);
                    }
                });
            }
        }
    }

    /**
     * Two fixed threads cap how much prefetch generation runs at the same time, and extra tasks
     * wait in the executor's queue. The threads are daemon threads, so they do not keep the JVM
     * alive, and the counter gives each one a distinct name.
     */
    private static final java.util.concurrent.ExecutorService PREFETCH_POOL = java.util.concurrent.Executors.newFixedThreadPool(2, new java.util.concurrent.ThreadFactory() {
        private final java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger();
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "DynamicWaters-WatershedPrefetch-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Keys of regions that are queued or being generated. add() returns false for a key that is
     * already present, which is how prefetchWatershedsAround skips a region that is already in
     * progress.
     */
    private static volatile java.util.concurrent.ConcurrentHashMap.KeySetView<Long, Boolean> inFlightWatersheds = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Direct-mapped cache of 65536 slots. A key's mixed hash picks exactly one slot, and a new key
     * overwrites whatever is there. get compares the full stored key, so a collision costs a
     * recomputation, never a wrong height. Long.MIN_VALUE marks an empty slot, and get returns
     * Integer.MIN_VALUE for a miss.
     */
    private static class BaseHeightCache {
        private static final int SIZE = 1 << 16;
        private static final int MASK = SIZE - 1;

        private final long[] keys = new long[SIZE];
        private final int[] values = new int[SIZE];

        public BaseHeightCache() {
            java.util.Arrays.fill(keys, Long.MIN_VALUE);
        }

        public int get(long key) {
            // HashCommon.mix scrambles the key so that neighbouring grid cells spread across
            // slots. The int cast keeps its low 32 bits, and MASK keeps the lowest 16 of those as
            // the slot index.
            int idx = (int) it.unimi.dsi.fastutil.HashCommon.mix(key) & MASK;
            if (keys[idx] == key) return values[idx];
            return Integer.MIN_VALUE;
        }

        public void put(long key, int value) {
            int idx = (int) it.unimi.dsi.fastutil.HashCommon.mix(key) & MASK;
            keys[idx] = key;
            values[idx] = value;
        }

        /**
         * Resets only the keys. The old values stay in the array, but no key matches them, so get
         * can never return them.
         */
        public void clear() {
            java.util.Arrays.fill(keys, Long.MIN_VALUE);
        }
    }

    // Zero-allocation primitive array cache for Base Height lookups per thread
    private static final ThreadLocal<BaseHeightCache> BASE_HEIGHT_CACHE = ThreadLocal.withInitial(BaseHeightCache::new);

    /**
     * Snaps x and z down to an 8-block grid and stores one height per cell in this thread's cache,
     * so every column in a cell shares the height sampled at the cell's corner. Example: x = 13, z
     * = -3 gives grid (1, -1) and samples (8, -8). With no generator or random state it returns
     * the current sea level. Caches belong to one thread each, so no locking is needed.
     */
    public static int getCachedBaseHeight(ChunkGenerator generator, int x, int z, LevelHeightAccessor level, RandomState randomState) {
        if (generator == null || randomState == null) return WORLD_SEA_LEVEL;

        // An arithmetic shift floors, so -1 >> 3 is -1, and negative coordinates stay in the cell
        // below zero.
        int gridX = x >> 3;
        int gridZ = z >> 3;
        long key = ((long)gridX & 0xFFFFFFFFL) | (((long)gridZ & 0xFFFFFFFFL) << 32);

        BaseHeightCache cache = BASE_HEIGHT_CACHE.get();
        int val = cache.get(key);
        if (val != Integer.MIN_VALUE) return val;

        // The flag is raised for the getBaseHeight call and put back in finally, even when that
        // call throws, so this thread's outer setting survives.
        boolean wasGenerating = isGeneratingRivers();
        try {
            setGeneratingRivers(true);
            val = generator.getBaseHeight(gridX << 3, gridZ << 3, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
            cache.put(key, val);
            return val;
        } finally {
            setGeneratingRivers(wasGenerating);
        }
    }

    /**
     * Builds every watershed stream for one region. Each attempt picks a drain point, either on a
     * nearby main river or at the shore of a water biome, and rejects drains too close to other
     * rivers or to cached streams. It then grows a WatershedPath from that point and, if the path
     * is long enough, grows first- and second-degree branches from its nodes. Neighbouring regions
     * are read only from the cache, so the result depends on which neighbours were already cached
     * when this region was built.
     */
    private static List<WatershedPath> generateMountainPathsForRegion(int rx, int rz, ChunkGenerator generator, LevelHeightAccessor level, RandomState randomState) {
        if (!com.TellaLio.dynamicwaters.Config.ENABLE_watersheds.get()) return java.util.Collections.emptyList();

        // In Java, + binds tighter than ^, so the seed is (WORLD_SEED + rx × 93128712 + rz ×
        // 15289741) XOR the constant. Every region therefore gets its own random stream tied to
        // the world seed.
        long seed = WORLD_SEED + (long)rx * 93128712L + (long)rz * 15289741L ^ 0x11477F9333L;
        net.minecraft.world.level.levelgen.LegacyRandomSource random = new net.minecraft.world.level.levelgen.LegacyRandomSource(seed);

        List<WatershedPath> paths = new ArrayList<>();
        // The plain region key with its top bit flipped. setProgress and the final completeRegion
        // use this same value for the region.
        long regionKey = (((long)rx & 0xFFFFFFFFL) | (((long)rz & 0xFFFFFFFFL) << 32)) ^ 0x8000000000000000L;
        com.TellaLio.dynamicwaters.client.LoadingProgressTracker.setProgress(regionKey, 0, "Generating mountain streams...");
        int seaLevel = WORLD_SEA_LEVEL;

        int count;
        // Sets the number of stream attempts per region. For example, MEDIUM gives 8 to 13,
        // because nextInt(6) returns 0 to 5. Any attempt can be skipped by a continue below, so
        // fewer paths can come out than attempts.
        switch (com.TellaLio.dynamicwaters.Config.MOUNTAIN_RIVER_DENSITY.get()) {
            case LOW -> count = 4 + random.nextInt(4);
            case MEDIUM -> count = 8 + random.nextInt(6);
            case HIGH -> count = 15 + random.nextInt(8);
            case ULTRA -> count = 25 + random.nextInt(10);
            case EXTREME -> count = 35 + random.nextInt(15);
            case INSANE -> count = 50 + random.nextInt(20);
            default -> count = 15 + random.nextInt(8);
        }

        // Timing covers only the attempt loop. The elapsed time goes into the 5-second summary
        // printed at the end.
        long generationStartTime = System.currentTimeMillis();

        for (int i = 0; i < count; i++) {
            int progPercent = (i * 100) / count;
            com.TellaLio.dynamicwaters.client.LoadingProgressTracker.setProgress(regionKey, progPercent, "Generating mountain streams...");
            // Every attempt starts from the region's centre, and only the random drain choice
            // differs between attempts. Example: rx = -1 gives startX = -256 + 128 = -128.
            double startX = rx * WATERSHED_REGION_SIZE + 128.0;
            double startZ = rz * WATERSHED_REGION_SIZE + 128.0;

            boolean targetMountain = false;

            double drainX = 0, drainZ = 0;
            double droppedAngle = 0;
            // Drain height handed to WatershedPath. The river and shore drains below leave it one
            // block under sea level, which is the main-river water level.
            int drainY = seaLevel - 1;
            WatershedPath targetedMountainForCollisionCheck = null;

            if (targetMountain) {
                List<WatershedPath> allPathsPass1 = new ArrayList<>(paths);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dz == 0) continue;
                        allPathsPass1.addAll(getMountainRegionPathsIfCached(rx + dx, rz + dz));
                    }
                }

                WatershedPath closestMtPath = null;
                double minMtDist = Double.MAX_VALUE;

                for (WatershedPath p : allPathsPass1) {
                    if (p.nodeCount < 20) continue; // Don't target short paths
                    WatershedPath.RiverNodeData data = p.getClosestNodeData(startX, startZ);
                    if (data.distance < minMtDist) {
                        minMtDist = data.distance;
                        closestMtPath = p;
                    }
                }

                if (closestMtPath != null) {
                    int selectedNode = -1;
                    int tries = 30;
                    int maxNode = Math.max(10, closestMtPath.nodeCount - 10);
                    for(int t = 0; t < tries; t++) {
                        int candidate = 5 + random.nextInt(maxNode);
                        if (candidate > 2 && candidate < closestMtPath.nodeCount - 3) {
                            if (closestMtPath.segmentsY[candidate] == closestMtPath.segmentsY[candidate - 2] &&
                                    closestMtPath.segmentsY[candidate] == closestMtPath.segmentsY[candidate + 2]) {
                                selectedNode = candidate;
                                break;
                            }
                        }
                    }
                    if (selectedNode == -1) {
                        selectedNode = 5 + random.nextInt(maxNode);
                    }


                    drainX = closestMtPath.segmentsX[selectedNode];
                    drainZ = closestMtPath.segmentsZ[selectedNode];
                    drainY = closestMtPath.segmentsY[selectedNode];
                    targetedMountainForCollisionCheck = closestMtPath;

                    WatershedPath.RiverNodeData ndata = closestMtPath.getClosestNodeData(drainX, drainZ);
                    Vec3 flow = ndata.flowDir;
                    if (flow.lengthSqr() > 0.001) {
                        double flowAngle = Math.atan2(flow.z, flow.x);
                        droppedAngle = flowAngle + Math.PI + (random.nextBoolean() ? 1 : -1) * (0.7 + random.nextDouble() * 0.4);
                    } else {
                        droppedAngle = random.nextDouble() * Math.PI * 2.0;
                    }
                } else {
                    targetMountain = false;
                }
            }

            // The main-river edge this stream drains into. It stays null for shore drains, and the
            // too-close check below uses it to exempt that river.
            RiverGraphEdge targetPathObj = null;

            if (!targetMountain) {
                double oceanDrainChance;
                // Chance that an attempt ignores main rivers and looks for a water biome shore
                // instead. LOW never does, and INSANE does for about 15% of attempts.
                switch (com.TellaLio.dynamicwaters.Config.MOUNTAIN_RIVER_OCEAN_DENSITY.get()) {
                    case LOW -> oceanDrainChance = 0.0; // 0%
                    case MEDIUM -> oceanDrainChance = 0.005;// 0.5%
                    case HIGH -> oceanDrainChance = 0.02;  // 2%
                    case ULTRA -> oceanDrainChance = 0.05; // 5%
                    case EXTREME -> oceanDrainChance = 0.10; // 10%
                    case INSANE -> oceanDrainChance = 0.15;
                    default -> oceanDrainChance = 0.005;  // Defaults to 0.5%
                }
                boolean targetOcean = random.nextDouble() < oceanDrainChance;

                if (!targetOcean) {
                    if (!com.TellaLio.dynamicwaters.Config.ENABLE_normal_rivers.get()) {
                        // Main rivers are disabled — this stream has no main river to drain into
                        continue;
                    } else {
                        // Main rivers are stored per 2048-block region, so the 3x3 search covers
                        // the start's own region and its eight neighbours. The nearest river, by
                        // squared distance to its fractal line, wins among those at least 10 wide.
                        int mainRx = (int)Math.floor(startX / REGION_SIZE);
                        int mainRz = (int)Math.floor(startZ / REGION_SIZE);

                        RiverGraphEdge minPath = null;
                        double minDist = Double.MAX_VALUE;

                        for (int dx = -1; dx <= 1; dx++) {
                            for (int dz = -1; dz <= 1; dz++) {
                                List<RiverGraphEdge> mainRivers = RiverNetwork.getRegion(mainRx + dx, mainRz + dz, generator, level, randomState);
                                if (mainRivers != null) {
                                    for (RiverGraphEdge rp : mainRivers) {
                                        if (rp.width < 10) continue; // Exclude creeks from the drain target search
                                        // Squared distances are compared directly. The order
                                        // matches true distance, so no square root is needed.
                                        double d = rp.fractal().distanceSq(startX, startZ);
                                        if (d < minDist) { minDist = d; minPath = rp; }
                                    }
                                }
                            }
                        }
                        targetPathObj = minPath;
                    }
                }
                if (targetPathObj == null) {
                    // No main river drain (random ocean roll or no rivers nearby).
                    // If the biome data is available, find a water body to drain into;
                    // without a generator no water can be found and the stream is skipped.
                    boolean foundWater = false;
                    // Without full generation data no shore can be found, foundWater stays false,
                    // and the attempt is skipped.
                    if (generator != null && level != null && randomState != null) {
                        // Up to 15 random probes within ±512 blocks of the centre (0.5 × 256 × 4)
                        // look for a water biome. The first probe whose shoreline is found
                        // supplies the drain.
                        for (int attempt = 0; attempt < 15; attempt++) {
                            double checkX = startX + (random.nextDouble() - 0.5) * WATERSHED_REGION_SIZE * 4.0;
                            double checkZ = startZ + (random.nextDouble() - 0.5) * WATERSHED_REGION_SIZE * 4.0;

                            if (isWaterBiomeAt(generator, (int)checkX, (int)checkZ, randomState)) {
                                // Walk backward toward the centroid to find the shore
                                double angleToCentroid = Math.atan2(startZ - checkZ, startX - checkX);
                                // From the wet probe point the walk heads back toward the region
                                // centre, so the drain ends up on the side of the water body that
                                // faces the stream's start.
                                double cx = checkX, cz = checkZ;
                                boolean edgeFound = false;

                                // Steps are 16 blocks long. If the walk is still in water after 60
                                // steps (960 blocks), the probe is given up and the next one is
                                // tried.
                                double stepSize = 16.0;
                                double stepX = Math.cos(angleToCentroid) * stepSize;
                                double stepZ = Math.sin(angleToCentroid) * stepSize;

                                for (int step = 0; step < 60; step++) {
                                    double nextCx = cx + stepX;
                                    double nextCz = cz + stepZ;

                                    if (!isWaterBiomeAt(generator, (int)nextCx, (int)nextCz, randomState)) {
                                        edgeFound = true;
                                        // Undoing the step returns to the last wet point, so the
                                        // drain sits just inside the water, not on the dry bank.
                                        cx = nextCx - stepX;
                                        cz = nextCz - stepZ;
                                        break;
                                    }
                                    cx = nextCx;
                                    cz = nextCz;
                                }

                                if (edgeFound) {
                                    drainX = cx;
                                    drainZ = cz;
                                    // The stream heads back toward the centre, turned up to 0.2
                                    // radians to either side so that streams from one region
                                    // spread out.
                                    droppedAngle = angleToCentroid + (random.nextDouble() - 0.5) * 0.4;
                                    foundWater = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Reached when none of the 15 probes found both water and a shoreline, or when
                    // generation data is missing. The attempt then adds nothing.
                    if (!foundWater) continue;
                } else {
                    // Rivers wider than 20 are not joined. The search above already skipped rivers
                    // narrower than 10, so river drains only form on widths 10 to 20.
                    if (targetPathObj.width > 20) continue; // Disallow joining large main rivers

                    // Prefer segment points inside this region and near its center
                    int segCount = targetPathObj.fractal().segments.length / 2;
                    // segments holds interleaved x, z pairs, so segCount is the number of points.
                    // With fewer than two points there is no next point to give a flow direction.
                    if (segCount < 2) continue;

                    List<Integer> validIndices = new ArrayList<>();
                    double maxEdgeTapSq = 102.4 * 102.4;
                    // First pass: points inside this watershed region and within 102.4 blocks of
                    // its centre. The last point is left out because it has no successor.
                    // validIndices stores each point's x offset into segments.
                    for (int eIdx = 0; eIdx < segCount - 1; eIdx++) {
                        double nx = targetPathObj.fractal().segments[eIdx * 2];
                        double nz = targetPathObj.fractal().segments[eIdx * 2 + 1];
                        int nrx = (int)Math.floor(nx / WATERSHED_REGION_SIZE);
                        int nrz = (int)Math.floor(nz / WATERSHED_REGION_SIZE);

                        double distSqToStart = (nx - startX)*(nx - startX) + (nz - startZ)*(nz - startZ);
                        // Prevent joining strands far away from the region center
                        if (nrx == rx && nrz == rz && distSqToStart < maxEdgeTapSq) {
                            // Stores eIdx × 2, the array offset of x, so segments[tapIdx] is x and
                            // segments[tapIdx + 1] is z.
                            validIndices.add(eIdx * 2);
                        }
                    }

                    // Second pass, only if the first found nothing: any point inside this region,
                    // with no distance limit.
                    if (validIndices.isEmpty()) {
                        for (int eIdx = 0; eIdx < segCount - 1; eIdx++) {
                            double px = targetPathObj.fractal().segments[eIdx * 2];
                            double pz = targetPathObj.fractal().segments[eIdx * 2 + 1];
                            int nrx = (int)Math.floor(px / WATERSHED_REGION_SIZE);
                            int nrz = (int)Math.floor(pz / WATERSHED_REGION_SIZE);
                            if (nrx == rx && nrz == rz) {
                                validIndices.add(eIdx * 2);
                            }
                        }
                    }

                    // Fallback: if no nodes are in this region, attach to the closest node along the path
                    if (validIndices.isEmpty()) {
                        // Third pass: the nearest point anywhere on the edge, still excluding the
                        // last point, accepted only within 500 blocks of the centre.
                        int bestIdx = -1;
                        double bestDistSq = Double.MAX_VALUE;
                        for (int eIdx = 0; eIdx < segCount - 1; eIdx++) {
                            double px = targetPathObj.fractal().segments[eIdx * 2];
                            double pz = targetPathObj.fractal().segments[eIdx * 2 + 1];

                            double dsq = (px - startX)*(px - startX) + (pz - startZ)*(pz - startZ);
                            if (dsq < bestDistSq) {
                                bestDistSq = dsq;
                                bestIdx = eIdx * 2;
                            }
                        }
                        // If the closest is still far away, don't attach
                        if (bestIdx != -1) {
                            double distLimit = 500.0;
                            if (bestDistSq < distLimit * distLimit) {
                                validIndices.add(bestIdx);
                            }
                        }
                    }

                    // Give up if there are literally no nodes to drain into
                    if (validIndices.isEmpty()) continue;

                    // A uniformly random candidate is chosen. Offsets tapIdx + 2 and tapIdx + 3
                    // are the next point, which exists because every pass left out the last point.
                    int tapIdx = validIndices.get(random.nextInt(validIndices.size()));
                    drainX = targetPathObj.fractal().segments[tapIdx];
                    drainZ = targetPathObj.fractal().segments[tapIdx + 1];

                    // Without a generator the height check is skipped.
                    if (generator != null && level != null && randomState != null) {
                        int tapY = getCachedBaseHeight(generator, (int)drainX, (int)drainZ, level, randomState);
                        if (tapY > 105) continue;
                    }

                    // The direction from the tap point to the next point stands in for the river's
                    // local flow at the junction.
                    double nextX = targetPathObj.fractal().segments[tapIdx + 2];
                    double nextZ = targetPathObj.fractal().segments[tapIdx + 3];
                    double flowAngle = Math.atan2(nextZ - drainZ, nextX - drainX);
                    // The stream leaves pointing back up the river, turned 0.7 to 1.1 radians
                    // (about 40 to 63 degrees) to a random side, so it meets the river at a slant
                    // and not head-on.
                    droppedAngle = flowAngle + Math.PI + (random.nextBoolean() ? 1 : -1) * (0.7 + random.nextDouble() * 0.4);
                }
            }
            // Grab all nearby river paths to pass into the pathfinder so it can avoid them
            List<RiverGraphEdge> nearbyRivers = new ArrayList<>();
            // Main-river region of the start point. Two regions in each direction around it are
            // gathered into nearbyRivers, which is then used for spacing checks and passed to
            // every path built for this attempt.
            int rrx = (int)Math.floor(startX / REGION_SIZE);
            int rrz = (int)Math.floor(startZ / REGION_SIZE);
            // Only fetch nearby main rivers when generation data is available
            if (generator != null && level != null && randomState != null) {
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        nearbyRivers.addAll(RiverNetwork.getRegion(rrx + dx, rrz + dz, generator, level, randomState));
                    }
                }
            }

            // A drain within 20 blocks (400 = 20²) of any main river other than the target is
            // rejected.
            boolean tooCloseToOtherMain = false;
            for (RiverGraphEdge rp : nearbyRivers) {
                if (rp != targetPathObj) {
                    if (rp.fractal().distanceSq(drainX, drainZ) < 400.0) {
                        tooCloseToOtherMain = true; break;
                    }
                }
            }
            if (tooCloseToOtherMain) continue;

            boolean tooClose = false;
            // Streams accepted so far in this region, plus cached streams from the 7x7 regions
            // around it. A drain within 50 blocks of any of them is rejected.
            List<WatershedPath> allNeighbors = new ArrayList<>(paths);

            // Look up a much larger area (256 blocks standard distance * 3 bounds)
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    allNeighbors.addAll(getMountainRegionPathsIfCached(rx + dx, rz + dz));
                }
            }

            for(WatershedPath p : allNeighbors) {
                if (p.nodeCount <= 0) continue;

                WatershedPath.RiverNodeData ndata = p.getClosestNodeData(drainX, drainZ);
                if (ndata.distance < 50.0) { tooClose = true; break; }
            }
            if (tooClose) continue;

            // Built the same way as allNeighbors. It is passed to WatershedPath for growth and
            // then used to truncate the new trunk.
            List<WatershedPath> validDrainSystem = new ArrayList<>(paths);
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    validDrainSystem.addAll(getMountainRegionPathsIfCached(rx + dx, rz + dz));
                }
            }

            // Trunk width is 4.0 to 5.5, and doubled to 8.0 to 11.0 for about a quarter of trunks.
            // isWideRiver is also passed unchanged to every branch of this trunk.
            double assignedWidth = 4.0 + random.nextDouble() * 1.5;
            boolean isWideRiver = random.nextDouble() < 0.25; // 25% chance of a wide river
            if (isWideRiver) {
                assignedWidth *= 2.0; // Double the width
            }
            // The path starts at the drain point, heading along droppedAngle, and is given the
            // existing streams and main rivers so that it can take them into account while it
            // grows.
            WatershedPath newPath = new WatershedPath(random, drainX, drainZ, droppedAngle, generator, level, randomState, seaLevel, validDrainSystem, nearbyRivers, drainY, assignedWidth, isWideRiver);
            // Truncate the new path where it intersects other drainage paths
            boolean intersects = false;
            // Walks the new path's nodes from the drain outward against each existing path, and
            // cuts the new path at the first node that comes within 55 blocks. Only the first hit
            // counts: the inner loop stops once intersects is set, and the outer loop then breaks.
            if (newPath.nodeCount > 0) {
                for (WatershedPath p : validDrainSystem) {
                    if (p.nodeCount == 0) continue;
                    for (int eIdx = 0; eIdx < newPath.nodeCount && !intersects; eIdx++) {
                        WatershedPath.RiverNodeData ndata2 = p.getClosestNodeData(newPath.segmentsX[eIdx], newPath.segmentsZ[eIdx]);

                        if (p == targetedMountainForCollisionCheck) {
                            // Ignore the first nodes near the targeted path's junction
                            if (eIdx < 8) continue;
                        }

                        if (ndata2.distance < 55.0) {
                            intersects = true;
                            // Truncate exactly where it crosses the river geometry
                            newPath.nodeCount = eIdx;
                            // validNodeCount never grows here. It drops to the cut index when that
                            // index is smaller, so branch placement later respects the cut.
                            newPath.validNodeCount = Math.min(newPath.validNodeCount, eIdx);
                        }
                    }
                    if (intersects) break;
                }
            }

            // Paths with 15 or fewer nodes are dropped together with all their branches, and the
            // attempt adds nothing.
            if (newPath.nodeCount > 15) {
                // Taper the end unless the path joined a main river
                if (!newPath.hitMainRiver) {
                    newPath.taperEnd();
                }
                paths.add(newPath);

                // Rebuild the drain system including the new path
                validDrainSystem = new ArrayList<>(paths);
                // Rebuilt after the trunk is added, so resolveIntersections and every branch below
                // see the new trunk as part of the drain system.
                for (int dx = -3; dx <= 3; dx++) {
                    for (int dz = -3; dz <= 3; dz++) {
                        if (dx == 0 && dz == 0) continue;
                        validDrainSystem.addAll(getMountainRegionPathsIfCached(rx + dx, rz + dz));
                    }
                }

                // Truncate the new path against its neighbors.
                newPath.resolveIntersections(validDrainSystem);

                // Spawn streams branching off the tributary
                int trunkMaxNode = newPath.validNodeCount - 10;

                // Branch points run from node 2 up to 10 before the valid end, and also need the
                // nodes on either side to differ by at most 8 in height. Example: validNodeCount
                // 40 gives trunkMaxNode 30 and candidates 2 to 29.
                if (trunkMaxNode > 5) {
                    List<Integer> eligibleNodes = new ArrayList<>();
                    for (int eIdx = 2; eIdx < trunkMaxNode; eIdx++) {
                        int diff = Math.abs(newPath.segmentsY[eIdx - 1] - newPath.segmentsY[eIdx + 1]);
                        if (diff <= 8) { // Allows tendrils to form on steeper slopes
                            eligibleNodes.add(eIdx);
                        }
                    }

                    if (!eligibleNodes.isEmpty()) {
                        // 12 to 20 attempts. Each picks a candidate node and removes every
                        // candidate within 4 indices of it, so attempts stop early once no
                        // candidates remain.
                        int branchCount = 12 + random.nextInt(9); // 12 to 20 branches per tributary

                        // Create a list just to capture our new stream branches
                        List<WatershedPath> branchPaths = new ArrayList<>();

                        for (int b = 0; b < branchCount; b++) {
                            if (eligibleNodes.isEmpty()) break;

                            int eligibleIdx = random.nextInt(eligibleNodes.size());
                            // The first attempt may only pick candidates within 20 indices of the
                            // lowest one. Example: candidates 2, 3, 5, 24, 30 give threshold 22
                            // and maxTop 2, so the first branch starts at node 2, 3 or 5.
                            if (b == 0) {
                                // Force the first stream to start among the nodes closest to the outlet
                                int thresholdIdx = eligibleNodes.get(0);
                                int maxTop = 0;
                                for (int idxCheck = 0; idxCheck < eligibleNodes.size(); idxCheck++) {
                                    if (eligibleNodes.get(idxCheck) < thresholdIdx + 20) maxTop = idxCheck;
                                    else break;
                                }
                                // maxTop is now the last eligible index within 20 nodes of the first one
                                eligibleIdx = random.nextInt(maxTop + 1);
                            }

                            // Read into a final local so the removeIf lambda below can capture it.
                            int targetNodeInner = eligibleNodes.get(eligibleIdx);

                            // Ban this node and the adjacent nodes so they can't geographically stack into the exact same valley
                            eligibleNodes.removeIf(nodeIdx -> Math.abs(nodeIdx - targetNodeInner) < 5);

                            double nx = newPath.segmentsX[targetNodeInner];
                            double nz = newPath.segmentsZ[targetNodeInner];
                            int ny = newPath.segmentsY[targetNodeInner];

                            // Point the branch upstream, turned off to one side of the flow
                            WatershedPath.RiverNodeData innerNdata = newPath.getClosestNodeData(nx, nz);
                            // If the trunk's flow is near zero at this node, the random angle
                            // chosen just below is kept instead.
                            Vec3 flow = innerNdata.flowDir;
                            double streamAngle = random.nextDouble() * Math.PI * 2.0; // fallback if flat

                            if (flow.lengthSqr() > 0.001) {
                                double branchAngle = Math.atan2(flow.z, flow.x);
                                // Branches start 1.2 to 1.6 radians (about 69 to 92 degrees) off
                                // the reverse of the trunk's flow. This is wider than the 0.7 to
                                // 1.1 used for drains on main rivers.
                                streamAngle = branchAngle + Math.PI + (random.nextBoolean() ? 1 : -1) * (1.2 + random.nextDouble() * 0.4);
                            }

                            double streamWidth = 2.5 + random.nextDouble() * 1.0; // Restrict 1st degree branches to a smaller width
                            // Starts on the trunk node, at its height, and is narrower than the
                            // trunk at 2.5 to 3.5 blocks.
                            WatershedPath streamPath = new WatershedPath(random, nx, nz, streamAngle, generator, level, randomState, seaLevel, validDrainSystem, nearbyRivers, ny, streamWidth, isWideRiver);

                            // A branch is kept only if it is longer than 15 nodes, stays at least
                            // 9 blocks from every path in the drain system, and stays at least 20
                            // blocks from every nearby main river. Against the trunk, the branch's
                            // first 8 nodes are not checked, since they begin on the trunk.
                            if (streamPath.nodeCount > 15) {
                                // Check if this sub-stream intersects anything
                                boolean streamIntersects = false;
                                for (WatershedPath p : validDrainSystem) {
                                    if (p.nodeCount == 0) continue;
                                    for (int eIdx = 0; eIdx < streamPath.nodeCount && !streamIntersects; eIdx++) {
                                        WatershedPath.RiverNodeData ndata2 = p.getClosestNodeData(streamPath.segmentsX[eIdx], streamPath.segmentsZ[eIdx]);

                                        if (p == newPath) {
                                            // Prevents branches from suffering immediate self-intersections on the tributary
                                            if (eIdx < 8) continue;
                                        }

                                        // Branch streams must keep a distance from all other networks
                                        if (ndata2.distance < 9.0) {
                                            streamIntersects = true;
                                        }
                                    }
                                    if (streamIntersects) break;
                                }

                                // Also cross-check against the global main rivers!
                                if (!streamIntersects && nearbyRivers != null) {
                                    // Main-river check on every node of the branch. The comparison
                                    // uses squared distances, with 400 standing for 20 blocks.
                                    for (int eIdx = 0; eIdx < streamPath.nodeCount && !streamIntersects; eIdx++) {
                                        for (RiverGraphEdge mainRiver : nearbyRivers) {
                                            if (mainRiver.fractal().distanceSq(streamPath.segmentsX[eIdx], streamPath.segmentsZ[eIdx]) < 400.0) {
                                                streamIntersects = true; break;
                                            }
                                        }
                                    }
                                }

                                if (!streamIntersects) {
                                    if (!streamPath.hitMainRiver) {
                                        streamPath.taperEnd();
                                    }
                                    paths.add(streamPath);
                                    // Add the confirmed stream to our master drain system
                                    validDrainSystem.add(streamPath);
                                    // Also added to validDrainSystem, so later branches of this
                                    // trunk keep their distance from it.
                                    branchPaths.add(streamPath);
                                }
                            }

                            // The rest runs once, after the last first-degree branch
                            if (b < branchCount - 1 && !eligibleNodes.isEmpty()) continue;

                            // Resolve intersections of the first-degree branches against the drain system
                            for (WatershedPath bp : branchPaths) {
                                // Runs once per trunk, because the code above continues past this
                                // point until the last attempt or until candidates run out.
                                // Truncation therefore sees all first-degree branches at once.
                                bp.resolveIntersections(validDrainSystem);
                            }

                            // --- 2nd Degree Sub-Branches ---
                            // Use the truncated validNodeCount so sub-branches don't start near the outlet end
                            List<WatershedPath> nestedBranches = new ArrayList<>();
                            // Second-degree candidates are chosen from each branch the same way as
                            // trunk branch points, but from the branch's validNodeCount after
                            // truncation.
                            for (WatershedPath bp : branchPaths) {
                                // Example: a branch with validNodeCount 20 gives bpMaxNode 10 and
                                // candidates 2 to 9. Branches with validNodeCount 15 or less get
                                // no sub-branches.
                                int bpMaxNode = bp.validNodeCount - 10;
                                if (bpMaxNode > 5) {
                                    List<Integer> innerEligible = new ArrayList<>();
                                    for (int eIdx = 2; eIdx < bpMaxNode; eIdx++) {
                                        int diff = Math.abs(bp.segmentsY[eIdx - 1] - bp.segmentsY[eIdx + 1]);
                                        if (diff <= 8) {
                                            innerEligible.add(eIdx);
                                        }
                                    }

                                    if (!innerEligible.isEmpty()) {
                                        // 2 to 4 attempts per branch. Each choice removes
                                        // candidates within 14 indices of it, so a short branch
                                        // usually gets only one or two sub-branches.
                                        int innerBranchCount = 2 + random.nextInt(3); // 2-4 per stream

                                        for (int sb = 0; sb < innerBranchCount; sb++) {
                                            if (innerEligible.isEmpty()) break;

                                            int innerEligibleIdx = random.nextInt(innerEligible.size());
                                            int innerTargetNode = innerEligible.get(innerEligibleIdx);

                                            // Ban nearby node indices so sub-branches don't stack into the same valley
                                            innerEligible.removeIf(nodeIdx -> Math.abs(nodeIdx - innerTargetNode) < 15);

                                            double snx = bp.segmentsX[innerTargetNode];
                                            double snz = bp.segmentsZ[innerTargetNode];
                                            int sny = bp.segmentsY[innerTargetNode];

                                            // Sub-branches use the same 1.2 to 1.6 radian turn off
                                            // the reverse of the parent branch's flow, with a
                                            // random angle where that flow is near zero.
                                            Vec3 innerFlow = bp.getClosestNodeData(snx, snz).flowDir;
                                            double innerAngle = random.nextDouble() * Math.PI * 2.0;
                                            if (innerFlow.lengthSqr() > 0.001) {
                                                double branchAngle = Math.atan2(innerFlow.z, innerFlow.x);
                                                innerAngle = branchAngle + Math.PI + (random.nextBoolean() ? 1 : -1) * (1.2 + random.nextDouble() * 0.4);
                                            }

                                            // Widths are 1.5 to 2.0, or 2.2 to 3.0 when
                                            // nextInt(100) is below 40, which is about 40% of
                                            // sub-branches.
                                            double innerWidth = 1.5 + random.nextDouble() * 0.5; // Very thin
                                            if (random.nextInt(100) < 40) {
                                                innerWidth = 2.2 + random.nextDouble() * 0.8;
                                            }
                                            WatershedPath innerPath = new WatershedPath(random, snx, snz, innerAngle, generator, level, randomState, seaLevel, validDrainSystem, nearbyRivers, sny, innerWidth, isWideRiver);

                                            // Sub-branches need only more than 5 nodes. They keep
                                            // the same 9-block spacing from the drain system and
                                            // 20-block spacing from main rivers, and skip their
                                            // first 8 nodes only when checked against their own
                                            // parent branch.
                                            if (innerPath.nodeCount > 5) {
                                                boolean innerIntersects = false;
                                                for (WatershedPath p : validDrainSystem) {
                                                    if (p.nodeCount == 0) continue;
                                                    for (int eIdx = 0; eIdx < innerPath.nodeCount && !innerIntersects; eIdx++) {
                                                        if (p == bp && eIdx < 8) continue; // Escape parent self-intersections
                                                        WatershedPath.RiverNodeData ndata2 = p.getClosestNodeData(innerPath.segmentsX[eIdx], innerPath.segmentsZ[eIdx]);

                                                        // Sub-branches must keep a spacing buffer from all other networks
                                                        if (ndata2.distance < 9.0) innerIntersects = true;
                                                    }
                                                }

                                                // Cross-check against main rivers
                                                if (!innerIntersects && nearbyRivers != null) {
                                                    for (int eIdx = 0; eIdx < innerPath.nodeCount && !innerIntersects; eIdx++) {
                                                        for (RiverGraphEdge mainRiver : nearbyRivers) {
                                                            if (mainRiver.fractal().distanceSq(innerPath.segmentsX[eIdx], innerPath.segmentsZ[eIdx]) < 400.0) {
                                                                innerIntersects = true; break;
                                                            }
                                                        }
                                                    }
                                                }

                                                if (!innerIntersects) {
                                                    if (!innerPath.hitMainRiver) {
                                                        innerPath.taperEnd();
                                                    }
                                                    paths.add(innerPath);
                                                    validDrainSystem.add(innerPath);
                                                    nestedBranches.add(innerPath);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Truncate all second-degree branches against the drain system
                            for (WatershedPath p2 : nestedBranches) {
                                // Runs after every sub-branch of every first-degree branch exists,
                                // so each is truncated against the complete drain system.
                                p2.resolveIntersections(validDrainSystem);
                            }
                        }
                    }
                }
            }
        }

        long generationEndTime = System.currentTimeMillis();
        long duration = generationEndTime - generationStartTime;
        // The counters are shared by all generating threads, so they are updated under the class
        // lock. A summary prints once at least 5000 ms have passed since the previous one and then
        // resets, so it covers only that window.
        synchronized (HydrologyManager.class) {
            regionsGeneratedSinceLastLog++;
            totalPathsGeneratedSinceLastLog += paths.size();
            totalTimeSinceLastLog += duration;
            if (lastLogTime == 0) {
                lastLogTime = generationEndTime;
            }
            if (generationEndTime - lastLogTime >= 5000) {
                System.out.println(String.format(
                        "[Dynamic Waters] Hydrology Calculations: Processed %d regions, generating %d river paths in the last 5 seconds (Compute time: %d ms).",
                        regionsGeneratedSinceLastLog, totalPathsGeneratedSinceLastLog, totalTimeSinceLastLog));
                lastLogTime = generationEndTime;
                regionsGeneratedSinceLastLog = 0;
                totalPathsGeneratedSinceLastLog = 0;
                totalTimeSinceLastLog = 0;
            }
        }

        // Marks this region's progress entry finished. The setProgress calls above reported the
        // share of attempts started.
        com.TellaLio.dynamicwaters.client.LoadingProgressTracker.completeRegion(regionKey);
        return paths;
    }

    /**
     * Result of evaluateWatershedContext. One instance per thread is reused, so callers must read
     * its fields before calling evaluateWatershedContext again on the same thread.
     */
    public static class WatershedContext {
        public double distance;
        public double width;
        public WatershedPath bestPath;
        public int bestY;
        public int bestNodeIndex;
        public Vec3 flowDir;
    }

    /**
     * The same object comes back on every call from one thread, which saves an allocation per
     * query.
     */
    private static final ThreadLocal<WatershedContext> MOUNTAIN_RIVER_CONTEXT = ThreadLocal.withInitial(WatershedContext::new);

    /**
     * Finds the nearest watershed node to a point by scanning one grid cell in each of the 5x5
     * regions around it. With strictCacheOnly, regions that are not cached are skipped. Otherwise
     * they are generated on this thread first. If nothing is found, bestPath stays null, distance
     * stays Double.MAX_VALUE and width stays 3.0.
     */
    public static WatershedContext evaluateWatershedContext(double worldX, double worldZ, ChunkGenerator generator, LevelHeightAccessor level, RandomState randomState, boolean strictCacheOnly) {
        WatershedContext ctx = MOUNTAIN_RIVER_CONTEXT.get();
        ctx.distance = Double.MAX_VALUE;
        ctx.width = 3.0;
        ctx.bestPath = null;
        ctx.bestY = 0;
        ctx.bestNodeIndex = -1;
        ctx.flowDir = Vec3.ZERO;

        // Check current watershed region and adjacent regions to prevent missing boundary overlaps
        int mrx = (int)Math.floor(worldX / WATERSHED_REGION_SIZE);
        // Floors, so negative coordinates fall in the region below zero, for example worldZ = -0.5
        // gives region -1.
        int mrz = (int)Math.floor(worldZ / WATERSHED_REGION_SIZE);

        // A path is cached under the region that generated it even where its nodes lie beyond that
        // region, so neighbours up to two regions away (±512 blocks) are also searched.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int nrx = mrx + dx;
                int nrz = mrz + dz;
                long key = getRegionKey(nrx, nrz);

                WatershedRegionData rdata = WATERSHED_REGION_CACHE.get(key);
                // Callers without a generator pass true here. calculateRiverCarving passes
                // generator == null, so synchronous generation only happens when generation data
                // is available.
                if (rdata == null && !strictCacheOnly) {
                    // Cache miss - generate synchronously unless restricted to the cache. Not inside the map's
                    // computeIfAbsent: the size cap clears the whole map, which must not run within its own update.
                    List<WatershedPath> generated = getMountainRegionPaths(nrx, nrz, generator, level, randomState);
                    // Re-read from the cache so that the grid of whichever entry was stored is
                    // used, even if another thread stored it first.
                    rdata = WATERSHED_REGION_CACHE.get(key);
                    // Another thread's size cap may have cleared it meanwhile
                    if (rdata == null) rdata = new WatershedRegionData(generated, nrx, nrz);
                }

                if (rdata != null) {
                    // The point is clamped into the neighbour's grid, so only the neighbour's edge
                    // cell facing the point is scanned. The 32-block padding in addPath puts
                    // nearby paths into that cell.
                    List<WatershedPath> nearest = rdata.grid.getPathsNear((int)worldX, (int)worldZ, nrx, nrz);
                    for (WatershedPath mPath : nearest) {
                        WatershedPath.RiverNodeData ndata = mPath.getClosestNodeData(worldX, worldZ);
                        // Strict less-than, so on equal distances the first path scanned keeps the
                        // result.
                        if (ndata.distance < ctx.distance) {
                            ctx.distance = ndata.distance;
                            ctx.bestPath = mPath;
                            ctx.width = ndata.width;
                            ctx.bestY = ndata.y;
                            ctx.bestNodeIndex = ndata.nodeIndex;
                            ctx.flowDir = ndata.flowDir;
                        }
                    }
                }
            }
        }
        return ctx;
    }

    public static boolean isRiverOrWallBlock(double x, int y, double z) {
        // Watershed streams: cached paths only
        WatershedContext mCtx = evaluateWatershedContext(x, z, null, null, null, true);
        // Streams are checked from the cache only, so this test never triggers generation and
        // passes nulls for the generator.
        if (mCtx.bestPath != null) {

            // Wide horizontal and vertical gate around the stream and its banks
            double bankBase = 6.0;
            double bw = mCtx.bestPath.segmentWidths.length > 0 ? mCtx.bestPath.segmentWidths[0] : 1.0;
            if (bw < 0.1) bw = 1.0;

            // Banks scale with this node's width compared with the path's first width. Example:
            // width 4 and first width 4 give bankWidth 6 and smoothing 15, so any point within 25
            // blocks and within 60 blocks vertically of the stream height counts.
            double bankWidth = bankBase * (mCtx.width / bw);
            double minBank = 4.0 * (mCtx.width / bw);
            if (bankWidth < minBank) bankWidth = minBank;

            // Massive outer smoothing gate
            double outerSmoothing = Math.max(15.0, bankWidth * 2.5);
            if (mCtx.distance < mCtx.width + bankWidth + outerSmoothing) {
                if (y >= mCtx.bestY - 60 && y <= mCtx.bestY + 60) {
                    return true;
                }
            }
        }
        // Main rivers use a jittered distance with a fixed 25-block margin beyond their width.
        // They count from 10 blocks below to 65 blocks above the water level one under sea level.
        List<RiverGraphEdge> mainRivers = RiverNetwork.getNearbyRivers(x, z);
        for (RiverGraphEdge rp : mainRivers) {
            double rawDist = Math.sqrt(rp.fractal().distanceSq(x, z));
            double jitter = getRiverJitter(x, z);
            // Jitter ranges from -1.4 to 1.4 and is scaled by width / 10, so a 20-wide river's
            // edge shifts by up to about 2.8 blocks.
            double dist = Math.max(0.0, rawDist + jitter * (rp.width / 10.0));
            if (dist < rp.width + 25.0) {
                int expectedRiverY = WORLD_SEA_LEVEL - 1;
                if (y >= expectedRiverY - 10 && y <= expectedRiverY + 65) {
                    return true;
                }
            }
        }
        return false;
    }

    // Terrain height after river carving, or the water surface where it lies above the carved floor
    public static int getTrueTerrainHeight(double worldX, double worldZ, int baseHeight, int seaLevel) {
        // No generator is passed, so the stream section of calculateRiverCarving is skipped, and
        // the watershed lookup inside the main-river section reads only the cache.
        RiverCarving carving = calculateRiverCarving(worldX, worldZ, baseHeight, seaLevel, null, null, null);
        // Where water stands above the carved floor, the water surface is the visible top. Bank
        // walls return targetY because their floor is the top.
        if (carving.modifies && carving.waterLevel > carving.targetY && !carving.isWatershedWall) {
            return carving.waterLevel;
        }
        return carving.targetY;
    }

    /**
     * Mutable result for one column. targetY is the new ground height and waterLevel the water
     * surface. cavernRoofY is the roof over a canyon or tunnel: -999 means no roof was set, and
     * streams set 320 for open sky. funnelFloorY is a deeper floor under the banks, and wallTopY
     * is the highest bank block a stream produced.
     */
    public static class RiverCarving {
        public int targetY;
        public int waterLevel;
        public int funnelFloorY;
        /**
         * -999 lets Math.max in calculateRiverCarving take the first real roof height it finds.
         */
        public int cavernRoofY = -999; // Roof height for tunnels and caverns
        public boolean modifies;
        public boolean isPillar;
        public boolean isWatershed = false;
        public boolean isMountainRiver = false;
        public boolean isWatershedWall = false;
        public boolean isMainRiverWater = false;
        public int wallTopY;
        public double distanceFromCenter = Double.MAX_VALUE;
        public double channelWidth = 0.0;
        public double waterRadius = 0.0;
    }

    /**
     * Carves the column at (worldX, worldZ), whose original height is oy, in two passes: main
     * rivers first, then watershed streams when full generation data is given. Cuts only lower
     * targetY, water levels and roofs only rise, and funnel floors only fall, so where rivers
     * overlap the deepest cut wins. Stream berms can raise targetY, but only where nothing has
     * lowered it yet. A new result object is built on every call.
     */
    public static RiverCarving calculateRiverCarving(double worldX, double worldZ, int oy, int seaLevel, ChunkGenerator generator, LevelHeightAccessor level, RandomState randomState) {
        RiverCarving res = new RiverCarving();
        res.targetY = oy;
        res.waterLevel = seaLevel - 1;
        res.funnelFloorY = oy;
        res.cavernRoofY = -999;
        res.modifies = false;
        res.isPillar = false;
        res.isWatershed = false;
        res.isMountainRiver = false;
        res.isWatershedWall = false;
        res.wallTopY = -999;
        res.distanceFromCenter = Double.MAX_VALUE;
        res.channelWidth = 0.0;
        // Lowest stream bed seen in this column. It is applied at the end only when the column
        // lies inside some stream's water.
        int minMtRiverY = 320;
        boolean skipMainRiver = false;

        int rrx = (int)Math.floor(worldX / REGION_SIZE);
        int rrz = (int)Math.floor(worldZ / REGION_SIZE);

        // Both values depend only on x and z, so they are computed once and shared by every river
        // checked below.
        double jitter = getRiverJitter(worldX, worldZ);
        double bedNoise = getRiverBedNoise(worldX, worldZ);
        if (!skipMainRiver) {
            RiverNetwork.findNearest(worldX, worldZ, generator, level, randomState);
            List<RiverGraphEdge> mainRivers = RiverNetwork.getNearbyRivers(worldX, worldZ);

            // Each nearby main river is tested on its own, and its cut is merged into res with min
            // and max.
            for (RiverGraphEdge rp : mainRivers) {
                double rawDist = Math.sqrt(rp.fractal().distanceSq(worldX, worldZ));

                // Taper width near the source
                double maxWidth = rp.width;
                // Canyon and water widths start at the full river width and shrink only near a
                // non-source edge's source point.
                double curCanyonWidth = maxWidth;
                double curWaterWidth = maxWidth;

                if (!rp.sourceEdge()) {
                    double sx = rp.source().x();
                    // source() is a 2D point, and its y component holds the world z coordinate.
                    double sz = rp.source().y();
                    double distToSource = Math.sqrt((worldX - sx)*(worldX - sx) + (worldZ - sz)*(worldZ - sz));

                    // Cap tapering to within 100 blocks of the source
                    if (distToSource < 100.0) {
                        // Within 100 blocks of the source, canyon width scales linearly, never
                        // below 1%, and water starts only 20 blocks out. Example: width 20 at 60
                        // blocks gives canyon 12 and water 20 × 40 / 80 = 10.
                        curCanyonWidth = maxWidth * Math.max(0.01, distToSource / 100.0);
                        curWaterWidth = maxWidth * Math.max(0.0, (distToSource - 20.0) / 80.0);
                    }
                }

                // Columns farther than twice the full width from the centreline are ignored for
                // this river. The jittered dist is used only for the cross-section below.
                if (rawDist < maxWidth * 2.0) {
                    double dist = Math.max(0.0, rawDist + jitter * (curCanyonWidth / 10.0));
                    // Widen the riverbank valley for heavily eroded canyons
                    double sLev = seaLevel - 1;
                    // theoHeight is the ground's height above the water level one block under sea
                    // level, and it can be negative on low ground.
                    double theoHeight = oy - sLev;

                    // elevationFactor rises from 0 at 3 blocks above the water level to 1 at 13.
                    // shouldBeTunneled rises from 0 at y = 105 to 1 at y = 113.
                    double elevationFactor = Math.min(1.0, Math.max(0.0, (theoHeight - 3.0) / 10.0));
                    double shouldBeTunneled = Math.min(1.0, Math.max(0.0, (oy - 105.0) / 8.0));

                    // Stream data is needed here to shape junctions. It reads only the cache when
                    // no generator is given.
                    WatershedContext mCtx = evaluateWatershedContext(worldX, worldZ, generator, level, randomState, (generator == null));
                    if (mCtx.bestPath != null) {
                        // Where a stream's edge lies within 25 blocks, tunnelling is raised. The
                        // factor is full within 15 blocks and falls to 0 at 25, then is scaled by
                        // the larger of the stream's height over water (full at 8) and its node
                        // index (full at 15). Example: 20 blocks out, 4 high, node 30 gives 0.5 ×
                        // max(0.5, 1) = 0.5.
                        double distToMtMouth = mCtx.distance - mCtx.width;
                        if (distToMtMouth < 25.0 && distToMtMouth > -10.0) {
                            double mtTunnelFactor = 0.0;
                            if (distToMtMouth < 15.0) {
                                mtTunnelFactor = 1.0;
                            } else {
                                mtTunnelFactor = 1.0 - (distToMtMouth - 15.0) / 10.0;
                            }
                            double mtHeight = Math.max(0, mCtx.bestY - (seaLevel - 1));
                            double modifier = Math.min(1.0, mtHeight / 8.0);
                            double nodeMod = Math.min(1.0, mCtx.bestNodeIndex / 15.0);

                            double finalMod = Math.max(modifier, nodeMod);
                            mtTunnelFactor *= finalMod;
                            shouldBeTunneled = Math.max(shouldBeTunneled, mtTunnelFactor);
                        }
                    }

                    // Low-frequency noise of about ±3 blocks that makes bank widths wander along
                    // the river.
                    double wallsNoise = RIVER_BED_NOISE.getValue(worldX * 0.05, worldZ * 0.05) * 3.0;

                    double heightAboveSea = Math.max(0.0, oy - sLev);
                    // 16 blocks of bank on low ground, narrowing to 4 once elevationFactor reaches
                    // 1.
                    double baseWidth = 16.0 * (1.0 - elevationFactor) + 4.0 * elevationFactor;

                    double baseBankWidth = baseWidth;
                    // Below y = 80 the valley widens with the square root of height. Example: oy
                    // 73 and sea level 63 give height 11, sqrt(11 / 5.6) = 1.40, and a valley of
                    // 0.40 × canyon width, blended toward baseWidth as tunnelling rises.
                    if (oy < 80) {
                        double scaledElevation = heightAboveSea / 5.6;
                        scaledElevation = Math.sqrt(Math.max(1.0, scaledElevation));
                        double valleySize = (scaledElevation - 1.0) * curCanyonWidth;
                        baseBankWidth = valleySize * (1.0 - shouldBeTunneled) + baseBankWidth * shouldBeTunneled;
                    }

                    baseBankWidth += 5.0;

                    // After the 5-block margin, banks are capped at 70 blocks.
                    baseBankWidth = Math.min(70.0, baseBankWidth);

                    // Falls to 0 once shouldBeTunneled reaches 2/3, which removes the banks inside
                    // tunnels. Example: 0.4 gives a constriction of 0.4.
                    double tunnelConstriction = 1.0 - Math.min(1.0, shouldBeTunneled * 1.5);
                    double bankWidth = (baseBankWidth + wallsNoise) * tunnelConstriction;

                    // Flare the banks where a watershed stream meets the river near sea level
                    if (mCtx.bestPath != null) {
                        double ddst = mCtx.distance;
                        double mtHeight = Math.max(0, mCtx.bestY - (seaLevel - 1));

                        // Only near the stream's first nodes
                        if (ddst < 25.0 && mtHeight < 8.0 && mCtx.bestNodeIndex < 12) {
                            // The three fades multiply, so the 12-block flare is strongest right
                            // at a low stream's mouth and vanishes by 25 blocks, 8 blocks of
                            // height or node 12.
                            double dFade = Math.max(0.0, 1.0 - (ddst / 25.0));
                            double hFade = Math.max(0.0, 1.0 - (mtHeight / 8.0));
                            double nFade = Math.max(0.0, 1.0 - (mCtx.bestNodeIndex / 12.0));
                            double flare = dFade * hFade * nFade;

                            double flareBankWidth = 12.0 * flare;
                            bankWidth = Math.max(bankWidth, flareBankWidth);
                        }
                    }

                    // The noise term can push a narrow bank below zero, so it is clamped before
                    // the width tests.
                    if (bankWidth < 0) bankWidth = 0;

                    if ((dist < curCanyonWidth + bankWidth) || (dist < curCanyonWidth)) {
                        double totalOutwardRoom = curCanyonWidth + bankWidth;

                        // Normalised distance across the whole carved cross-section
                        double tunnelRelative = totalOutwardRoom > 0.0 ? Math.min(1.0, dist / totalOutwardRoom) : 1.0;

                        // Example: dist 15 across a canyon of 10 plus banks of 10 gives a ratio of
                        // 0.75, a tunnel profile of cos(1.18) = 0.38 and a canyon profile of 1 -
                        // 0.32 = 0.68.
                        double tunnelProfile = Math.cos(tunnelRelative * Math.PI / 2.0); // Smooth curve (1 at center, 0 at outer edge)
                        double tunnelRelativeSq = tunnelRelative * tunnelRelative;
                        // The fourth power keeps canyon walls near full height across most of the
                        // width, then drops them steeply near the outer edge.
                        double canyonProfile = 1.0 - (tunnelRelativeSq * tunnelRelativeSq); // Sharper carved canyon walls

                        double baseProfile = canyonProfile * (1.0 - shouldBeTunneled) + tunnelProfile * shouldBeTunneled;

                        // Open canyons are at least 20 blocks high; tunnels are 16-20 blocks high
                        double tunnelHeightNoise = Math.max(0.0, RIVER_BED_NOISE.getValue(worldX * 0.02, worldZ * 0.02));
                        double canyonHeight = Math.max(20.0, theoHeight + 15.0);
                        // Only the positive half of the noise counts, so tunnels are 16 to 20
                        // blocks high. Open canyons are at least 20 high, or 15 above the original
                        // ground.
                        double tunnelHeight = 16.0 + 4.0 * tunnelHeightNoise;

                        // Each roof height comes from blending the canyon and tunnel values by how
                        // tunnelled the column is.
                        double roofHeight = canyonHeight * (1.0 - shouldBeTunneled) + tunnelHeight * shouldBeTunneled;

                        // Track the closest river center distance
                        if (dist < res.distanceFromCenter) {
                            res.distanceFromCenter = dist;
                            res.channelWidth = curCanyonWidth;
                            res.waterRadius = curWaterWidth;
                        }

                        // The roof sits above the water level by roofHeight scaled by the profile,
                        // so it comes down toward the outer edge of the cross-section.
                        int localRoof = (int)Math.floor(sLev + roofHeight * baseProfile);

                        // Inside the water width the bed is carved. Between the water width and
                        // the canyon plus banks, the bank shape applies instead.
                        if (dist < curWaterWidth) {
                            res.isMainRiverWater = true;
                            res.modifies = true;

                            // Place rare pillars only inside full tunnels
                            if (shouldBeTunneled >= 0.99) {
                                // The hash depends only on x and z, so the same small set of
                                // tunnel columns becomes pillars on every call.
                                int hash = (int)(worldX * 31337.0 + worldZ * 42069.0);
                                hash ^= (hash >> 16);
                                if (Math.abs(hash % 1000) < 2) {
                                    res.isPillar = true;
                                }
                            }

                            // --- BED STRUCTURE CARVING ---
                            double bedRelative = curWaterWidth > 0.0 ? dist / curWaterWidth : 1.0;
                            // Capped at 1 so the bowl depth never goes negative at the water edge.
                            if (bedRelative > 1.0) bedRelative = 1.0;

                            // Noise only affects the inner half of the width (bedRelative below
                            // 0.5), so the edges of the bowl stay smooth.
                            double procNoise = bedNoise * Math.max(0.0, 1.0 - (bedRelative * 2.0));

                            // Smooth U-shaped bowl: deepest (9 blocks) at the center, 0 at the water edge.
                            double maxDepth = 9.0;
                            // Example: dist 5 in water width 10 gives bedRelative 0.5, a bowl of
                            // 6.75 and no noise weight. With sea level 63 the bed is at 55.25,
                            // which floors to 55.
                            double bowl = maxDepth * (1.0 - (bedRelative * bedRelative));

                            double bedLevel = (seaLevel - 1) - bowl + procNoise;
                            // The bed is never placed above the original ground.
                            int bedY = (int)Math.floor(Math.min(bedLevel, oy));
                            // -------------------

                            int finalRoofY = localRoof;
                            // Speleothems where the roof is below the terrain inside mostly tunnelled stretches
                            if (finalRoofY < (oy - 2)) {
                                // Noise beyond ±0.65 lifts the bed (stalagmite) or lowers the roof
                                // (stalactite) by up to about 4 blocks, since (1 - 0.65) × 12 =
                                // 4.2. This applies only under a roof at least 2 below the ground
                                // in mostly tunnelled stretches.
                                if (shouldBeTunneled > 0.8) {
                                    double speleothem = SPELEOTHEM_NOISE.getValue(worldX * 0.4, worldZ * 0.4);
                                    if (speleothem > 0.65) bedY += (int)((speleothem - 0.65) * 12.0); // Stalagmite
                                    if (speleothem < -0.65) finalRoofY -= (int)((Math.abs(speleothem) - 0.65) * 12.0); // Stalactite
                                }
                            }

                            // min and max let several overlapping rivers combine, with the deepest
                            // bed and the highest roof winning.
                            res.targetY = Math.min(res.targetY, bedY);
                            res.cavernRoofY = Math.max(res.cavernRoofY, finalRoofY);
                        } else if (bankWidth > 0.0) {
                            // Bank columns still count as modified even when their final height
                            // equals oy, so callers still see the roof and funnel floor set here.
                            res.modifies = true;

                            // --- BANK STRUCTURE CARVING ---
                            double d2k = dist / (Math.max(1.0, curCanyonWidth));
                            double shape2 = d2k * d2k;

                            double sinewave = wallsNoise * 0.05;

                            // dOut is the distance beyond the channel edge. The floor takes the
                            // higher of a 1:1 slope up from the water level and a quadratic blend
                            // back to oy over max(5, 1.5 × width). Example: sea level 63, oy 80,
                            // width 10, dOut 6 gives a slope of 68 and a blend of 62 + 0.16 × 18 =
                            // 64.9, so the floor is 68.
                            double dOut = Math.max(0.0, dist - curCanyonWidth);

                            // Bank width scales with the channel width
                            double wide = Math.max(5.0, curCanyonWidth*1.5);
                            double dStraight = wide > 1e-6 ? Math.min(1.0, dOut / wide) : 1.0;
                            double dSmooth = Math.pow(dStraight, 2.0);

                            // Line 1: slope rising 1 block per block from the water level
                            double lineSlope = (seaLevel - 1) + dOut * 1.0;
                            // Line 2: blend from the water level up to original terrain height (oy) using dSmooth
                            double lineBlend = (seaLevel - 1) + dSmooth * (oy - (seaLevel - 1));

                            // Take the maximum of the two lines so the surface naturally morphs from V-Shape into the surrounding terrain
                            double combinedLine = Math.max(lineSlope, lineBlend);

                            int finalSafeY = (int)Math.floor(combinedLine);

                            // The floor must never be above the terrain
                            finalSafeY = Math.min(finalSafeY, oy);

                            // Only lowers the floor, so a deeper bed from an overlapping river is
                            // kept.
                            res.targetY = Math.min(res.targetY, finalSafeY);
                            res.cavernRoofY = Math.max(res.cavernRoofY, localRoof);

                            // The funnel is deepest right at the river width, 5 × width below oy,
                            // and rises linearly to 1 below oy at 1.5 × width further out.
                            // Example: width 10 gives a depth of 50 at dist 10 and 1 from dist 25
                            // onward.
                            double funnelRange = Math.max(5.0, rp.width * 1.5);
                            int maxExtraDepth = Math.max(5, (int)Math.round(5.0 * rp.width));
                            double dEnclosed = Math.max(0.0, dist - rp.width);
                            double fRatio = funnelRange > 1e-6 ? Math.min(1.0, (dEnclosed / funnelRange)) : 1.0;

                            int extraDepth = (int)Math.round(maxExtraDepth - ((maxExtraDepth - 1) * fRatio));

                            // Noise jitter of up to about ±4 blocks roughens the underside of the
                            // funnel.
                            int archJitter = (int)Math.round(RIVER_BED_NOISE.getValue(worldX * 0.4, worldZ * 0.4) * 3.5);
                            res.funnelFloorY = Math.min(res.funnelFloorY, oy - extraDepth + archJitter);
                        }
                    }
                }
            }
        }

        // Set when the column lies inside any stream's water, which then decides the final bed
        // below.
        boolean inStreamWater = false;
        // Needs full generation data, because regions here come from getMountainRegionPaths, which
        // may generate them. Every path in each of the 5x5 regions is checked, not just one grid
        // cell.
        if (generator != null && level != null && randomState != null) {
            // Check a 5x5 grid of watershed regions around the position
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // 256.0 equals WATERSHED_REGION_SIZE, and floor keeps negative coordinates in
                    // the region below zero.
                    int mrx = (int)Math.floor(worldX / 256.0) + dx;
                    int mrz = (int)Math.floor(worldZ / 256.0) + dz;

                    List<WatershedPath> mPaths = getMountainRegionPaths(mrx, mrz, generator, level, randomState);
                    for (WatershedPath mPath : mPaths) {
                        WatershedPath.RiverNodeData ndata = mPath.getClosestNodeData(worldX, worldZ);

                        // Inside main river water and outside this stream's channel, leave the terrain to the
                        // main river where it is tunnelled or carved down to the water level.
                        boolean trim = res.isMainRiverWater && ndata.distance >= ndata.width;
                        // The stream is skipped for this column only when the column is trimmed
                        // and the main river has either roofed it more than 2 below the ground or
                        // cut its floor to the water level or lower.
                        if (trim && (res.cavernRoofY < oy - 2 || res.targetY <= seaLevel - 1)) continue;

                        // Nodes are treated as 3 blocks apart here, so indices 0 to 7 lie within
                        // 24 blocks and count as near the outlet.
                        double outletDist = ndata.nodeIndex * 3.0;
                        boolean nearOutlet = outletDist < 24.0;

                        if (skipMainRiver) {
                            // Guard: Don't apply mountain river carving inside the primary river zone
                            boolean overlap = false;
                            int qrx = (int)Math.floor(worldX / REGION_SIZE);
                            int qrz = (int)Math.floor(worldZ / REGION_SIZE);
                            for (int dxr = -1; dxr <= 1; dxr++) {
                                for (int dzr = -1; dzr <= 1; dzr++) {
                                    List<RiverGraphEdge> mainPaths = RiverNetwork.getRegion(qrx + dxr, qrz + dzr, generator, level, randomState);
                                    if (mainPaths == null) continue;
                                    for (RiverGraphEdge p : mainPaths) {
                                        // If mountain river is within 15 blocks of the main river centerline
                                        if (p.fractal().distanceSq(worldX, worldZ) < (p.width + 15.0) * (p.width + 15.0)) {
                                            overlap = true; break;
                                        }
                                    }
                                    if (overlap) break;
                                }
                                if (overlap) break;
                            }
                            if (overlap) continue; // Skip carving for this node if it's too close to the main river
                        }

                        // Reach of the banks around the stream channel
                        double reachWidth = Math.max(12.0, ndata.width * 2.5);

                        // Scale this reach by the river width vs the base trunk width
                        double baseWidth = mPath.segmentWidths.length > 0 ? mPath.segmentWidths[0] : 1.0;
                        // Guards the next division against a missing or near-zero first width.
                        if (baseWidth < 0.1) baseWidth = 1.0;

                        // Reach is at least 12 blocks or 2.5 × width, scaled by this node's width
                        // over the path's first width, with a floor of 8. Example: node width 2
                        // and first width 4 give 12 × 0.5 = 6, which becomes 8.
                        reachWidth = Math.max(8.0, reachWidth * (ndata.width / baseWidth));

                        // The column is marked as watershed for anything within the channel plus
                        // reach, including bank columns whose height ends up unchanged.
                        if (ndata.distance < ndata.width + reachWidth) {
                            res.modifies = true;
                            res.isWatershed = true;
                            res.isMountainRiver = true;

                            if (ndata.distance < ndata.width) {
                                inStreamWater = true;
                                res.isWatershedWall = false; // Allow terrain generation to carve slopes around the water
                                // 0 on the stream centre line and 1 at its edge, since
                                // ndata.distance is below width here.
                                double relativeDist = Math.min(1.0, ndata.distance / ndata.width);

                                // --- BED CARVING: CROSS-SECTION ---
                                int channelDepth = Math.max(2, (int) Math.round(2.0 * ndata.width * 0.8));
                                // The depth is round(1.6 × width), clamped to 2 to 8. Example:
                                // width 3 gives 5 blocks at the centre.
                                channelDepth = Math.min(8, channelDepth); // at most 8 blocks deep

                                // Parabolic cross-section: full depth on the centre line, falling
                                // to 0 at the channel edge.
                                double bedDepth = channelDepth * (1.0 - (relativeDist * relativeDist));

                                int bedDepthBlocks = (int) Math.round(bedDepth);
                                int flatBedY = ndata.y - bedDepthBlocks;

                                // Water surface follows the stream's center line height
                                int targetWaterSurface = ndata.y;

                                // Near the outlet, blend the water surface down toward the outlet height
                                if (nearOutlet && !res.isMainRiverWater) {
                                    // Outside main river water, the first 8 nodes pull the surface
                                    // linearly toward the outlet height. Example: outlet 63, node
                                    // height 71, node 4 (12 blocks) gives 63 + 0.5 × 8 = 67, and
                                    // the bed moves down with it.
                                    int outletY = mPath.segmentsY[0];
                                    if (outletY < targetWaterSurface) {
                                        double outletBlend = outletDist / 24.0;
                                        targetWaterSurface = (int)Math.floor(outletY + outletBlend * (targetWaterSurface - outletY));
                                        flatBedY = targetWaterSurface - bedDepthBlocks;
                                    }
                                }

                                // Inside main river water, keep the surface at or below the main river level.
                                if (res.isMainRiverWater) {
                                    // Inside a main river, a stream's surface cannot rise above
                                    // the main river's water level.
                                    targetWaterSurface = Math.min(targetWaterSurface, seaLevel - 1);
                                }

                                // Max of all overlapping waterline elevations
                                res.waterLevel = Math.max(res.waterLevel, targetWaterSurface);

                                // The bed is not applied here. It is kept as a minimum and applied
                                // once after every stream has been checked.
                                minMtRiverY = Math.min(minMtRiverY, flatBedY);

                                // Streams run in open channels, so any roof a main river set is
                                // replaced by open sky.
                                res.cavernRoofY = 320; // Open sky above mountain streams

                                if (ndata.distance < res.distanceFromCenter) {
                                    res.distanceFromCenter = ndata.distance;
                                    res.channelWidth = ndata.width;
                                }
                            } else {
                                // Beyond the channel, the bank shape depends on how the ground
                                // compares with the stream surface.
                                double distOut = ndata.distance - ndata.width;

                                // When the ground lies below the stream (hGate > 0), the taper is
                                // as long as that gap, clamped to 4 to 24. Ground above the stream
                                // uses 4.
                                double hGate = ndata.y - oy;
                                // Allow up to 24 blocks of taper extension to safely meet original terrain, but at least 4
                                double taperLength = Math.min(24.0, Math.max(4.0, hGate > 0.0 ? hGate : 4.0));
                                double totalReach = reachWidth + taperLength;

                                // Columns beyond reach plus taper leave targetY alone, but still
                                // lower the funnel floor below.
                                if (distOut <= totalReach) {
                                    // Leave terrain alone where both the stream and the ground are at sea level or below
                                    if (ndata.y <= seaLevel && oy <= seaLevel + 1) continue;

                                    // A berm is needed where the ground is not above the water surface
                                    boolean lowGround = oy < ndata.y + 1;
                                    // Only used to drop the berm near the outlet when the stream
                                    // sits at or below sea level.
                                    boolean aboveWater = ndata.y > seaLevel;
                                    // Ground not above the stream surface needs a raised berm to
                                    // hold the water in. Higher ground gets a sloped cut instead.
                                    boolean needsBerm = lowGround;
                                    // No berm near the outlet when the stream is at sea level
                                    if (nearOutlet && !aboveWater) needsBerm = false;

                                    double bankWidth = Math.max(5.0, ndata.width * 1.5);
                                    // Quadratic in the distance out, so the bank stays close to
                                    // the water line at first and curves toward the target height
                                    // further out.
                                    double tOut = Math.min(1.0, distOut / bankWidth);
                                    double bankBlend = tOut * tOut;

                                    double slopeN = 1.0;
                                    // About ±1.5 blocks of noise so that bank edges are not
                                    // perfectly smooth.
                                    double bankNoise = RIVER_BED_NOISE.getValue(worldX * 0.15, worldZ * 0.15) * 1.5;

                                    int bankY = oy;

                                    if (needsBerm) {
                                        // Measured from one block outside the channel edge, so the
                                        // first block of bank is flat.
                                        double bermDist = distOut - 1.0;

                                        // Ground mirrored around the water surface
                                        double mirroredY = 2.0 * ndata.y - oy;

                                        // A rise of half a block per block of distance.
                                        double rise = Math.max(0.0, bermDist) * slopeN / 2.0;
                                        double risingY = ndata.y + rise;

                                        // Example: stream at 70, ground at 66, width 3, 2.5 blocks
                                        // out with zero noise. The mirror is 74, the rise gives
                                        // 70.75, the blend gives 71, so slopeTop is 71.
                                        double blendY = ndata.y + bankBlend * (mirroredY - ndata.y);

                                        int slopeTop = (int) Math.floor(Math.max(risingY, blendY) + bankNoise);
                                        // Keeps slopeTop between the water surface and the
                                        // mirrored ground, so the berm never rises past the
                                        // reflection.
                                        slopeTop = Math.max(ndata.y, Math.min(slopeTop, (int) Math.max(ndata.y, mirroredY)));

                                        // --- BERM PROFILE ---
                                        // Base is the rotational mirror
                                        int bermY = 2 * ndata.y - slopeTop + 1;

                                        // In the first block out the berm sits exactly at the
                                        // water surface.
                                        if (distOut < 1.0) {
                                            bermY = Math.min(320, ndata.y); // Keep it trimmed fully to water surface
                                        } else {
                                            // Subtle hump above water level
                                            if (bermDist <= Math.max(1.0, ndata.width / 3.0) * 2.0) {
                                                // In the example, 1.5 blocks of berm distance lie
                                                // within 2, so the mound lifts the mirrored value of
                                                // 70 up to 71.
                                                int moundY = ndata.y + 1 + (int)Math.round(Math.max(0.0, bankNoise));
                                                bermY = Math.max(bermY, moundY);
                                            }

                                            // A 1-block ledge along the first blocks of the bank
                                            int ledgeWidth = 3;
                                            // The ledge drops from one block above water to water
                                            // level across 3 blocks and only raises bermY. In the
                                            // example it gives 70 and the 71 stays.
                                            if (ledgeWidth > 0 && bermDist <= ledgeWidth) {
                                                int ledgeY = (ndata.y + 1) - (int)Math.round((bermDist / ledgeWidth) * 1.0);
                                                bermY = Math.max(bermY, ledgeY);
                                            }
                                        }

                                        if (distOut > bankWidth) {
                                            double fade = Math.min(1.0, (distOut - bankWidth) / taperLength);
                                            // Smoothstep weight, 3f² - 2f³, so the fade back to
                                            // the original ground starts and ends without a kink.
                                            double weight = fade * fade * (3.0 - 2.0 * fade);
                                            bermY = (int)Math.floor(bermY + weight * (oy - bermY));
                                        }
                                        bankY = bermY;
                                    } else {
                                        // --- SLOPE PROFILE ---
                                        double rise = distOut * slopeN;
                                        // Cut side: the higher of a 1:1 slope up from the stream
                                        // surface and a quadratic blend toward oy.
                                        double blendY = ndata.y + bankBlend * (oy - ndata.y);

                                        int slopeY = (int) Math.floor(Math.max(ndata.y + rise, blendY) + bankNoise);
                                        // Don't cut low ground below the shoreline
                                        if (oy <= seaLevel + 1 && slopeY < seaLevel + 1) {
                                            // Ground near sea level is never cut below one block
                                            // above sea level, which keeps a shoreline.
                                            slopeY = Math.max(slopeY, seaLevel + 1);
                                        }

                                        // Keeps the cut between the stream surface and the
                                        // original ground, so a cut never lifts the terrain.
                                        slopeY = Math.max(ndata.y, Math.min(slopeY, Math.max(ndata.y, oy)));
                                        // Past the bank width the cut fades back to oy over
                                        // taperLength with the same smoothstep as the berm.
                                        if (distOut > bankWidth) {
                                            // Transition from the generated slope back to the original terrain elevation
                                            double fade = Math.min(1.0, (distOut - bankWidth) / taperLength);
                                            double weight = fade * fade * (3.0 - 2.0 * fade);
                                            slopeY = (int)Math.floor(slopeY + weight * (oy - slopeY));
                                        }
                                        bankY = slopeY;
                                    }

                                    if (needsBerm) {
                                        // Berms only raise terrain that nothing has lowered yet
                                        if (res.targetY >= oy) {
                                            // A berm is applied only where no river has lowered
                                            // the column yet, and then it only raises targetY.
                                            res.targetY = Math.max(res.targetY, bankY);
                                        }
                                    } else {
                                        // Cuts take the lowest result
                                        if (res.targetY >= oy || bankY < res.targetY) {
                                            // Cuts replace an untouched column or any higher
                                            // result, so the lowest cut among several streams
                                            // wins.
                                            res.targetY = bankY;
                                        }
                                    }

                                    // The column is a wall when the bank rises above the ground or
                                    // the ground stands above the stream. wallTopY keeps the
                                    // highest such bank.
                                    if (bankY > oy || oy > ndata.y) {
                                        res.isWatershedWall = true;
                                        res.wallTopY = Math.max(res.wallTopY, bankY);
                                    }

                                    // A stream bank also opens the sky, replacing any main-river
                                    // roof over the column.
                                    res.cavernRoofY = 320;
                                }

                                // Funnel floor below the banks
                                double funnelRange = Math.max(5.0, ndata.width * 1.5);
                                // Same funnel formula as for main rivers, keyed to the stream's
                                // width. Example: width 2 gives a depth of 10 at the edge, rising
                                // to 1 from 5 blocks further out.
                                int maxExtraDepth = Math.max(5, (int) Math.round(5.0 * ndata.width));
                                double dEnclosed = Math.max(0.0, ndata.distance - ndata.width);
                                double fRatio = funnelRange > 1e-6 ? Math.min(1.0, (dEnclosed / funnelRange)) : 1.0;
                                int extraDepth = (int)Math.round(maxExtraDepth - ((maxExtraDepth - 1) * fRatio));
                                int archJitter = (int)Math.round(RIVER_BED_NOISE.getValue(worldX * 0.4, worldZ * 0.4) * 3.5);
                                res.funnelFloorY = Math.min(res.funnelFloorY, oy - extraDepth + archJitter);
                            }
                        }
                    }
                }
            }
        }

        // Inside a mountain stream's water: apply its bed height
        if (inStreamWater) {
            // Water takes priority over walls, so bank marks left by neighbouring streams are
            // cleared.
            res.isWatershedWall = false;

            // The lowest bed among all streams whose water covers this column.
            int bedY = minMtRiverY;
            // Example: sea level 63, ground 58 and bed 60 make overOceanFloor true, so the
            // original floor under the sea is kept.
            boolean overOceanFloor = oy < getSeaLevel() - 2 && bedY <= getSeaLevel();

            // Inside main river water, a deeper main-river bed already lower than bedY stays.
            if (!res.isMainRiverWater || res.targetY >= bedY) {
                // Over ocean floor the ground is not raised or recut. Stream flags are cleared,
                // and modifies is also cleared outside main river water.
                if (overOceanFloor) {
                    // Stream over ocean floor: keep the original ground
                    res.isMountainRiver = false;
                    if (!res.isMainRiverWater) {
                        res.modifies = false;
                        res.isWatershed = false;
                    }
                    res.targetY = Math.min(res.targetY, oy);
                    // Keep the water at least at the ocean level
                    res.waterLevel = Math.max(res.waterLevel, getSeaLevel() - 1);
                } else {
                    // Anywhere else the stream bed replaces targetY, even where a berm from
                    // another stream had raised it.
                    res.targetY = bedY;
                }
            }
        }


        // Callers receive a new object on every call, unlike the per-thread WatershedContext.
        return res;
    }

    /**
     * About ±1.5 blocks of noise at a low frequency. It needs setSeed to have run, because
     * RIVER_BED_NOISE is null until then.
     */
    public static double getRiverBedNoise(double x, double z) {
        // Low-frequency, low-amplitude noise for gentle river beds
        return RIVER_BED_NOISE.getValue(x * 0.05, z * 0.05) * 1.5;
    }

    /**
     * Two crossing sine waves give a wobble between -1.4 and 1.4 that depends only on x and z.
     * Callers scale it by river width / 10.
     */
    public static double getRiverJitter(double x, double z) {
        double jitter = Math.sin(x * 0.04 + z * 0.02) * 0.8;
        jitter += Math.sin(x * -0.02 + z * 0.04) * 0.6;
        return jitter;
    }

    // Method used by client rendering and particles
    public static Vec3 getRiverFlow(double x, int y, double z) {
        // With no level, override blocks and ocean checks are skipped, and stream lookups use the
        // global generator or only the cache.
        return getRiverFlow(x, y, z, null);
    }

    /**
     * Returns the flow direction vector for particles or entities.
     * Can be called with a Level instance directly for client-side rendering.
     */
    public static Vec3 getRiverFlow(double x, int y, double z, net.minecraft.world.level.Level level) {
        // Prioritize checking for a Flow Override block immediately
        if (level != null) {
            // The scan starts one block above y and climbs through water for up to 16 blocks. The
            // first FlowOverrideBlock found decides the flow, or gives zero flow when disabled. A
            // non-water block without an override ends the scan.
            net.minecraft.core.BlockPos checkPos = new net.minecraft.core.BlockPos(net.minecraft.util.Mth.floor(x), y + 1, net.minecraft.util.Mth.floor(z));
            // Scan up to 16 blocks up through the water column
            int searchLimit = 16;
            for (int i = 0; i < searchLimit; i++) {
                net.minecraft.world.level.block.state.BlockState state = level.getBlockState(checkPos);
                // The override check comes before the water check, so an override block ends the
                // scan with its own flow whatever fluid it holds.
                if (state.getBlock() instanceof com.TellaLio.dynamicwaters.block.FlowOverrideBlock) {
                    if (!state.getValue(com.TellaLio.dynamicwaters.block.FlowOverrideBlock.FLOW_ENABLED)) {
                        return Vec3.ZERO;
                    }
                    int dir = state.getValue(com.TellaLio.dynamicwaters.block.FlowOverrideBlock.FLOW_DIRECTION);
                    return com.TellaLio.dynamicwaters.block.FlowOverrideBlock.directionToVec3(dir);
                } else if (!state.getFluidState().is(net.minecraft.tags.FluidTags.WATER)) {
                    break;
                }
                checkPos = checkPos.above();
            }
        }

        // 1. Standard Dynamic Biome Resolution
        ChunkGenerator gen = getGlobalGenerator();
        // Globals may be null on the client. Then strictMode keeps stream lookups to cached
        // regions only.
        RandomState rs = getGlobalRandomState();
        // A Level is itself a LevelHeightAccessor, so its real height range is used when one is
        // given.
        net.minecraft.world.level.LevelHeightAccessor accessor = level != null ? level : getDummyAccessor();

        // Without a global generator, watershed evaluation only reads the cache.
        boolean strictMode = (gen == null || rs == null);
        // A ServerLevel supplies its own generator and random state in place of the globals, and
        // allows on-demand generation.
        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            // Server side explicitly uses exact generation
            gen = sl.getChunkSource().getGenerator();
            rs = sl.getChunkSource().randomState();
            accessor = level;
            strictMode = false;
        }

        // Mountain rivers take priority when the position is inside or close to their channel
        double mScanX = x + 0.5;
        double mScanZ = z + 0.5;
        // Queried at the block centre. Stream flow applies within 1.5 × the stream width and from
        // 20 below the node height up to 20 above it or sea level, whichever is higher.
        WatershedContext mCtx = evaluateWatershedContext(mScanX, mScanZ, gen, accessor, rs, strictMode);
        if (mCtx.bestPath != null && mCtx.distance < mCtx.width * 1.5) {
            WatershedPath.RiverNodeData ndata = mCtx.bestPath.getClosestNodeData(mScanX, mScanZ);
            // Relaxed Y-level requirement: just needs to be near the river height.
            if (y >= ndata.y - 20 && y <= Math.max(ndata.y + 20, com.TellaLio.dynamicwaters.HydrologyManager.WORLD_SEA_LEVEL)) {
                Vec3 baseFlow = ndata.flowDir;

                // -- Parent Confluence Fade --
                WatershedPath bestP = mCtx.bestPath;
                // Find distance to drain
                double toDrainX = bestP.segmentsX[0] - x;
                double toDrainZ = bestP.segmentsZ[0] - z;
                // Straight-line distance from (x, z) to node 0, the stream's drain point.
                double toDrainDist = Math.sqrt(toDrainX*toDrainX + toDrainZ*toDrainZ);

                // Compute total path length
                double totalLen = 0.0;
                // The path length sums the straight segments between consecutive nodes up to
                // nodeCount.
                for (int i = 0; i < bestP.nodeCount - 1; i++) {
                    double segDx = bestP.segmentsX[i+1] - bestP.segmentsX[i];
                    double segDz = bestP.segmentsZ[i+1] - bestP.segmentsZ[i];
                    totalLen += Math.sqrt(segDx*segDx + segDz*segDz);
                }
                // A path with no length counts as 1, so no blending toward the main river happens.
                double distNorm = totalLen > 0.0 ? toDrainDist / totalLen : 1.0;

                // Within the last 15% of the path's length, and only inside a main river's width,
                // the flow turns toward the main river's direction.
                if (distNorm < 0.15) {
                    // Near the confluence, align with the main river!
                    RiverContext rc = RiverNetwork.findNearest(x, z, getGlobalGenerator(), getDummyAccessor(), getGlobalRandomState());
                    if (rc != null && rc.distSq() < rc.widthSq()) {
                        Vec3 mainFlow = new Vec3(rc.flow().getVector().x, 0.0, rc.flow().getVector().z);
                        // Example: distNorm 0.075 gives a weight of 0.5, so the angle turns
                        // halfway toward the main river's flow.
                        double weight = distNorm / 0.15; // 1.0 at distNorm=0.15, 0.0 at distNorm=0

                        // Angles are blended instead of vectors, so the result stays a unit
                        // vector.
                        double baseAngle = Math.atan2(baseFlow.z, baseFlow.x);
                        double mainAngle = Math.atan2(mainFlow.z, mainFlow.x);

                        // Shortest path interpolation:
                        double diff = mainAngle - baseAngle;
                        while (diff < -Math.PI) diff += Math.PI * 2.0;
                        while (diff >= Math.PI) diff -= Math.PI * 2.0;

                        // The difference has been wrapped into [-π, π), so the turn goes the
                        // shorter way. For example, base 170° and main -170° give +20°, not -340°.
                        double targetAngle = baseAngle + diff * (1.0 - weight);

                        return new Vec3(Math.cos(targetAngle), 0.0, Math.sin(targetAngle));
                    }
                }

                // Outside the confluence zone, the node's own flow direction is returned
                // unchanged.
                return baseFlow;
            }
        }

        // 2. Ocean check: no flow inside ocean biomes
        if (level != null) {
            // Ocean columns have no flow, even if a river line passes nearby.
            net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos((int)x, y, (int)z);
            if (com.TellaLio.dynamicwaters.HydrologyManager.isOceanAt(level, pos)) {
                return Vec3.ZERO;
            }
        }

        // 3. Normal River Detection
        // Only water near sea level carries main river flow.
        RiverContext ctx = RiverNetwork.findNearest(x, z, getGlobalGenerator(), getDummyAccessor(), getGlobalRandomState());
        // Main-river flow applies only from 6 below to 1 above sea level. Other heights get zero
        // flow.
        if (y >= WORLD_SEA_LEVEL - 6 && y <= WORLD_SEA_LEVEL + 1) {
            // Uses the floored block position, so negative coordinates map to the correct block.
            if (level != null && HydrologyManager.isOceanBiome(level.getBiome(new net.minecraft.core.BlockPos(net.minecraft.util.Mth.floor(x), net.minecraft.util.Mth.floor(y), net.minecraft.util.Mth.floor(z))))) {
                return Vec3.ZERO; // Calm oceanic water near shore
            }
            if (ctx != null) {
                // The jittered distance matches the edge wobble used for carving. Flow reaches
                // only 90% of the width, which leaves a thin still rim.
                double rawDist = Math.sqrt(ctx.distSq());
                double jitter = getRiverJitter(x, z);
                jitter *= (Math.sqrt(ctx.widthSq()) / 10.0);
                double dist = Math.max(0.0, rawDist + jitter);

                // Flow only within 90% of the river width
                if (dist < Math.sqrt(ctx.widthSq()) * 0.9) {
                    int rrx = (int)Math.floor(x / HydrologyManager.REGION_SIZE);
                    int rrz = (int)Math.floor(z / HydrologyManager.REGION_SIZE);

                    double cosSum = 0.0;
                    double sinSum = 0.0;
                    double totalWeight = 0.0;
                    double globalMagnitudeMultiplier = 1.0;

                    // --- TENDRIL AVERAGING ---
                    double minRatioFlow = Double.MAX_VALUE;
                    // First pass: the smallest distance-to-width ratio among rivers within twice
                    // their width. The second pass keeps only rivers within 1.3 × that ratio.
                    List<RiverGraphEdge> nearbyRivers = RiverNetwork.getNearbyRivers(x, z);
                    for (RiverGraphEdge rp : nearbyRivers) {
                        double dSq = rp.fractal().distanceSq(x, z);
                        if (dSq >= rp.width * 2.0 * (rp.width * 2.0)) continue;
                        double d = Math.sqrt(dSq);
                        double ratio = d / rp.width;
                        if (ratio < minRatioFlow) {
                            minRatioFlow = ratio;
                        }
                    }
                    // Example: ratios 0.2 and 0.25 both pass, since 0.25 ≤ 0.26, while a river at
                    // ratio 0.3 is left out.
                    double maxAllowedRatio = minRatioFlow * 1.3;

                    for (RiverGraphEdge rp : nearbyRivers) {
                        double dSq = rp.fractal().distanceSq(x, z);
                        if (dSq >= rp.width * 2.0 * (rp.width * 2.0)) continue;
                        double d = Math.sqrt(dSq);
                        double ratio = d / rp.width;
                        // Only rivers nearly as close as the closest one contribute
                        if (ratio > maxAllowedRatio) continue;

                        // Normalize width distance to prevent sharp jumps from kicking in when centerlines swap
                        double normDist = Math.min(1.0, d / rp.width);
                        double hannWeight = 1.0 - normDist;
                        // The weight is (1 - d / width)², so rivers at or beyond their width
                        // contribute nothing. In the example, ratios 0.2 and 0.25 give weights
                        // 0.64 and 0.5625.
                        double w = hannWeight * hannWeight;

                        // --- Fade the weight near the river's drain ---
                        double drainX = rp.fractal().segments[rp.fractal().segments.length - 2];
                        double drainZ = rp.fractal().segments[rp.fractal().segments.length - 1];
                        double distToDrainSq = (drainX - x)*(drainX - x) + (drainZ - z)*(drainZ - z);

                        double totalLenSq = (drainX - rp.fractal().segments[0])*(drainX - rp.fractal().segments[0]) + (drainZ - rp.fractal().segments[1])*(drainZ - rp.fractal().segments[1]);

                        // The distance to the edge's last point, divided by the straight distance
                        // from its first point to its last. Below 0.4 the weight shrinks linearly,
                        // reaching 0 at the drain.
                        double fadeFactor = totalLenSq > 0.0 ? Math.sqrt(distToDrainSq / totalLenSq) : 1.0;
                        double fadeGate = Math.min(1.0, fadeFactor / 0.4);  // Activate fade zone only near confluence

                        w *= fadeGate;

                        if (w > 0) {
                            Vec3 flow = rp.fractal().calculateContinuousFlow(x, z);
                            double angle = Math.atan2(flow.z, flow.x);
                            // Summing cos and sin rather than raw angles avoids the jump at ±π
                            // when directions lie on either side of west.
                            cosSum += Math.cos(angle) * w;
                            sinSum += Math.sin(angle) * w;
                            totalWeight += w;
                        }
                    }

                    // --- GLOBAL DRAIN MAGNITUDE FADE ---
                    // Fade out the velocity of all flows radially toward the nearest drain nodes
                    for (RiverGraphEdge rp : nearbyRivers) {
                        // Only edges without a drainEdge fade their speed near their last point.
                        // The smallest factor among them applies to the whole result.
                        if (rp.drainEdge() == null) {
                            double drainX = rp.fractal().segments[rp.fractal().segments.length - 2];
                            double drainZ = rp.fractal().segments[rp.fractal().segments.length - 1];
                            double drainDist = Math.sqrt((drainX - x)*(drainX - x) + (drainZ - z)*(drainZ - z));

                            if (drainDist < 60.0) {
                                // Flow is 0 within 10 blocks of the end point and rises linearly
                                // to full at 60. Example: 35 blocks gives 0.5.
                                double gate = Math.max(0.0, (drainDist - 10.0) / (60.0 - 10.0));
                                if (gate < globalMagnitudeMultiplier) {
                                    globalMagnitudeMultiplier = gate; // Enforce closest drain decay strictly
                                }
                            }
                        }
                    }

                    Vec3 baseFlow = null;
                    if (totalWeight > 0.0) {
                        double bestAngle = Math.atan2(sinSum, cosSum);
                        baseFlow = new Vec3(Math.cos(bestAngle), 0.0, Math.sin(bestAngle));
                    } else {
                        baseFlow = ctx.edge().fractal().calculateContinuousFlow(x, z);
                    }

                    // Scaling keeps the direction and reduces only the speed, down to zero at an
                    // end point.
                    return baseFlow.scale(globalMagnitudeMultiplier);
                }
            }
            // Inside the sea-level band but outside every river's flowing width, so the water is
            // still.
            return Vec3.ZERO;
        }

        // Failsafe
        return Vec3.ZERO;
    }

    /**
     * The best point starts as the query position, so when no segment point is closer the input
     * comes back cast to whole blocks.
     */
    public static Vec3 findNearestRiverNode(double px, double pz) {
        int rx = (int) Math.floor(px / REGION_SIZE);
        int rz = (int) Math.floor(pz / REGION_SIZE);
        double bestDistSq = Double.MAX_VALUE;
        double bestX = px;
        double bestZ = pz;

        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                List<RiverGraphEdge> riverPaths = Collections.emptyList();
                for (RiverGraphEdge rp : riverPaths) {
                    for (int eIdx = 0; eIdx < rp.fractal().segments.length - 2; eIdx += 2) {
                        double segStartX = rp.fractal().segments[eIdx];
                        double segStartZ = rp.fractal().segments[eIdx + 1];
                        double segEndX = rp.fractal().segments[eIdx + 2];
                        double segEndZ = rp.fractal().segments[eIdx + 3];

                        double shiftX = segEndX - segStartX;
                        double shiftZ = segEndZ - segStartZ;
                        double lenSq = shiftX * shiftX + shiftZ * shiftZ;

                        double t = 0;
                        if (lenSq != 0) {
                            t = Math.max(0, Math.min(1, ((px - segStartX) * shiftX + (pz - segStartZ) * shiftZ) / lenSq));
                        }

                        double bx = segStartX + t * shiftX;
                        double bz = segStartZ + t * shiftZ;

                        double distSq = (px - bx)*(px - bx) + (pz - bz)*(pz - bz);
                        if (distSq < bestDistSq) {
                            bestDistSq = distSq;
                            bestX = bx;
                            bestZ = bz;
                        }
                    }
                }
            }
        }
        // Truncate to block coordinates
        return new Vec3((int)bestX, 0, (int)bestZ);
    }

    /**
     * Math-based proximity check used by structure gating.
     */
    public static boolean isNearRiver(int x, int z, int minDistance, ChunkGenerator generator, net.minecraft.world.level.LevelHeightAccessor level, RandomState randomState) {
        // Main river distance.
        RiverContext ctx = RiverNetwork.findNearest(x, z, getGlobalGenerator(), getDummyAccessor(), getGlobalRandomState());
        // Uses the global generator and dummy accessor, not the arguments. A main river blocks a
        // structure within minDistance + width + 10 blocks of its centreline.
        if (ctx != null) {
            // The requested buffer + the river width + blend padding
            double effectiveBuffer = minDistance + Math.sqrt(ctx.widthSq()) + 10.0;
            if (ctx.distSq() < effectiveBuffer * effectiveBuffer) return true;
        }

        // Evaluate Mountain Rivers for structure spawn.
        WatershedContext mCtx = evaluateWatershedContext(x, z, generator, level, randomState, true);
        // Streams are checked from the cache only. Banks are 8 × the width ratio, at least 5.
        // Example: width 3, first width 6 and minDistance 10 give bank 5 and a buffer of 28.
        if (mCtx.bestPath != null) {
            double bankBase = 8.0;
            double bw = mCtx.bestPath.segmentWidths.length > 0 ? mCtx.bestPath.segmentWidths[0] : 1.0;
            if (bw < 0.1) bw = 1.0;
            double bankWidth = bankBase * (mCtx.width / bw);
            if (bankWidth < 5.0) bankWidth = 5.0;

            double effectiveBuffer = minDistance + mCtx.width + bankWidth + 10.0;
            if (mCtx.distance < effectiveBuffer) return true;
        }

        return false;
    }

    /**
     * Tests an entire bounding box for overlap with rivers or tributaries.
     */
    public static boolean isTooCloseToRiver(int boxMinX, int boxMaxX, int boxMinZ, int boxMaxZ, int boxMinY, int boxMaxY, ChunkGenerator generator, net.minecraft.world.level.LevelHeightAccessor level, RandomState randomState) {
        // Samples 9 points: each combination of the box's min, max and integer midpoint on x and
        // z. A river passing between samples can go undetected.
        int[] scanX = { boxMinX, boxMaxX, (boxMinX + boxMaxX) / 2 };
        int[] scanZ = { boxMinZ, boxMaxZ, (boxMinZ + boxMaxZ) / 2 };

        for (int sx : scanX) {
            for (int sz : scanZ) {
                // 1. Main river check
                RiverContext ctx = RiverNetwork.findNearest(sx, sz, getGlobalGenerator(), getDummyAccessor(), getGlobalRandomState());
                // Main rivers count only inside their width, not a wider buffer.
                if (ctx != null && ctx.distSq() < ctx.widthSq()) {
                    // Within 70 blocks vertically of the water level, or spanning it, the box is
                    // too close. Boxes wholly more than 70 blocks above or below are allowed.
                    int seaLev = getSeaLevel();
                    int expectedRiverY = seaLev - 1; // Main river water sits just below sea level
                    // Boxes more than 70 blocks away vertically are allowed
                    if (Math.abs(boxMinY - expectedRiverY) <= 70 || Math.abs(boxMaxY - expectedRiverY) <= 70 || (boxMinY <= expectedRiverY && boxMaxY >= expectedRiverY)) {
                        return true;
                    }
                }

                // 2. Mountain river check
                WatershedContext mCtx = evaluateWatershedContext(sx, sz, generator, level, randomState, true);
                if (mCtx.bestPath != null) {
                    double bankBase = 8.0;
                    double bw = mCtx.bestPath.segmentWidths.length > 0 ? mCtx.bestPath.segmentWidths[0] : 1.0;
                    if (bw < 0.1) bw = 1.0;

                    // The minimum bank here is 5 × the width ratio, not a fixed 5 as in
                    // isNearRiver. Example: width 2 and first width 4 give bank 4 and a minimum of
                    // 2.5, so the zone is 6 blocks.
                    double bankWidth = bankBase * (mCtx.width / bw);
                    double minBank = 5.0 * (mCtx.width / bw);
                    if (bankWidth < minBank) bankWidth = minBank;

                    if (mCtx.distance < mCtx.width + bankWidth) {
                        int riverY = mCtx.bestY;
                        // Uses the same 70-block vertical rule as main rivers, centred on the
                        // stream's node height.
                        if (Math.abs(boxMinY - riverY) <= 70 || Math.abs(boxMaxY - riverY) <= 70 || (boxMinY <= riverY && boxMaxY >= riverY)) {
                            return true;
                        }
                    }
                }
            }
        }
        // False only when no sample point lies within a river zone at an overlapping height.
        return false;
    }
}
