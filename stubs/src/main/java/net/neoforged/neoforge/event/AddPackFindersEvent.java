// Stand-in for NeoForge's net.neoforged.neoforge.event.AddPackFindersEvent: plain host stand-in, not the real class.
package net.neoforged.neoforge.event;

import java.net.URL;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final Consumer<RepositorySource> sources;

    public AddPackFindersEvent(PackType packType, Consumer<RepositorySource> sources, boolean trusted) {
        this.packType = packType;
        this.sources = sources;
    }

    public void addRepositorySource(RepositorySource source) { sources.accept(source); }

    public PackType getPackType() { return packType; }

    // The pack is the folder packLocation.getPath() in the resources of the mod named by its namespace; no pack.mcmeta there, no pack.
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay, PackSource packSource,
                               boolean alwaysActive, Pack.Position packPosition) {
        // The namespace is ignored: the first pack.mcmeta under this path on the class loader is
        // taken, while NeoForge searches only the mod the namespace names.
        URL meta = AddPackFindersEvent.class.getClassLoader().getResource(packLocation.getPath() + "/pack.mcmeta");
        if (meta == null) return;
        String root = meta.toString();
        try {
            URL rootUrl = new URL(root.substring(0, root.length() - "pack.mcmeta".length()));
            Pack pack = new Pack("mod/" + packLocation, packNameDisplay, packType, packSource, alwaysActive, packPosition, rootUrl);
            addRepositorySource(onLoad -> onLoad.accept(pack));
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
