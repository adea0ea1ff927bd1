/*
 * Runs the locate_river_terrain command through the test server for three callers. A
 * permission-level-1 player must be refused, an op standing on the top node of a cached watershed
 * path must get that path's first node back with its distance and a teleport suggestion, and the
 * same op moved far away must get the not-found reply. The expected answer is read straight from
 * the watershed cache, so the test needs the op's login to have filled regions around region (8,
 * 0) first.
 */
package com.TellaLio.dynamicwaters.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.TestHost;
import com.TellaLio.dynamicwaters.WatershedPath;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// Job 14: /locate_river_terrain answers the nearest cached mountain-river drain.
class LocateRiverTerrainCommandTest {

    @Test
    void answersTheNearestCachedDrainFailsWhereNoneIsCachedAndNeedsPermission2() {
        MinecraftServer server = TestHost.server();
        ServerPlayer guest = TestHost.login("LocateGuest", 1, 2944, 80, 128);
        guest.chat.clear();
        // Chat was cleared just before, so the reply is at index 0; below the required level the
        // dispatcher reports the command as unknown, not as forbidden.
        server.runCommand(guest, "/locate_river_terrain");
        assertEquals("Unknown or incomplete command, see below for error", guest.chat.get(0).getString());
        server.remove(guest);

        // The login caches the watersheds around region (8, 0); stand on the source of one stream there.
        ServerPlayer op = TestHost.login("LocateOp", 2, 2176, 80, 128);
        // Scans watershed regions 6..10 by -2..2 around the op's region, floorDiv(2176, 256) = 8,
        // and takes the first cached path; orElseThrow fails the test if the login cached none.
        WatershedPath path = IntStream.rangeClosed(6, 10).boxed().flatMap(rx -> IntStream.rangeClosed(-2, 2)
                .mapToObj(rz -> HydrologyManager.getMountainRegionPathsIfCached(rx, rz))).flatMap(List::stream).findFirst().orElseThrow();
        // The last node is the path's top, where the op stands; node 0 is the drain the command
        // should report.
        int top = path.nodeCount - 1;
        op.setPos(path.segmentsX[top], path.segmentsY[top], path.segmentsZ[top]);
        op.chat.clear();
        server.runCommand(op, "/locate_river_terrain");
        int x = (int) path.segmentsX[0], y = path.segmentsY[0], z = (int) path.segmentsZ[0];
        // Horizontal distance only, truncated to an int: an offset of 3 by 4 blocks gives 5.
        int distance = (int) Math.hypot(x - path.segmentsX[top], z - path.segmentsZ[top]);
        assertEquals(List.of("Locating nearest mountain river...",
                "The nearest mountain river drain is at [X: " + x + ", Y: " + y + ", Z: " + z + "] (" + distance + " blocks away)"), text(op));
        ClickEvent click = op.chat.get(1).getStyle().getClickEvent();
        assertEquals(ClickEvent.Action.SUGGEST_COMMAND, click.getAction());
        // The suggested teleport puts the player 5 blocks above the drain.
        assertEquals("/tp " + x + " " + (y + 5) + " " + z, click.getValue());

        // 100000 on both axes is far outside every region the logins cached, so no drain can be
        // found.
        op.setPos(100000, 80, 100000);
        op.chat.clear();
        server.runCommand(op, "/locate_river_terrain");
        assertEquals(List.of("Locating nearest mountain river...", "Could not find a mountain river nearby. Try exploring more terrain first."), text(op));
        server.remove(op);
    }

    private static List<String> text(ServerPlayer p) {
        return p.chat.stream().map(Component::getString).toList();
    }
}
