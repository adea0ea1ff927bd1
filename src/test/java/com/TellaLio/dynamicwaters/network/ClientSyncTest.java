/*
 * Logs players into the test server and records the payloads each one receives, to check which
 * hydrology sync packets go out and when. Each delivery list is reduced to sorted keys, "seed", "w
 * rx,rz" for watershed regions and "m rx,rz" for main-river regions, and compared with a grid
 * built by expected, so a missing or repeated packet fails the test. Packet contents are compared
 * with the server's own caches through text fingerprints of paths and edges. Each step clears the
 * deliveries first, so received sees only that step's packets.
 */
package com.TellaLio.dynamicwaters.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;
import com.TellaLio.dynamicwaters.TestHost;
import com.TellaLio.dynamicwaters.WatershedPath;
import com.TellaLio.dynamicwaters.river.RiverGraphEdge;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import standin.loader.StandInNetwork;
import standin.world.CoastWorld;

// Job 16: login, chunk watch, respawn and dimension change send the seed, watershed and main-river packets.
class ClientSyncTest {

    @Test
    void loginSendsRegionsAroundThePlayerThatTheClientCachesAsTheServerHasThem() {
        ServerLevel level = TestHost.level();
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        RandomState rs = level.getChunkSource().randomState();
        HydrologyManager.setSeed(TestHost.SEED);
        // Taken before any login, so the fingerprint comes from the edges the server built.
        List<String> edges = describeEdges(RiverNetwork.getRegion(0, 0, gen, level, rs));
        ServerPlayer p = null;
        // The second login sends them again after logout forgot them; single player's client shares the server's caches.
        for (int login = 0; login < 2; login++) {
            // The first pass has no player to remove; the second logs the same name in again after
            // removing the first one.
            if (p != null) TestHost.server().remove(p);
            StandInNetwork.clearDelivered();
            p = TestHost.login("SyncP", 0, 896, 80, 128);
            List<CustomPacketPayload> got = received(p);
            // The seed packet must come first in delivery order, ahead of any region packet.
            assertEquals(new SyncSeedPacket(TestHost.SEED, 63), got.get(0));
            // Watershed regions 1..5 x -2..2 around region (3, 0); they lie in main-river regions (0, -1) and (0, 0).
            assertEquals(expected(1, 5, 0, 0), keys(got));
            SyncMainRiversPacket m = (SyncMainRiversPacket) find(got, "m 0,0");
            assertEquals(edges, describeEdges(m.edges()));
            assertEquals(edges, describeEdges(RiverNetwork.getRegionIfCached(0, 0)));
        }
        // A chunk watched one region east sends only the new column, as the server holds it (no seed packet empties the cache here).
        List<List<String>> column = new ArrayList<>();
        // Builds column 6 on the server before the watch, so the packets can be matched against
        // it; the assertFalse makes sure at least one of the five regions holds paths to compare.
        for (int rz = -2; rz <= 2; rz++) column.add(describePaths(HydrologyManager.getMountainRegionPaths(6, rz, gen, level, rs)));
        assertFalse(column.stream().allMatch(List::isEmpty));
        StandInNetwork.clearDelivered();
        // Block x 1152 is in watershed region floorDiv(1152, 256) = 4, which needs columns 2..6;
        // the login already sent 1..5, so only column 6 is new.
        TestHost.server().watchChunk(p, new ChunkPos(1152 >> 4, 128 >> 4));
        // Keys are sorted as strings, which puts "6,-1" before "6,-2" and the negatives before
        // "6,0".
        assertEquals(List.of("w 6,-1", "w 6,-2", "w 6,0", "w 6,1", "w 6,2"), keys(received(p)));
        for (int rz = -2; rz <= 2; rz++) {
            SyncWatershedsPacket w = (SyncWatershedsPacket) find(received(p), "w 6," + rz);
            assertEquals(column.get(rz + 2), describePaths(w.paths()));
            assertEquals(column.get(rz + 2), describePaths(HydrologyManager.getMountainRegionPathsIfCached(6, rz)));
        }
        TestHost.server().remove(p);
    }

