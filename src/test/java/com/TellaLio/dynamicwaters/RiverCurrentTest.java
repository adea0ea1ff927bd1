package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.TellaLio.dynamicwaters.block.FlowOverrideBlock;
import com.TellaLio.dynamicwaters.registry.ModBlocks;
import com.TellaLio.dynamicwaters.registry.ModItems;
import com.TellaLio.dynamicwaters.river.RiverGraphEdge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.world.CoastWorld;

// Job 11: river water flows with the river (woven FlowingFluid.getFlow) and carries entities at their configured speeds.
class RiverCurrentTest {
    // The host's push per tick (Entity.baseTick: flow x 0.014) and the drag a swimming body keeps after moving.
    private static final double PUSH = 0.014, SWIM_DRAG = 0.8;

    /**
     * Each test starts without rain or thunder, since storms add boosts to drift speeds.
     */
    @BeforeEach
    void clearSkies() {
        TestHost.level().setRainLevel(0f);
        TestHost.level().setThunderLevel(0f);
    }

    @Test
    void riverWaterFlowsWithTheRiverOverridesWinAndTheOceanStaysCalm() {
        ServerLevel level = TestHost.level();
        BlockPos w = riverWater(level);
        Vec3 flow = flow(level, w);
        Vec3 river = edgeAt(w).fractal().calculateContinuousFlow(w.getX(), w.getZ());
        // The river's flow has length 1. A dot product over 0.9 keeps it pointing along the
        // river's own direction.
        assertEquals(1, flow.length(), 1e-6);
        assertTrue(flow.x * river.x + flow.z * river.z > 0.9, flow + " against the river " + river);

        BlockPos above = w.above();
        try {
            // The override sits above the surface water. Its enabled flow is also read three
            // blocks lower, so it reaches down the column.
            level.setBlock(above, override(4, true), Block.UPDATE_ALL);
            assertVec(FlowOverrideBlock.directionToVec3(4), flow(level, w.offset(0, -3, 0)), 1e-9);
            level.setBlock(above, override(4, false), Block.UPDATE_ALL);
            // A disabled override stops the flow instead of falling back to the river.
            assertEquals(Vec3.ZERO, flow(level, w));
        } finally {
            // Other tests use this spot, so the override is always removed. The check below
            // confirms the river flow comes back unchanged.
            level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        assertEquals(flow, flow(level, w));
        // This water would flow by the river's reach alone, but the level reports it as ocean, so
        // it stays still.
        assertEquals(Vec3.ZERO, flow(level, oceanBesideRiver(level)));

        // Off the river a source does not pull towards a gap whose floor is a water source (woven isWaterHole).
        BlockPos src = w.above(40), gap = src.offset(1, 0, 0);
        try {
            for (BlockPos p : List.of(src.offset(-1, -1, 0), src.offset(0, -1, -1), src.offset(0, -1, 1))) {
                level.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
            level.setBlock(gap.below(), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(src, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            assertEquals(0, flow(level, src).length(), 1e-9);
        } finally {
            // All five placed blocks are cleared, even if an assertion failed.
            for (BlockPos p : List.of(src, gap.below(), src.offset(-1, -1, 0), src.offset(0, -1, -1), src.offset(0, -1, 1))) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    @Test
    void pigsPlayersAndItemsDriftAtTheirConfiguredSpeeds() {
        ServerLevel level = TestHost.level();
        BlockPos w = riverWater(level);
        Vec3 flow = flow(level, w);
        Pig pig = EntityType.PIG.create(level);
        ServerPlayer player = new ServerPlayer(TestHost.server(), level, "Swimmer", 0);
        ItemEntity item = new ItemEntity(level, 0, 0, 0, new ItemStack(ModItems.FLOW_WAND.get()));
        level.addFreshEntity(pig);
        level.addNewPlayer(player);
        level.addFreshEntity(item);
        // Configs and weather are global. Their values are saved here so the finally block can
        // restore them for later tests.
        List<? extends String> custom = Config.CUSTOM_SPEEDS.get(), blacklist = Config.BIOME_BLACKLIST.get();
        double animal = Config.ANIMAL_SPEED.get(), player0 = Config.PLAYER_SPEED.get(), items = Config.ITEM_SPEED.get();
        double rain = Config.RAIN_FLOW_BOOST.get(), thunder = Config.THUNDERSTORM_FLOW_BOOST.get();
        try {
            drift(w, flow, pig, player, item, animal, player0, items);
            // The pig is matched by entity id and the player by the tag. Items have no custom
            // entry and keep their configured speed.
            Config.CUSTOM_SPEEDS.set(List.of("minecraft:pig=0.8", "#dynamicwaters:test_drifters=0.6"));
            drift(w, flow, pig, player, item, 0.8, 0.6, items);
            level.setRainLevel(1f);
            // Rain adds its boost to each speed.
            drift(w, flow, pig, player, item, 0.8 + rain, 0.6 + rain, items + rain);
            level.setThunderLevel(1f);
            // Thunder's boost replaces rain's boost rather than adding to it, though rain is still
            // at 1.
            drift(w, flow, pig, player, item, 0.8 + thunder, 0.6 + thunder, items + thunder);
            // A speed of 0 gets no storm boost: the pig stays put.
            Config.CUSTOM_SPEEDS.set(List.of("minecraft:pig=0", "#dynamicwaters:test_drifters=0.6"));
            drift(w, flow, pig, player, item, 0, 0.6 + thunder, items + thunder);
            // A blacklisted biome is ocean to the mod: its water is calm.
            Config.BIOME_BLACKLIST.set(List.of(level.getBiome(w).unwrapKey().orElseThrow().location().toString()));
            drift(w, Vec3.ZERO, pig, player, item, 0, 0, 0);
        } finally {
            Config.CUSTOM_SPEEDS.set(custom);
            Config.BIOME_BLACKLIST.set(blacklist);
            level.setRainLevel(0f);
            level.setThunderLevel(0f);
            pig.discard();
            player.discard();
            item.discard();
        }
    }

    @Test
    void anOverrideCarriesSwimmersAtNegativeCoordinates() {
        ServerLevel level = TestHost.level();
        // The mod's own push looks for the override over the column the swimmer is in (Mth.floor of -100.5 is -101).
        BlockPos sea = new BlockPos(-101, 62, 749), above = sea.above();
        Pig pig = EntityType.PIG.create(level);
        level.addFreshEntity(pig);
        try {
            assertTrue(level.getFluidState(sea).is(FluidTags.WATER));
            level.setBlock(above, override(12, true), Block.UPDATE_ALL);
            Vec3 east = FlowOverrideBlock.directionToVec3(12);
            tick(sea.getX() + 0.5, sea.getZ() + 0.5, pig);
            // The host's push takes the override's flow as it is; the mod's push scales it for the pig.
            assertVec(east.scale(PUSH * SWIM_DRAG + Config.ANIMAL_SPEED.get() * 0.05), pig.getDeltaMovement(), 1e-9);
            level.setBlock(above, override(12, false), Block.UPDATE_ALL);
            tick(sea.getX() + 0.5, sea.getZ() + 0.5, pig);
            // A disabled override leaves the pig at rest: no push from either source.
            assertEquals(Vec3.ZERO, pig.getDeltaMovement());
        } finally {
            level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            pig.discard();
        }
    }

    @Test
    void aLoginLeavesTheFlowAtAJunctionAsItWas() {
        ServerLevel level = TestHost.level();
        BlockPos w = junctionWater(level);
        Vec3 flow = flow(level, w);
        Pig pig = EntityType.PIG.create(level);
        level.addFreshEntity(pig);
        try {
            tick(w.getX(), w.getZ(), pig);
            Vec3 drift = pig.getDeltaMovement();
            // The integrated server hands the client its main rivers; the shared cache must keep their drain links.
            ServerPlayer p = TestHost.login("Joiner", 0, w.getX(), 80, w.getZ());
            assertVec(flow, flow(level, w), 1e-9);
            tick(w.getX(), w.getZ(), pig);
            assertVec(drift, pig.getDeltaMovement(), 1e-9);
            TestHost.server().remove(p);
        } finally {
            pig.discard();
        }
    }

    // One server tick from rest: the host's push follows the woven getFlow scaled for the entity, then
    // the mod adds its own push (mobs, players) or sets the item's drift.
    private static void drift(BlockPos w, Vec3 flow, Pig pig, ServerPlayer player, ItemEntity item,
                              double pigSpeed, double playerSpeed, double itemSpeed) {
        // Worked for pigSpeed 0.8: the pig moves flow x 0.0112, and its velocity is flow x 0.8 x
        // (0.0112 + 0.05) = flow x 0.04896.
        tick(w.getX(), w.getZ(), pig, player, item);
        assertVec(flow.scale(pigSpeed * PUSH), moved(pig, w), 1e-6);
        assertVec(flow.scale(pigSpeed * (PUSH * SWIM_DRAG + 0.05)), pig.getDeltaMovement(), 1e-6);
        assertVec(flow.scale(playerSpeed * PUSH), moved(player, w), 1e-6);
        assertVec(flow.scale(playerSpeed * (PUSH * SWIM_DRAG + 0.05)), player.getDeltaMovement(), 1e-6);
        // The item's move carries an extra factor of 0.99 that mobs and players don't get.
        assertVec(flow.scale(itemSpeed * PUSH * 0.99), moved(item, w), 1e-6);
        // The item's own drift reads itemSpeed alone, without custom entries or weather.
        assertVec(flow.scale(Config.ITEM_SPEED.get() * 0.2), item.getDeltaMovement(), 1e-6);
    }

    /**
     * Every entity is put on the block's corner at y 62 at rest. One tick's change can then be
     * read from moved and getDeltaMovement.
     */
    private static void tick(double x, double z, Entity... entities) {
        for (Entity e : entities) {
            e.setPos(x, 62, z);
            e.setDeltaMovement(Vec3.ZERO);
        }
        TestHost.server().tickServer(() -> true);
    }

    private static Vec3 moved(Entity e, BlockPos w) {
        return new Vec3(e.getX() - w.getX(), e.getY() - 62, e.getZ() - w.getZ());
    }

    static Vec3 flow(ServerLevel level, BlockPos pos) {
        return level.getFluidState(pos).getFlow(level, pos);
    }

    static BlockState override(int direction, boolean enabled) {
        return ModBlocks.FLOW_OVERRIDE.get().defaultBlockState()
                .setValue(FlowOverrideBlock.FLOW_DIRECTION, direction).setValue(FlowOverrideBlock.FLOW_ENABLED, enabled);
    }

    static void assertVec(Vec3 expected, Vec3 actual, double delta) {
        assertEquals(expected.x, actual.x, delta, () -> expected + " / " + actual);
        assertEquals(expected.y, actual.y, delta, () -> expected + " / " + actual);
        assertEquals(expected.z, actual.z, delta, () -> expected + " / " + actual);
    }

    // Which edges a region keeps depends on the order regions were built: look the spots up, never hard-code them.
    private static List<RiverGraphEdge> region(ServerLevel level) {
        HydrologyManager.setSeed(TestHost.SEED);
        // The seed is set first so the region is built from TestHost.SEED. Only region (0, 0) is
        // searched.
        return RiverNetwork.getRegion(0, 0, level.getChunkSource().getGenerator(), level, level.getChunkSource().randomState());
    }

    private static RiverGraphEdge edgeAt(BlockPos w) {
        // This picks the first edge whose line passes within 2 blocks (distance squared under 4).
        return region(TestHost.level()).stream().filter(e -> e.fractal().distanceSq(w.getX(), w.getZ()) < 4).findFirst().orElseThrow();
    }

    // The surface water (y 62) on the middle of a wide main river inland.
    static BlockPos riverWater(ServerLevel level) {
        for (RiverGraphEdge e : region(level)) {
            double[] s = e.fractal().segments;
            // segments holds x, z pairs. s.length / 4 * 2 is an even index near the middle: length
            // 22 gives index 10, the 6th of 11 points.
            int mid = s.length / 4 * 2;
            BlockPos pos = BlockPos.containing(s[mid], 62, s[mid + 1]);
            // Requiring width of at least 12 and x of at least 1100 picks a wide river inland.
            if (e.width >= 12 && pos.getX() >= 1100 && level.getFluidState(pos).is(FluidTags.WATER)) return pos;
        }
        throw new AssertionError("no wide river inland");
    }

    // River water at full flow where a tributary drains into a main river, away from river mouths.
    private static BlockPos junctionWater(ServerLevel level) {
        for (RiverGraphEdge e : region(level)) {
            double[] s = e.fractal().segments;
            // The last pair is the edge's end, where it meets its drain edge.
            BlockPos pos = BlockPos.containing(s[s.length - 2], 62, s[s.length - 1]);
            if (e.drainEdge() != null && level.getFluidState(pos).is(FluidTags.WATER)
                    && Math.abs(flow(level, pos).length() - 1) < 1e-6) return pos;
        }
        throw new AssertionError("no junction on a main river");
    }

    // Ocean water beside a river mouth, where the river's reach alone (no level to ask) would still flow.
    static BlockPos oceanBesideRiver(ServerLevel level) {
        for (RiverGraphEdge e : region(level)) {
            double[] s = e.fractal().segments;
            for (int i = 0; i < s.length; i += 2) {
                // The spot is 0.6 x width east of each centre point: for width 10, 6 blocks.
                BlockPos pos = BlockPos.containing(s[i] + 0.6 * e.width, 62, s[i + 1]);
                if (CoastWorld.biome(TestHost.WORLD.biomeAt(pos.getX(), pos.getZ())).is(BiomeTags.IS_OCEAN)
                        && HydrologyManager.getRiverFlow(pos.getX(), 62, pos.getZ(), null).length() > 0.5
                        && level.getBiome(pos).is(BiomeTags.IS_OCEAN) && level.getFluidState(pos).is(FluidTags.WATER)) return pos;
            }
        }
        throw new AssertionError("no ocean beside a river mouth");
    }
}
