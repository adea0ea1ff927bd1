// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateHolder: plain host stand-in, not the real class.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    // Every state of the owner by its values, filled by StateDefinition, so states stay interned.
    Map<Map<Property<?>, Comparable<?>>, S> siblings;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        Map<Property<?>, Comparable<?>> next = new java.util.LinkedHashMap<>(values);
        next.put(property, value);
        S s = siblings.get(next);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        return s;
    }

    @Override
    public String toString() {
        // Values print as a Java map does, in braces with comma-space, not in the game's
        // [name=value,...] form.
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