    @Test
    void regionsGoOncePerPlayerAndAgainAfterRespawnOrDimensionChange() {
        MinecraftServer server = TestHost.server();
        // Inland: region (11, 0) and its neighbours hold no streams, so they build fast.
        List<String> all = expected(9, 13, 1, 1);
        StandInNetwork.clearDelivered();
        ServerPlayer q = TestHost.login("SyncQ", 0, 2944, 80, 128);
        assertEquals(all, keys(received(q)));

        StandInNetwork.clearDelivered();
        // Watching the chunk the player already stands in sends nothing, because every region it
        // needs went out at login.
        server.watchChunk(q, q.chunkPosition());
        assertEquals(List.of(), received(q));
        // Walking east: a chunk in region 14 sends columns 14..16, and the main rivers of region 2 they reach.
        server.watchChunk(q, new ChunkPos(224, 8));
        assertEquals(expected(14, 16, 2, 2).stream().filter(k -> !k.equals("seed")).toList(), keys(received(q)));

        // A second player at the same spot gets the full set, so regions already sent to q are not
        // withheld from r.
        ServerPlayer r = TestHost.login("SyncR", 0, 2944, 80, 128);
        assertEquals(all, keys(received(r)));

        StandInNetwork.clearDelivered();
        server.respawn(q);
        assertEquals(all, keys(received(q)));

        StandInNetwork.clearDelivered();
        ServerLevel nether = new ServerLevel(server, Level.NETHER, CoastWorld.REGISTRY_ACCESS, TestHost.WORLD.generator, TestHost.WORLD.randomState, TestHost.WORLD.seed);
        server.changeDimension(q, nether);
        assertEquals(all, keys(received(q)));
        server.remove(q);
        server.remove(r);
    }

    /**
     * Matches players by identity, so one player's deliveries never count for another.
     */
    private static List<CustomPacketPayload> received(ServerPlayer p) {
        return StandInNetwork.delivered().stream().filter(d -> d.player() == p).map(StandInNetwork.Delivery::payload).toList();
    }

    private static String key(CustomPacketPayload c) {
        if (c instanceof SyncWatershedsPacket w) return "w " + w.regionX() + "," + w.regionZ();
        if (c instanceof SyncMainRiversPacket m) return "m " + m.regionX() + "," + m.regionZ();
        // Any payload that is neither region packet gets the key "seed".
        return "seed";
    }

    // Sorted, so a packet sent twice shows as a duplicate.
    private static List<String> keys(List<CustomPacketPayload> got) {
        return got.stream().map(ClientSyncTest::key).sorted().toList();
    }

    /**
     * Builds the sorted keys of a full sync: the seed, watershed columns fromRx..toRx with rz
     * -2..2, and main-river columns fromMrx..toMrx with mrz -1 and 0. For example, expected(9, 13,
     * 1, 1) gives 1 + 25 + 2 = 28 keys.
     */
    private static List<String> expected(int fromRx, int toRx, int fromMrx, int toMrx) {
        List<String> out = new ArrayList<>(List.of("seed"));
        for (int rx = fromRx; rx <= toRx; rx++) for (int rz = -2; rz <= 2; rz++) out.add("w " + rx + "," + rz);
        for (int mrx = fromMrx; mrx <= toMrx; mrx++) for (int mrz = -1; mrz <= 0; mrz++) out.add("m " + mrx + "," + mrz);
        return out.stream().sorted().toList();
    }

    private static CustomPacketPayload find(List<CustomPacketPayload> got, String key) {
        // orElseThrow fails the test when no packet carries the key.
        return got.stream().filter(c -> key(c).equals(key)).findFirst().orElseThrow();
    }

    private static List<String> describePaths(List<WatershedPath> paths) {
        // Each array is cut to nodeCount, so two paths whose arrays differ only past their used
        // nodes still describe the same.
        return paths.stream().map(p -> p.nodeCount + " " + p.validNodeCount + " " + p.hitMainRiver
                + Arrays.toString(Arrays.copyOf(p.segmentsX, p.nodeCount)) + Arrays.toString(Arrays.copyOf(p.segmentsZ, p.nodeCount))
                + Arrays.toString(Arrays.copyOf(p.segmentsY, p.nodeCount)) + Arrays.toString(Arrays.copyOf(p.segmentsTerrainY, p.nodeCount))
                + Arrays.toString(Arrays.copyOf(p.segmentWidths, p.nodeCount))).toList();
    }

    // Distances and widths at the ends, the middle of the course and a point off it.
    private static List<String> describeEdges(List<RiverGraphEdge> edges) {
        List<String> out = new ArrayList<>();
        for (RiverGraphEdge e : edges) {
            double[] s = e.fractal().segments;
            int mid = s.length / 4 * 2;
            double[][] at = {{e.source().x(), e.source().y()}, {e.drain().x(), e.drain().y()}, {s[mid], s[mid + 1]}, {s[mid] + 7, s[mid + 1] - 5}};
            StringBuilder sb = new StringBuilder(e.width + " " + e.sourceEdge());
            // At six decimals, the client's copy must match the server's edge at each probe point
            // to that precision.
            for (double[] p : at) sb.append(String.format(" %.6f/%.6f", e.fractal().distanceSq(p[0], p[1]), e.widthSq(p[0], p[1])));
            out.add(sb.toString());
        }
        return out;
    }
}
