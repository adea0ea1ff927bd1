package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

// Job 12: each server level tick pushes Sable ships along the river under them; water in a ship flows as that river.
class SableShipsTest {
    @Test
    void aShipOnARiverIsPushedAlongTheFlowEachTickAndNoneInStillWater() {
        ServerLevel level = TestHost.level();
        BlockPos w = RiverCurrentTest.riverWater(level);
        Vec3 flow = RiverCurrentTest.flow(level, w);
        // Turned a quarter round: the mod hands Sable the impulse in the ship's own frame.
        ServerSubLevel onRiver = ship(w, 150, new Quaterniond().rotateY(Math.PI / 2));
        ServerSubLevel atSea = ship(RiverCurrentTest.oceanBesideRiver(level), 160, new Quaterniond());
        List<ServerSubLevel> ships = SubLevelContainer.getContainer(level).getAllSubLevels();
        // The ships go straight into the container's list, and the finally block takes them out
        // again.
        ships.add(onRiver);
        ships.add(atSea);
        BlockPos inShip = new BlockPos(w.getX(), 150, w.getZ());
        try {
            // Each tick closes 3% of the gap to the target speed along the flow.
            double target = Config.SABLE_SHIP_SPEED.get() * 2.0;
            Vector3d v = new Vector3d();
            for (int t = 0; t < 2; t++) {
                TestHost.server().tickServer(() -> true);
                // Worked: after tick 1, v is 0.03 x target along the flow. After tick 2 it is 0.03
                // + 0.03 x 0.97 = 0.0591 x target.
                v.add((flow.x * target - v.x) * 0.03, 0, (flow.z * target - v.z) * 0.03);
                assertEquals(0, v.distance(onRiver.latestLinearVelocity), 1e-9, () -> v + " / " + onRiver.latestLinearVelocity);
            }
            // The ship at sea gets no push at all.
            assertEquals(0, atSea.latestLinearVelocity.length());

            // This water is in the ship's plot at y 150, far above the river, yet it must flow
            // exactly as the river under the ship.
            level.setBlock(inShip, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            assertEquals(flow, RiverCurrentTest.flow(level, inShip));
        } finally {
            ships.remove(onRiver);
            ships.remove(atSea);
            level.setBlock(inShip, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    // A ship whose one-block plot at plotY is placed by its pose on the water at pos.
    private static ServerSubLevel ship(BlockPos pos, int plotY, Quaterniond orientation) {
        return new ServerSubLevel(new Vector3d(pos.getX(), plotY, pos.getZ()), new Vector3d(pos.getX() + 1, plotY + 1, pos.getZ() + 1),
                new Pose3d(new Vector3d(pos.getX(), pos.getY(), pos.getZ()), orientation), 1000);
    }
}
