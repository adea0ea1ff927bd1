package com.TellaLio.dynamicwaters.river;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;
import com.TellaLio.dynamicwaters.client.LoadingProgressTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

/**
 * Generates a region's worth of rivers: a directed graph is grown by {@code MultiParallelBuilder}
 * from drains found near the shore, in 180 block steps, each step checked against the ocean
 * field and the distance to ocean.
 *
 * <p>The edges are then linked into a graph ({@link RiverGraphEdge}), the river widths are
 * extrapolated downstream, and some wide edges are replaced by deltas or by branches that
 * rejoin (river islands).
 */
public final class RiverNetworkBuilder {
    public static final float RIVER_STEP_LENGTH = 180.0f;
    public static final int RIVER_DEPTH = 20;
    public static final float RIVER_FEATHER = 70.0f;

    /** Block-step for the land/ocean and distance to ocean */
    private static final int SAMPLE_STEP = 32;
    /** Block width added around the region so river paths can start off-region and approach from the outside */
    private static final int HALO_BLOCKS = 256;

    /**
     * Builds all rivers to be carved in the region {@code (rx, rz)}. Edges that come too close
     * to rivers of already cached neighbouring regions are dropped.
     */
    public static List<RiverGraphEdge> generate(int rx, int rz, long worldSeed, int regionSize,
                                                ChunkGenerator generator, LevelHeightAccessor level,
                                                RandomState randomState) {
        // Packs rx into the low and rz into the high 32 bits. The masks stop a negative rx from
        // sign-extending over rz, e.g. rx = -1, rz = 2 gives 0x00000002FFFFFFFF.
        long regionKey = (rx & 0xFFFFFFFFL) | ((rz & 0xFFFFFFFFL) << 32);
        
        int minX = rx * regionSize;
        int minZ = rz * regionSize;

        // The field spans the region plus HALO_BLOCKS on every side, so its origin is 256 blocks
        // before minX and minZ and each side is regionSize + 512.
        OceanField field = OceanField.sample(regionKey, minX - HALO_BLOCKS, minZ - HALO_BLOCKS, 
                regionSize + HALO_BLOCKS * 2, regionSize + HALO_BLOCKS * 2, generator, level, randomState);
        // Must run before any drain is chosen. findBestStartingAngle and isLegal read
        // distanceToOcean, whose array does not exist until this call.
        field.computeDistanceToOcean(regionKey);
        // Since + binds tighter than ^, the constant is xored into the whole sum. The same world
        // seed and region always give the same stream.
        long regionSeed = worldSeed + rx * 341873128712L + rz * 132897987541L ^ 0x139b8b7733L;
        // One stream feeds drains, edge construction and deltas in that order, so adding or
        // reordering a draw changes every later river of this region.
        RandomSource random = new XoroshiroRandomSource(regionSeed);
        RegionRiverGenerator riverGenerator = new RegionRiverGenerator(field);
        createInitialDrains(regionKey, riverGenerator, field, random, minX, minZ, regionSize);
        LoadingProgressTracker.setProgress(regionKey, 75, "Carving river beds...");
        // build the network and extrapolate sizes
        List<RiverGraphEdge> edges = new ArrayList<>(riverGenerator.build(e -> new RiverGraphEdge(e, random)));
        if (!edges.isEmpty()) {
            // generateDeltas reads the widths and drain links set here, so this order must stay.
            annotateNetwork(edges);
            generateDeltas(edges, random);
        }
        if (!edges.isEmpty()) {
            edges.removeIf(edge -> {
                // Only the edge midpoint is tested; Vertex.y() holds the z coordinate.
                double mx = (edge.source().x() + edge.drain().x()) * 0.5;
                double mz = (edge.source().y() + edge.drain().y()) * 0.5;

                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // The result depends on which of the 3x3 regions, this one included, are
                        // already cached, so the order regions are generated in changes which
                        // edges survive.
                        List<RiverGraphEdge> neighbors = RiverNetwork.getRegionIfCached(rx + dx, rz + dz);
                        if (neighbors != null) {
                            for (RiverGraphEdge neighbor : neighbors) {
                                double dSq = neighbor.fractal().distanceSq(mx, mz);
                                // Clearance grows with both widths, e.g. widths 6 and 8 need 60
                                // blocks. It is compared squared to avoid a square root.
                                double minSpacing = (neighbor.width + edge.width + 6) * 3.0;
                                
                                if (dSq < minSpacing * minSpacing) return true;
                            }
                        }
                    }
                }
                return false;
            });
        }
        LoadingProgressTracker.completeRegion(regionKey);
        return edges;
    }

    /**
     * A "drain" is the point a river starts growing from. Drains are chosen over a coarse grid,
     * preferring land samples next to the ocean, otherwise occasionally an ocean sample.
     * They are used as the start of fractals that will step at 180 block.
     */
    private static void createInitialDrains(long regionKey, RegionRiverGenerator riverGenerator, OceanField field,
                                            RandomSource random, int minX, int minZ,
                                            int regionSize) {
        LoadingProgressTracker.setProgress(regionKey, 50, "Searching for river drains...");
        // Cells are 704 blocks, scanned at 32 block samples (22 by 22). Cells start inside the
        // region only, but the last one may reach past it, and samples outside the field read as
        // not land.
        int drainStep = 22 * SAMPLE_STEP;
        for (int x = minX; x < minX + regionSize; x += drainStep) {
            for (int z = minZ; z < minZ + regionSize; z += drainStep) {
                // the first shore sample in the cell is the preferred drain
                int bestShoreX = -1;
                int bestShoreZ = -1;
                for (int dx = 0; dx < drainStep; dx += SAMPLE_STEP) {
                    for (int dz = 0; dz < drainStep; dz += SAMPLE_STEP) {
                        if (field.isShore(x + dx, z + dz)) {
                            bestShoreX = x + dx;
                            bestShoreZ = z + dz;
                            // This leaves only the dz loop and the check below leaves the dx loop,
                            // so the first shore in dx-then-dz order wins.
                            break;
                        }
                    }
                    if (bestShoreX != -1) break;
                }

                if (bestShoreX == -1) {
                    // no shore: each ocean sample is taken with a 5% chance
                    for (int dx = 0; dx < drainStep; dx += SAMPLE_STEP) {
                        for (int dz = 0; dz < drainStep; dz += SAMPLE_STEP) {
                            // The short-circuit draws a float only for non-land samples, so the
                            // number of draws depends on the terrain. Samples outside the field
                            // count as ocean here.
                            if (!field.isLand(x + dx, z + dz) && random.nextFloat() < 0.05f) {
                                bestShoreX = x + dx;
                                bestShoreZ = z + dz;
                                break;
                            }
                        }
                        if (bestShoreX != -1) break;
                    }
                }

                if (bestShoreX != -1) {
                    // start slightly behind the drain, opposite to the inland direction
                    float bestAngle = findBestStartingAngle(field, random, bestShoreX, bestShoreZ);
                    if (!Float.isNaN(bestAngle)) {
                        // Each river gets its own generator seeded from the region stream, so the
                        // builder's own draws do not shift the region stream.
                        RandomSource rng = new XoroshiroRandomSource(random.nextLong());
                        double extension = 60.0;
                        // bestAngle points inland, so subtracting moves the start 60 blocks
                        // seaward of the sample centre, e.g. angle 0 puts it at (x - 59.5, z +
                        // 0.5).
                        double startX = bestShoreX + 0.5 - Math.cos(bestAngle) * extension;
                        double startZ = bestShoreZ + 0.5 - Math.sin(bestAngle) * extension;

                        riverGenerator.add(new RiverInstance.Builder(rng, startX, startZ, bestAngle, 
                                RIVER_STEP_LENGTH, RIVER_DEPTH, RIVER_FEATHER));
                    }
                }
            }
        }
    }

    /**
     * Picks the direction towards the neighbouring land sample with the highest distance to
     * ocean (diagonals penalised), breaking ties at random, then jitters it by up to 0.1 radians.
     * Without a suitable neighbour a random angle is returned.
     */
    private static float findBestStartingAngle(OceanField field, RandomSource random, int x, int z) {
        float bestMetric = -Float.MAX_VALUE;
        int bestCount = 0;
        float bestAngle = Float.NaN;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                int nx = x + dx * SAMPLE_STEP;
                int nz = z + dz * SAMPLE_STEP;
                if (field.isLand(nx, nz)) {
                    // pick the farthest land sample to ocean
                    float metric = field.distanceToOcean(nx, nz) - Math.abs(dx) - Math.abs(dz);
                    // This is reservoir sampling over ties: the k-th equal metric replaces the
                    // pick with chance 1/k, so every tied neighbour is equally likely. A draw
                    // happens only on a tie.
                    if (metric > bestMetric || (metric == bestMetric && random.nextInt(1 + bestCount) == 0)) {
                        if (metric > bestMetric) {
                            bestMetric = metric;
                            bestCount = 0;
                        }
                        bestCount++;
                        // atan2(dz, dx) measures from +X towards +Z, matching the cos for X and
                        // sin for Z used by the caller.
                        bestAngle = (float)Math.atan2(dz, dx);
                    }
                }
            }
        }

        if (!Float.isNaN(bestAngle)) {
            // Jitter is uniform in [-0.1, 0.1) radians.
            bestAngle += random.nextFloat() * 0.2f - 0.1f;
        } else {
            bestAngle = random.nextFloat() * (float) Math.PI * 2.0f;
        }
        return bestAngle;
    }

    /**
     * Links the source and drain edges and extrapolates the river width downstream. From each
     * edge that is not a source edge the width starts at 6 blocks and grows by 2 blocks per
     * edge, up to 14 blocks, until the river mouth is reached.
     */
    private static void annotateNetwork(List<RiverGraphEdge> edges) {
        Map<RiverInstance.Vertex, RiverGraphEdge> bySource = new HashMap<>();
        // Edges are keyed by source vertex, so if two edges share a source the later one wins. An
        // edge whose drain is no edge's source keeps a null drain edge and is a river mouth.
        for (RiverGraphEdge edge : edges) bySource.put(edge.source(), edge);
        for (RiverGraphEdge edge : edges) edge.linkToDrain(bySource.get(edge.drain()));

        for (RiverGraphEdge edge : edges) {
            // Walks start below the source edges. Widths are only raised, so where walks merge the
            // widest value stays.
            if (edge.sourceEdge()) continue;
            int width = 6;
            RiverGraphEdge cursor = edge;
            // The walk ends at the mouth; the drain links must form no cycle or it never ends.
            while (cursor != null) {
                cursor.width = Math.max(cursor.width, width);
                cursor = cursor.drainEdge();
                
                // Width is raised after stepping, so it runs 6, 8, 10, 12, 14, 14... from the
                // start edge downstream.
                width = Math.min(width + 2, 14);
            }
        }
    }

    /**
     * Delta and river island generation. River mouth: a wide mouth may be replaced by 5
     * branches to make a delta. Inland: a wide inland river may be replaced by 2 bending branches.
     * Narrow rivers are left unchanged.
     */
    private static void generateDeltas(List<RiverGraphEdge> edges, RandomSource random) {
        List<RiverGraphEdge> edgesToRemove = new ArrayList<>();
        List<RiverGraphEdge> edgesToAdd = new ArrayList<>();

        for (RiverGraphEdge edge : edges) {
            boolean isMouth = edge.drainEdge() == null;
            boolean isInland = edge.drainEdge() != null;

            // replace the edge if it is big enough
            if (isMouth && edge.width >= 9 && random.nextFloat() < 0.5f) {
                edgesToRemove.add(edge);
                generateMouthDelta(edgesToAdd, random, edge.source(), edge.drain(), edge.width);
            // split into a river island
            } else if (isInland && edge.width >= 8 && random.nextFloat() < 0.15f) {
                edgesToRemove.add(edge);
                generateInlandIsland(edge, edgesToAdd, random);
            }
        }

        // swap the edges in the list
        edges.removeAll(edgesToRemove);
        edges.addAll(edgesToAdd);
    }

    /**
     * Places the mid vertexes at 65 percent of the way from source to drain, fanned out
     * 0.25 rad apart around the river direction with a small random offset, and connects
     * source, mid vertexes and drain.
     */
    private static void generateMouthDelta(List<RiverGraphEdge> newEdges, RandomSource random,
                                           RiverInstance.Vertex source, RiverInstance.Vertex drain, int width) {
        double dx = drain.x() - source.x();
        double dz = drain.y() - source.y();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double angle = Math.atan2(dz, dx);
        int numBranches = 5;
        RiverInstance.Vertex[] mids = new RiverInstance.Vertex[numBranches];

        double midDist = dist * 0.65;
        for (int i = 0; i < numBranches; i++) {
            // For five branches the offsets are -0.5, -0.25, 0, 0.25 and 0.5 radians.
            double spread = (i - (numBranches - 1) / 2.0) * 0.25;
            // Each axis is shifted by up to ±5% of the edge length, e.g. ±9 blocks for a 180 block
            // edge.
            double cx = source.x() + Math.cos(angle + spread) * midDist + (random.nextFloat() - 0.5) * dist * 0.1;
            double cz = source.y() + Math.sin(angle + spread) * midDist + (random.nextFloat() - 0.5) * dist * 0.1;
            mids[i] = new RiverInstance.Vertex(cx, cz, angle + spread, midDist, source.distance() - 1);
        }

        // Width 9 gives 3 and 2; width 14 gives 4 and 3.
        int wMain = Math.max(3, (int)(width * 0.35));
        int wSide = Math.max(2, (int)(width * 0.25));
        
        // build the branches from the mid vertexes to the drain
        RiverGraphEdge[] outBranches = new RiverGraphEdge[numBranches];
        for (int i = 0; i < numBranches; i++) {
            // A null drain edge makes each outer branch a mouth of its own.
            outBranches[i] = new RiverGraphEdge(new RiverInstance.Edge(mids[i], drain), random,
                    3, wMain, true, null);
            newEdges.add(outBranches[i]);
        }

        // build the main branch from the source to the mid break-offs
        for (int i = 0; i < numBranches; i++) {
            newEdges.add(new RiverGraphEdge(new RiverInstance.Edge(source, mids[i]), random, 3,
                    wMain, true, outBranches[i]));
        }

        // Optionally build branches that go between the main (wide) mid branches
        for (int i = 0; i < numBranches - 1; i++) {
            // One float is always drawn per gap, and each of the four gaps gets a side branch with
            // a 70% chance.
            if (random.nextFloat() < 0.7f) {
                // Thinner, purely decorative sub-splinters that split between the main branches
                newEdges.add(new RiverGraphEdge(new RiverInstance.Edge(mids[i], mids[i+1]), random, 2, wSide, 
                        true, outBranches[i+1]));
            }
        }
    }

    /** Turn a wide inland river into two bending branches that rejoin at the drain */
    private static void generateInlandIsland(RiverGraphEdge original, List<RiverGraphEdge> newEdges,
                                             RandomSource random) {
        RiverInstance.Vertex source = original.source();
        RiverInstance.Vertex drain = original.drain();

        double dx = drain.x() - source.x();
        double dz = drain.y() - source.y();
        double angle = Math.atan2(dz, dx);
        double dist = Math.sqrt(dx * dx + dz * dz);

        // One bending branch on each side of the centre point
        double mx = source.x() + dx * 0.5;
        double mz = source.y() + dz * 0.5;

        // Width 8 gives 5 and width 14 gives 9; the result is never below 4.
        int branchWidth = Math.max(4, (int)(original.width * 0.65));

        // Build the two parallel, bending loop arcs
        for (int i = 0; i < 2; i++) {
            // The magnitude is in [0.35, 0.5) radians, and the sign puts one branch on each side.
            double spread = (i == 0 ? 1 : -1) * (0.35 + random.nextFloat() * 0.15);
            // The offset runs along the perpendicular by spread × 0.3 of the edge length, i.e.
            // 10.5% to 15%, about 19 to 27 blocks for a 180 block edge.
            double bx = mx + Math.cos(angle + Math.PI / 2.0) * spread * dist * 0.3;
            double bz = mz + Math.sin(angle + Math.PI / 2.0) * spread * dist * 0.3;

            RiverInstance.Vertex branchMid = new RiverInstance.Vertex(bx, bz, angle + spread, dist * 0.5, source.distance() - 1);
            RiverInstance.Edge part1 = new RiverInstance.Edge(source, branchMid);
            RiverInstance.Edge part2 = new RiverInstance.Edge(branchMid, drain);

            // Wire up the branches to drain back into the original downstream edge
            RiverGraphEdge edge2 = new RiverGraphEdge(part2, random, 3, branchWidth, true, original.drainEdge());
            RiverGraphEdge edge1 = new RiverGraphEdge(part1, random, 3, branchWidth, true, edge2);

            newEdges.add(edge1);
            newEdges.add(edge2);
        }
    }

    /** Grows the river graph, accepting only steps that are legal in the ocean field */
    private static final class RegionRiverGenerator extends RiverInstance.MultiParallelBuilder {
        private final OceanField field;

        RegionRiverGenerator(OceanField field) {
            this.field = field;
        }

        @Override
        protected boolean isLegal(RiverInstance.Vertex prev, RiverInstance.Vertex vertex) {
            // Structural Land/Sea constraint
            if (vertex.distance() > 3) {
                // This tests the previous vertex, not the new one. Vertices with distance() up to
                // 3 skip it, so the first steps may lie in the ocean.
                if (!field.isLand(round(prev.x()), round(prev.y()))) return false;
            }

            // Keep clear of rivers in cached neighbouring regions
            int homeRx = Math.floorDiv(round(vertex.x()), RiverNetwork.REGION_SIZE);
            int homeRz = Math.floorDiv(round(vertex.y()), RiverNetwork.REGION_SIZE);

            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    List<RiverGraphEdge> neighbors = RiverNetwork.getRegionIfCached(homeRx + dx, homeRz + dz);
                    if (neighbors != null) {
                        for (RiverGraphEdge neighbor : neighbors) {
                            double dSq = neighbor.fractal().distanceSq(vertex.x(), vertex.y());
                            // Only the neighbour's width counts, since the new edge has none yet,
                            // e.g. width 6 needs 42 blocks.
                            double minSpacing = (neighbor.width + 6) * 3.5;
                            if (dSq < minSpacing * minSpacing) return false;
                        }
                    }
                }
            }

            // Structural valley descent guard (Killing unrealistic uphill steps)
            if (vertex.distance() > 3) {
                // A step onto a non-land sample, including one outside the field, is accepted
                // without the descent test.
                if (!field.isLand(round(vertex.x()), round(vertex.y()))) return true;

                int prevDist = field.distanceToOcean(round(prev.x()), round(prev.y()));
                int nextDist = field.distanceToOcean(round(vertex.x()), round(vertex.y()));

                // A step may not move closer to the ocean unless it lands at least 12 grid steps
                // (384 blocks) inland.
                return nextDist >= prevDist || nextDist >= 4 * 3;
            }

            return true;
        }

        private static int round(double v) {return (int) Math.round(v);}
    }

    /**
     * Land/ocean samples from the biome source on a grid of {@code SAMPLE_STEP} blocks covering
     * the region plus its halo, with the distance to ocean of each sample.
     */
    private static final class OceanField {
        private final int originX;
        private final int originZ;
        private final int cols;
        private final int rows;
        private final boolean[] land;
        /**
         * This is null until computeDistanceToOcean runs, so distanceToOcean() must not be called
         * before that.
         */
        private int[] distanceToOcean;

        /**
         * Samples the area starting at the given origin corner with the given size.
         */
        static OceanField sample(long regionKey, int originX, int originZ, int width, int depth,
                                 ChunkGenerator generator, LevelHeightAccessor level, RandomState randomState) {
            LoadingProgressTracker.setProgress(regionKey, 0, "Scanning terrain (Biomes)...");
            LoadingProgressTracker.isGenerating = true;
            
            // Rounds up and adds one so both edges are sampled, e.g. width 1536 gives 49 columns
            // from origin to origin + 1536.
            int cols = (width + SAMPLE_STEP - 1) / SAMPLE_STEP + 1;
            int rows = (depth + SAMPLE_STEP - 1) / SAMPLE_STEP + 1;

            boolean[] land = new boolean[cols * rows];

            for (int i = 0; i < cols; i++) {
                for (int j = 0; j < rows; j++) {
                    int x = originX + i * SAMPLE_STEP;
                    int z = originZ + j * SAMPLE_STEP;
                    
                    // Row-major, j * cols + i, the same layout that index() and the distance
                    // search use.
                    land[j * cols + i] = !HydrologyManager.isOceanBiomeAt(generator, x, z, randomState);
                }
            }
            return new OceanField(originX, originZ, cols, rows, land);
        }

        private OceanField(int originX, int originZ, int cols, int rows, boolean[] land) {
            this.originX = originX;
            this.originZ = originZ;
            this.cols = cols;
            this.rows = rows;
            this.land = land;
        }

        /** Checks if the nearest grid sample is land; outside the grid counts as not land */
        boolean isLand(int blockX, int blockZ) {
            int idx = index(blockX, blockZ);

            return idx >= 0 && land[idx];
        }

        /** Checks if this sample is a land point near the water */
        boolean isShore(int blockX, int blockZ) {
            if (!isLand(blockX, blockZ)) return false;

            // There is at least one ocean pixel in the Moore neighborhood of the land pixel
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;

                    // Neighbours outside the grid are not land, so every land sample on the grid
                    // border is a shore.
                    if (!isLand(blockX + dx * SAMPLE_STEP, blockZ + dz * SAMPLE_STEP)) return true;
                }
            }

            return false;
        }

        /** Distance to ocean in grid steps at the nearest grid point, or -1 outside the grid or if no ocean was reached */
        int distanceToOcean(int blockX, int blockZ) {
            int idx = index(blockX, blockZ);

            return idx >= 0 ? distanceToOcean[idx] : -1;
        }

        /**
         * Breadth-first search from all ocean samples over the 8-neighbourhood, storing the
         * number of grid steps to the nearest ocean sample.
         */
        void computeDistanceToOcean(long regionKey) {
            LoadingProgressTracker.setProgress(regionKey, 25, "Calculating distance to oceans...");
            distanceToOcean = new int[cols * rows];
            // -1 marks unvisited. All ocean samples seed the queue at 0, so each land sample gets
            // the Chebyshev distance in grid steps to the nearest ocean sample. With no ocean
            // every entry stays -1.
            Arrays.fill(distanceToOcean, -1);
            Queue<Integer> queue = new ArrayDeque<>();

            for (int i = 0; i < land.length; i++) {
                if (!land[i]) {
                    distanceToOcean[i] = 0;
                    queue.add(i);
                }
            }

            while (!queue.isEmpty()) {
                int idx = queue.poll();
                int x = idx % cols;
                int z = idx / cols;
                int nextDist = distanceToOcean[idx] + 1;

                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dz == 0) continue;
                        int nx = x + dx;
                        int nz = z + dz;
                        
                        if (nx >= 0 && nx < cols && nz >= 0 && nz < rows) {
                            int nIdx = nz * cols + nx;

                            // The first visit is the shortest, since the queue yields distances in
                            // nondecreasing order.
                            if (distanceToOcean[nIdx] == -1) {
                                distanceToOcean[nIdx] = nextDist;
                                queue.add(nIdx);
                            }
                        }
                    }
                }
            }
        }

        private int index(int blockX, int blockZ) {
            // Rounds to the nearest sample, so blocks within 16 of it map to it. An offset of
            // exactly +16 rounds to the next sample.
            int i = Math.round((blockX - originX) / (float) SAMPLE_STEP);
            int j = Math.round((blockZ - originZ) / (float) SAMPLE_STEP);

            if (i < 0 || i >= cols || j < 0 || j >= rows) return -1;

            return j * cols + i;
        }
    }
}
