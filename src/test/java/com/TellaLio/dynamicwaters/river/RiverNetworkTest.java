/*
 * Checks the main river network that RiverNetwork builds for region (0, 0) of the shared coast
 * world, and the helpers that network rests on. home puts the shared seed back and fetches the
 * region. The tests built on it check drain links and widths, the nearest-river lookup and its
 * flow direction, the config switch, and growth rules checked against an ocean grid recomputed
 * here. They also check that no two edges cross. Separate tests cover all-ocean and all-land
 * worlds, the packet codec round trip, handed-out partition lists, and region-cache slot
 * collisions.
 */
package com.TellaLio.dynamicwaters.river;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.TellaLio.dynamicwaters.Config;
import com.TellaLio.dynamicwaters.FastConcurrentCache;
import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;
import com.TellaLio.dynamicwaters.TestHost;
import com.TellaLio.dynamicwaters.network.SyncMainRiversPacket;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.phys.Vec3;
import standin.world.CoastWorld;

// Jobs 2 (main river network) and the rules it rests on, on region (0, 0) of the shared coast (x≈1024).
class RiverNetworkTest {
    private static final CoastWorld W = TestHost.WORLD;
    /**
     * Every region build and nearest-river lookup in this class uses this accessor rather than the
     * test server's level.
     */
    private static final LevelHeightAccessor LEVEL = HydrologyManager.getDummyAccessor();

    // A fresh cache, so region (0, 0) is built first and holds server edges, not a client's packet copies.
    @BeforeAll
    static void freshCaches() {
        TestHost.server();
        // Switching to another seed and back to the test seed leaves the caches freshly set for
        // TestHost.SEED before any test builds region (0, 0).
        HydrologyManager.setSeed(TestHost.SEED + 1);
        HydrologyManager.setSeed(TestHost.SEED);
    }

    private static List<RiverGraphEdge> home() {
        // Other tests in this class switch the seed, so it is set again before each fetch.
        HydrologyManager.setSeed(TestHost.SEED);
        return RiverNetwork.getRegion(0, 0, W.generator, LEVEL, W.randomState);
    }

    // Edges the builder grew are one step long; delta and island branches are shorter.
    private static boolean grown(RiverGraphEdge e) {
        double len = Math.hypot(e.source().x() - e.drain().x(), e.source().y() - e.drain().y());
        // A grown edge spans exactly one builder step from source to drain, within 1e-6.
        return Math.abs(len - RiverNetworkBuilder.RIVER_STEP_LENGTH) < 1e-6;
    }

    @Test
    void coastRegionGivesLinkedRiversFromTheShoreInland() {
        List<RiverGraphEdge> edges = home();
        // A null drainEdge marks a mouth; one must lie within 200 blocks of the shore at x 1024.
        assertTrue(edges.stream().anyMatch(e -> e.drainEdge() == null && Math.abs(e.drain().x() - 1024) < 200), "a mouth by the shore");
        assertTrue(edges.stream().anyMatch(e -> e.source().x() > 2000), "rivers reach inland");
        assertTrue(edges.stream().anyMatch(e -> !grown(e)), "deltas or islands");
        for (RiverGraphEdge e : edges) {
            if (e.drainEdge() == null) continue;
            assertEquals(e.drain(), e.drainEdge().source(), "linked drain to drain");
            assertTrue(e.drainEdge().sourceEdge());
            assertTrue(e.drainEdge().width >= e.width, "no narrowing downstream");
        }

        // Picks a grown edge whose downstream edge is strictly wider, so the width along the edge
        // can be checked between two different widths.
        RiverGraphEdge e = edges.stream().filter(x -> grown(x) && x.drainEdge() != null && x.drainEdge().width > x.width).findFirst().orElseThrow();
        // joined edges meet without a step in width
        assertEquals(e.drainEdge().widthSq(e.drain().x(), e.drain().y()), e.widthSq(e.drain().x(), e.drain().y()));
        double[] s = e.fractal().segments;
        // A point taken from the middle of the segment list; the pair after it gives the
        // downstream direction used in the flow check.
        double x = s[s.length / 2 - 1], z = s[s.length / 2];
        RiverContext at = RiverNetwork.findNearest(x, z, W.generator, LEVEL, W.randomState);
        assertSame(e, at.edge());
        // The point lies on the edge's course, so its squared distance is 0.
        assertEquals(0.0, at.distSq(), 1e-9);
        Vec3 flow = at.flow().getVector();
        // The flow vector's dot product with the step toward the next point must be positive.
        assertTrue(flow.x * (s[s.length / 2 + 1] - x) + flow.z * (s[s.length / 2 + 2] - z) > 0, "flow points downstream");
        double w = Math.sqrt(at.widthSq());
        // Partway along, the width must lie between this edge's width and the wider width
        // downstream.
        assertTrue(w >= e.width && w <= e.drainEdge().width, "width " + w);

        boolean saved = Config.ENABLE_normal_rivers.get();
        // With ENABLE_normal_rivers off, both lookups must find nothing; the finally block
        // restores the saved setting for later tests.
        Config.ENABLE_normal_rivers.set(false);
        try {
            assertNull(RiverNetwork.findNearest(x, z, W.generator, LEVEL, W.randomState));
            assertTrue(RiverNetwork.getNearbyRivers(x, z).isEmpty());
        } finally {
            Config.ENABLE_normal_rivers.set(saved);
        }
    }

