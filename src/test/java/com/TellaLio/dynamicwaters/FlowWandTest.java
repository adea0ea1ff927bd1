/*
 * Drives the flow wand through the real useItemOn path. A player stands over river water looking
 * down and north-west and uses the wand normally, then while sneaking. The test checks the
 * override block placed above the water, the chat message, the sound and the flow three blocks
 * down. It then removes the column and expects the original river flow back. A finally block
 * restores the shared level.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.*;

import com.TellaLio.dynamicwaters.block.FlowOverrideBlock;
import com.TellaLio.dynamicwaters.item.FlowWandItem;
import com.TellaLio.dynamicwaters.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

// Job 13: a player right-clicks river water with the flow wand.
class FlowWandTest {
    @Test
    void theWandTurnsTheColumnWhereThePlayerLooksAndShiftStopsIt() {
        ServerLevel level = TestHost.level();
        BlockPos w = RiverCurrentTest.riverWater(level);
        ServerPlayer p = new ServerPlayer(TestHost.server(), level, "Wanderer", 0);
        p.setPos(w.getX() + 0.5, 63, w.getZ() + 0.5);
        p.setYRot(135); // north-west
        // A pitch of 60 looks steeply down, so a 10 block pick with fluids on hits the water near
        // the player's feet.
        p.setXRot(60);
        ItemStack wand = new ItemStack(ModItems.FLOW_WAND.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // The override lives in the block above the water, and deep tests whether it reaches three
        // blocks down the column.
        BlockPos water = ((BlockHitResult) p.pick(10, 0, true)).getBlockPos(), top = water.above(), deep = water.offset(0, -3, 0);
        // The natural flow is recorded before any wand use, so the final check can require it to
        // come back exactly.
        Vec3 river = RiverCurrentTest.flow(level, water);
        try {
            use(p, level, wand);
            assertEquals(RiverCurrentTest.override(6, true), level.getBlockState(top));
            assertEquals("§b[RiverFlow Wand] §7Flow set: §fNorth-West (NW)", p.chat.get(p.chat.size() - 1).getString());
            assertTrue(level.effects.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.WATER_AMBIENT
                    && s.x() == water.getX() + 0.5 && s.y() == water.getY() + 0.5 && s.z() == water.getZ() + 0.5));
            RiverCurrentTest.assertVec(FlowOverrideBlock.directionToVec3(6), RiverCurrentTest.flow(level, deep), 1e-9);

            p.setShiftKeyDown(true);
            use(p, level, wand);
            assertEquals(RiverCurrentTest.override(0, false), level.getBlockState(top));
            assertEquals("§6[RiverFlow Wand] §7Flow disabled in this column.", p.chat.get(p.chat.size() - 1).getString());
            assertEquals(Vec3.ZERO, RiverCurrentTest.flow(level, deep));

            // It is given the deep position yet must clear the block above the water, so removal
            // works from any block of the column.
            FlowWandItem.removeOverrideColumn(level, deep);
            assertSame(Blocks.AIR, level.getBlockState(top).getBlock());
            assertEquals(river, RiverCurrentTest.flow(level, water));
        } finally {
            level.setBlock(top, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            level.effects.sounds.removeIf(s -> s.sound() == SoundEvents.WATER_AMBIENT);
        }
    }

    private static void use(ServerPlayer p, ServerLevel level, ItemStack wand) {
        // Each use picks again, so both uses target the same water block.
        BlockHitResult hit = (BlockHitResult) p.pick(10, 0, true);
        assertEquals(InteractionResult.CONSUME, p.gameMode.useItemOn(p, level, wand, InteractionHand.MAIN_HAND, hit));
    }
}
