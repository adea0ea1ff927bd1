// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: plain host stand-in, not the real class.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    // Binds once the entry is in its built-in registry, that is after the loader fired RegisterEvent.
    @SuppressWarnings("unchecked")
    private Holder.Reference<R> bind(boolean required) {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) holder = registry.getHolder(key).orElse(null);
            // A missing registry also ends in this NullPointerException here; NeoForge throws an
            // IllegalStateException naming the absent registry instead.
            if (holder == null && required) throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override public T get() { return (T) bind(true).value(); }

    @Override public R value() { return bind(true).value(); }

    @Override public boolean isBound() { return bind(false) != null; }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }

    @Override public boolean is(ResourceKey<R> key) { return this.key.equals(key); }

    @Override public boolean is(TagKey<R> tag) { return isBound() && holder.is(tag); }

    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
