// Stand-in for Minecraft's net.minecraft.core.Registry: plain host stand-in, not the real class.
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key);

    Holder<T> wrapAsHolder(T value);

    Stream<Holder.Reference<T>> holders();

    Stream<T> stream();

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        ((MappedRegistry) registry).register(ResourceKey.create((ResourceKey) registry.key(), id), value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }
}
