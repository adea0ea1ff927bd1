// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: plain host stand-in, not the real class.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, Entity entity, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Vec3 getPosition() { return worldPosition; }

    public ServerLevel getLevel() { return level; }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    // A player source shows the line in the player's chat; the console source logs it.
    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component m = message.get();
        sendSystemMessage(m);
        // Here the note goes only to the server log, for entity sources; the game also tells other
        // operators, subject to game rules.
        if (allowLogging && entity != null) {
            server.sendSystemMessage(Component.literal("[" + textName + ": " + m.getString() + "]").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
