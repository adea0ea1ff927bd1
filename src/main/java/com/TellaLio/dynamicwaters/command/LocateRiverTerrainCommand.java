/*
 * Registers an operator command (permission level 2) that searches from the caller's position for
 * a watershed path through HydrologyManager.evaluateWatershedContext. It reports the path's first
 * segment as a block position and its horizontal distance. The chat message carries a click action
 * that pre-fills a teleport five blocks above that point. The command returns 0 when no path is
 * found and 1 otherwise.
 */
package com.TellaLio.dynamicwaters.command;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.WatershedPath;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.world.phys.Vec3;

public class LocateRiverTerrainCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("locate_river_terrain")
				.requires(source -> source.hasPermission(2))
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    Vec3 pos = source.getPosition();

                    // This progress message is sent before the search runs, so the player sees it
                    // even when the search then fails.
                    source.sendSystemMessage(Component.literal("Locating nearest mountain river..."));

                    // Execute the actual search
                    HydrologyManager.WatershedContext mountainCtx = HydrologyManager.evaluateWatershedContext(
							pos.x, pos.z, null, null, null, true);
					// A null bestPath is the only failure case handled here; the failure message
					// goes to the caller and the command result is 0.
					if (mountainCtx.bestPath == null) {
                        source.sendFailure(Component.literal("Could not find a mountain river nearby. Try exploring more terrain first."));
                        return 0;
                    }

                    WatershedPath path = mountainCtx.bestPath;
                    // Only index 0 of the segment arrays is used. The X and Z values are truncated
                    // toward zero by the int cast, so -12.7 becomes -12, not -13.
                    int nx = (int) path.segmentsX[0];
                    int ny = path.segmentsY[0];
                    int nz = (int) path.segmentsZ[0];

                    // Passing the caller's own y makes this a horizontal distance: caller at (0,
                    // 70, 0) and target at (30, 40, 40) gives sqrt(900 + 1600) = 50.
                    int distance = (int) Math.sqrt(pos.distanceToSqr(nx, pos.y, nz));

                    // Create a fancy clickable text component
                    Component message = Component.literal("The nearest mountain river drain is at [X: " + nx + ", Y: " + ny + ", Z: " + nz + "] (" + distance + " blocks away)")
                            .withStyle(style -> style
                                    .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tp " + nx + " " + (ny + 5) + " " + nz))
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to teleport!")))
                                    .withColor(ChatFormatting.GREEN)
                            );

                    // The true flag also lets the success message be broadcast to other operators
                    // and logged.
                    source.sendSuccess(() -> message, true);
                    return 1;
                })
        );
    }
}
