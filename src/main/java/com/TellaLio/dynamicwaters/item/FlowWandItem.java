package com.TellaLio.dynamicwaters.item;

import com.TellaLio.dynamicwaters.block.FlowOverrideBlock;
import com.TellaLio.dynamicwaters.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The River Flow Wand — lets the player set the horizontal flow direction of
 * water by right-clicking on a water block.
 *
 * Controls:
 *   Right-click on water   → set flow direction to where the look vector points
 *   Shift+Right-click      → disable flow for that column
 *   Left-click             → nothing
 */
public class FlowWandItem extends Item {

    private static final int SCAN_RADIUS = 5;

    public FlowWandItem(Properties properties) {
        super(properties);
    }

    // -------------------------------------------------------------------------
    // Right-click on a block
    // -------------------------------------------------------------------------

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level     = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        Player player   = context.getPlayer();

        if (player == null) return InteractionResult.PASS;

        // Only activate on water blocks
        BlockPos waterPos = clickedPos;
        if (!isWater(level.getBlockState(waterPos))) {
            // Try the face-adjacent position (in case they clicked a non-water block next to water)
            waterPos = clickedPos.relative(context.getClickedFace());
            if (!isWater(level.getBlockState(waterPos))) {
                return InteractionResult.PASS;
            }
        }

        // The water checks run on both sides, so client and server agree on PASS. Only the server
        // goes on to place blocks.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        boolean disable = player.isShiftKeyDown();

        if (disable) {
            applyOverride(level, waterPos, -1, false);
            player.sendSystemMessage(Component.literal("§6[RiverFlow Wand] §7Flow disabled in this column."));
        } else {
            // Derive direction from player's current look vector
            Vec3 look = player.getLookAngle();
            // Only the horizontal look components are used, so looking up or down does not change
            // the direction.
            int dir = FlowOverrideBlock.vec3ToDirection(look.x, look.z);
            applyOverride(level, waterPos, dir, true);
            player.sendSystemMessage(Component.literal("§b[RiverFlow Wand] §7Flow set: §f" + getDirectionName(dir)));
        }

        level.playSound(null, waterPos, SoundEvents.WATER_AMBIENT, SoundSource.BLOCKS, 0.5F, 1.2F);

        // CONSUME is returned after the server has placed the override block.
        return InteractionResult.CONSUME;
    }

    // -------------------------------------------------------------------------
    // Core placement / removal logic
    // -------------------------------------------------------------------------

    private void applyOverride(Level level, BlockPos clickedWater, int direction, boolean enabled) {
        // Walk up from the clicked position to find the surface of this column
        BlockPos surfaceWater = clickedWater;
        // Climbs at most 10 blocks above the clicked block and stops at the first non-water block.
        // The surface found is therefore 0 to 10 blocks above the click.
        for (int i = 1; i <= 10; i++) {
            BlockPos above = clickedWater.above(i);
            if (isWater(level.getBlockState(above))) {
                surfaceWater = above;
            } else {
                break;
            }
        }

        // The override block goes directly above the surface water
        BlockPos overridePos = surfaceWater.above();

        BlockState toPlace;
        if (enabled) {
            toPlace = ModBlocks.FLOW_OVERRIDE.get().defaultBlockState()
                    .setValue(FlowOverrideBlock.FLOW_DIRECTION, direction)
                    .setValue(FlowOverrideBlock.FLOW_ENABLED, true);
        } else {
            // A disabled override always stores direction 0 with FLOW_ENABLED false.
            toPlace = ModBlocks.FLOW_OVERRIDE.get().defaultBlockState()
                    .setValue(FlowOverrideBlock.FLOW_DIRECTION, 0)
                    .setValue(FlowOverrideBlock.FLOW_ENABLED, false);
        }

        // Place the flow override block (Y = surfaceWater.Y + 1)
        level.setBlock(overridePos, toPlace, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);

        // Send a block update for each contiguous water block below the override
        // (up to 16) so the column picks up the change.
        if (level instanceof ServerLevel serverLevel) {
            // Re-sends up to 16 water blocks below the override, stopping at the first non-water
            // block. This runs on the server only.
            for (int dy = 0; dy <= 15; dy++) {
                BlockPos below = new BlockPos(overridePos.getX(), overridePos.getY() - 1 - dy, overridePos.getZ());
                BlockState belowState = level.getBlockState(below);
                if (!isWater(belowState)) break;
                serverLevel.sendBlockUpdated(below, belowState, belowState,
                        Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            }
        }
    }

    /**
     * Scans upward from above the given water position through the water column
     * and removes the first FlowOverrideBlock found.
     */
    public static void removeOverrideColumn(Level level, BlockPos waterPos) {
        if (level.isClientSide()) return;

        BlockPos scan = waterPos.above();
        for (int i = 0; i < 7; i++) {
            BlockState s = level.getBlockState(scan);
            if (s.getBlock() instanceof FlowOverrideBlock) {
                level.setBlock(scan, Blocks.AIR.defaultBlockState(),
                        Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                break; // only remove one
            } else if (!isWater(s)) {
                break;
            }
            scan = scan.above();
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    public static boolean isWater(BlockState state) {
        // True for plain water and for any block whose fluid state is water, such as a waterlogged
        // block.
        return state.getBlock() == Blocks.WATER
                || state.getFluidState().is(FluidTags.WATER);
    }

    /**
     * The name order must match the index vec3ToDirection returns. It starts at South and steps
     * through 16 points, with 4 = West, 8 = North and 12 = East. Indices outside 0..15 give "?".
     */
    private static String getDirectionName(int dir) {
        String[] names = {"South (S)", "SSW", "South-West (SW)", "WSW", "West (W)", "WNW", "North-West (NW)", "NNW",
                "North (N)", "NNE", "North-East (NE)", "ENE", "East (E)", "ESE", "South-East (SE)", "SSE"};
        return (dir >= 0 && dir < names.length) ? names[dir] : "?";
    }

    // -------------------------------------------------------------------------
    // Tooltip
    // -------------------------------------------------------------------------

    @Override
    public boolean isFoil(ItemStack stack) {
        return true; // Always shows as enchanted (glowing)
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("§7Right-click on water: §fset flow direction"));
        tooltip.add(Component.literal("§7Shift+Right-click on water: §fdisable flow"));
        tooltip.add(Component.literal("§7Left-click on water: §fnothing"));
    }
}
