// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack: plain host stand-in, not the real class.
package net.minecraft.server.packs.repository;

import java.net.URL;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final String id;
    private final Component title;
    private final PackType type;
    private final PackSource source;
    private final boolean required;
    private final Position position;
    private final URL root;

    // Host side: root is the pack's folder in the mod's resources (its pack.mcmeta sits there).
    public Pack(String id, Component title, PackType type, PackSource source, boolean required, Position position, URL root) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.source = source;
        this.required = required;
        this.position = position;
        this.root = root;
    }

    public String getId() { return id; }

    public Component getTitle() { return title; }

    public PackType getType() { return type; }

    public PackSource getPackSource() { return source; }

    public boolean isRequired() { return required; }

    public Position getDefaultPosition() { return position; }

    public URL getRoot() { return root; }

    public enum Position { TOP, BOTTOM }
}
