// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener: plain host stand-in, not the real interface.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
