// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: plain host stand-in, not the real class.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<Holder<T>>> tags = new ConcurrentHashMap<>();
    private boolean tagsBound;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Registration is open at any time here, with no freezing; the game's registry throws once it
     * has been frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> key, T value) {
        if (byLocation.containsKey(key.location())) throw new IllegalStateException("Duplicate registration " + key);
        Holder.Reference<T> ref = new Holder.Reference<>(this, key, value);
        byLocation.put(key.location(), ref);
        byValue.put(value, ref);
        if (!tagsBound) tags.clear(); // tags read from data files are read again with the new entry
        return ref;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public synchronized T get(ResourceLocation id) {
        Holder.Reference<T> ref = byLocation.get(id);
        return ref == null ? null : ref.value();
    }

    @Override public T get(ResourceKey<T> key) { return key == null ? null : get(key.location()); }

    @Override public synchronized ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public synchronized boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }

    @Override public synchronized Set<ResourceLocation> keySet() { return Set.copyOf(byLocation.keySet()); }

    @Override public synchronized Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.location()));
    }

    @Override public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key));
    }

    @Override public synchronized Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public synchronized Stream<Holder.Reference<T>> holders() { return List.copyOf(byLocation.values()).stream(); }

    @Override public Stream<T> stream() { return holders().map(Holder::value); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    /**
     * A tag that was never bound is read from files here; the game gives an empty set for it.
     */
    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tagSet(tag); }

    @Override public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        tagsBound = true;
        tags.clear();
        newTags.forEach((tag, list) -> tags.put(tag, Collections.unmodifiableSet(new LinkedHashSet<>(list))));
    }

    // A tag nobody bound is read from the data packs on the class path (data/<ns>/tags/<registry>/<path>.json), as the game loads them.
    Set<Holder<T>> tagSet(TagKey<T> tag) {
        Set<Holder<T>> set = tags.get(tag);
        if (set != null) return set;
        set = Collections.unmodifiableSet(loadTag(tag, new LinkedHashSet<>()));
        Set<Holder<T>> old = tags.putIfAbsent(tag, set);
        return old != null ? old : set;
    }

    private Set<Holder<T>> loadTag(TagKey<T> tag, Set<TagKey<T>> seen) {
        Set<Holder<T>> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        String file = "data/" + tag.location().getNamespace() + "/" + Registries.tagsDirPath(key) + "/" + tag.location().getPath() + ".json";
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            for (URL url : Collections.list((cl != null ? cl : MappedRegistry.class.getClassLoader()).getResources(file))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values")) {
                        // Each file's "replace" flag is ignored, so every pack on the class path
                        // adds to the tag, while in the game a replacing file drops what earlier
                        // packs gave.
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (id.startsWith("#")) {
                            out.addAll(loadTag(TagKey.create(key, ResourceLocation.parse(id.substring(1))), seen));
                        } else {
                            Holder.Reference<T> ref;
                            synchronized (this) { ref = byLocation.get(ResourceLocation.parse(id)); }
                            // An id not in the registry is dropped silently, even when required;
                            // the game fails to load a tag with a missing required entry.
                            if (ref != null) out.add(ref);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read tag " + file, e);
        }
        return out;
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