    // createInitialDrains may take ocean samples as drains (the lead kept it), but isLegal lets only the
    // first three steps leave land: a river from open water never gets further.
    @Test
    void allOceanRiversStayWithinThreeStepsAndAllLandHasNone() {
        // An offset seed keeps these worlds apart from the shared one; the finally block puts the
        // shared seed back.
        long seed = TestHost.SEED + 7;
        try {
            HydrologyManager.setSeed(seed);
            CoastWorld ocean = CoastWorld.allOcean(seed);
            List<RiverGraphEdge> sea = RiverNetwork.getRegion(40, 40, ocean.generator, LEVEL, ocean.randomState);
            assertFalse(sea.isEmpty());
            // distance() counts steps from the mouth, so every edge must start within three steps
            // of it.
            for (RiverGraphEdge e : sea) assertTrue(e.source().distance() <= 3, "steps from the mouth: " + e.source().distance());
            CoastWorld land = CoastWorld.allLand(seed);
            // A world with no ocean offers no drains, so the region holds no edges at all.
            assertEquals(List.of(), RiverNetwork.getRegion(60, 60, land.generator, LEVEL, land.randomState));
        } finally {
            HydrologyManager.setSeed(TestHost.SEED);
        }
    }

    @Test
    void grownStepsClimbFromTheOceanNeverCrossAndWidenDownstream() {
        List<RiverGraphEdge> grown = home().stream().filter(RiverNetworkTest::grown).toList();
        // the ocean field RiverNetworkBuilder samples: a 32-block grid over the region and its 256-block halo
        int origin = -256, n = 81;
        boolean[][] ocean = new boolean[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                int bx = origin + 32 * i, bz = origin + 32 * j;
                // (bx >> 2 << 2) + 2 is the middle of bx's 4-block biome cell; bx = -256 samples
                // -254.
                ocean[i][j] = HydrologyManager.isOceanBiome(CoastWorld.biome(W.biomeAt((bx >> 2 << 2) + 2, (bz >> 2 << 2) + 2)));
            }
        }
        int landSteps = 0;
        for (RiverGraphEdge e : grown) {
            assertTrue(e.width <= 14);
            if (!e.sourceEdge()) assertEquals(6, e.width, "headwater width");
            if (e.drainEdge() != null && grown(e.drainEdge())) {
                // Each grown edge downstream is at least 2 wider, capped at 14: a 12-wide edge
                // drains into one at least 14 wide, and a 14-wide edge into one of 14.
                assertTrue(e.drainEdge().width >= Math.min(e.width + 2, 14), "2 wider per edge downstream");
            }
            // The first three steps from the mouth may cross ocean, so they skip the land checks.
            if (e.source().distance() <= 3) continue;
            int[] d = cell(e.drain(), origin), s = cell(e.source(), origin);
            assertTrue(land(ocean, d), "past 3 steps a river leaves only from land");
            if (land(ocean, s)) {
                int from = toOcean(ocean, d), to = toOcean(ocean, s);
                // Grid steps to the ocean: from the drain to the source the count must not fall,
                // unless the source is already 12 or more cells from the ocean.
                assertTrue(to >= from || to >= 12, "a step toward the ocean: " + from + " -> " + to);
                landSteps++;
            }
        }
        // More than 10 steps checked on land makes sure the rule above was tested at all.
        assertTrue(landSteps > 10, "steps checked on land: " + landSteps);
        for (RiverGraphEdge a : grown) {
            for (RiverGraphEdge b : grown) {
                // Two edges cross when each one's endpoints lie on strictly opposite sides of the
                // other's line; a shared endpoint gives sign 0 and does not count.
                assertFalse(side(a.source(), a.drain(), b.source()) * side(a.source(), a.drain(), b.drain()) < 0
                        && side(b.source(), b.drain(), a.source()) * side(b.source(), b.drain(), a.drain()) < 0, "edges cross");
            }
        }
    }

    private static int[] cell(RiverInstance.Vertex v, int origin) {
        // Rounds the vertex to a block, then to the nearest 32-block sample: x = 1040 gives (1040
        // + 256) / 32 = 40.5, which rounds to 41.
        return new int[] {Math.round((float) ((Math.round(v.x()) - origin) / 32.0)), Math.round((float) ((Math.round(v.y()) - origin) / 32.0))};
    }

    // Outside the sampled grid counts as not land, as in the builder.
    private static boolean land(boolean[][] ocean, int[] c) {
        return c[0] >= 0 && c[1] >= 0 && c[0] < ocean.length && c[1] < ocean.length && !ocean[c[0]][c[1]];
    }

    // Grid steps to the nearest ocean sample over the 8-neighbourhood.
    private static int toOcean(boolean[][] ocean, int[] c) {
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < ocean.length; i++) {
            for (int j = 0; j < ocean.length; j++) {
                // The larger axis gap is the step count when diagonal moves are allowed; best
                // stays Integer.MAX_VALUE if the grid holds no ocean.
                if (ocean[i][j]) best = Math.min(best, Math.max(Math.abs(i - c[0]), Math.abs(j - c[1])));
            }
        }
        return best;
    }

    private static double side(RiverInstance.Vertex p, RiverInstance.Vertex q, RiverInstance.Vertex r) {
        // The sign of the cross product: positive on one side of the line p to q, negative on the
        // other, 0 on it.
        return Math.signum((q.x() - p.x()) * (r.y() - p.y()) - (q.y() - p.y()) * (r.x() - p.x()));
    }

    @Test
    void mainRiversPacketRoundTripAnswersTheSame() {
        List<RiverGraphEdge> edges = home();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), CoastWorld.REGISTRY_ACCESS);
        SyncMainRiversPacket.STREAM_CODEC.encode(buf, new SyncMainRiversPacket(0, 0, edges));
        List<RiverGraphEdge> copies = SyncMainRiversPacket.STREAM_CODEC.decode(buf).edges();
        // No bytes may be left over: decode must read exactly what encode wrote.
        assertEquals(0, buf.readableBytes());
        assertEquals(edges.size(), copies.size());
        for (int i = 0; i < edges.size(); i++) {
            RiverGraphEdge e = edges.get(i), c = copies.get(i);
            double mx = (e.source().x() + e.drain().x()) / 2, mz = (e.source().y() + e.drain().y()) / 2;
            // on the course, beside it, and far beyond the exact range
            for (double[] p : new double[][] {{e.fractal().segments[2], e.fractal().segments[3]}, {mx + 40, mz - 30}, {mx + 3000, mz}}) {
                assertEquals(e.fractal().distanceSq(p[0], p[1]), c.fractal().distanceSq(p[0], p[1]));
                assertEquals(e.widthSq(p[0], p[1]), c.widthSq(p[0], p[1]));
            }
            // The copies must keep the partition bounds the server edge had.
            assertArrayEquals(new int[] {e.minPartX, e.maxPartX, e.minPartZ, e.maxPartZ}, new int[] {c.minPartX, c.maxPartX, c.minPartZ, c.maxPartZ});
        }
    }

    // A cell's list, once handed out, stays as it was while another edge goes into the cell.
    @Test
    void partitionListsStayAsHandedOut() {
        RiverGraphEdge e = home().get(0);
        int x = (int) e.source().x(), z = (int) e.source().y();
        RiverSegment grid = new RiverSegment();
        grid.insert(e);
        // got is taken before the second insert, so it must still hold a single edge afterwards.
        List<RiverGraphEdge> got = grid.get(x, z);
        grid.insert(e);
        assertEquals(List.of(e), got);
        assertEquals(List.of(e, e), grid.get(x, z));
    }

    // The region cache has fewer slots than keys: a slot taken by another region must answer null, never its rivers.
    @Test
    void regionCacheNeverAnswersForAnotherRegion() {
        FastConcurrentCache<Long> cache = new FastConcurrentCache<>(RiverNetwork.REGION_SIZE);
        for (int x = -100; x <= 100; x++) {
            for (int z = -100; z <= 100; z++) cache.set(x, z, RiverMathUtils.pack(x, z));
        }
        for (int x = -100; x <= 100; x++) {
            for (int z = -100; z <= 100; z++) {
                Long v = cache.getIfPresent(x, z);
                // A missing entry is allowed; a value that belongs to another key is not.
                if (v != null) assertEquals(RiverMathUtils.pack(x, z), v.longValue());
            }
        }
        // the 5x5 regions findNearest builds stay cached together
        for (int x = 98; x <= 102; x++) {
            for (int z = -102; z <= -98; z++) cache.set(x, z, RiverMathUtils.pack(x, z));
        }
        for (int x = 98; x <= 102; x++) {
            // Here each entry must be present, since unboxing a null would throw.
            for (int z = -102; z <= -98; z++) assertEquals(RiverMathUtils.pack(x, z), cache.getIfPresent(x, z).longValue());
        }
    }
}
