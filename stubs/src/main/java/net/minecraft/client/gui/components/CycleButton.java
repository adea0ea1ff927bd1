// Stand-in for Minecraft's net.minecraft.client.gui.components.CycleButton: plain host stand-in, not the real class.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

// A button showing "name: value" that steps to the next value on each press.
public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int w, int h, Component name, List<T> values, T value, Function<T, Component> valueText, OnValueChange<T> onValueChange) {
        super(x, y, w, h, Component.empty());
        this.name = name;
        this.values = values;
        this.valueText = valueText;
        this.onValueChange = onValueChange;
        setValue(value);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(b -> b ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF)
                .withValues(true, false).withInitialValue(initialValue);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueText) {
        return new Builder<>(valueText);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        setMessage(Component.empty().append(name).append(": ").append(valueText.apply(value)));
    }

    @Override
    public void onPress() {
        // This stub always steps forward, while Minecraft steps backward when Shift is held. A
        // value missing from the list gives indexOf -1, so the press lands on the first value.
        setValue(values.get((values.indexOf(value) + 1) % values.size()));
        onValueChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueText;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueText) {
            this.valueText = valueText;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            this.initialValue = value;
            return this;
        }

        public CycleButton<T> create(int x, int y, int w, int h, Component name, OnValueChange<T> onValueChange) {
            // With no values, get(0) fails here, while Minecraft's builder throws an
            // IllegalStateException for an empty list.
            T start = initialValue != null ? initialValue : values.get(0);
            return new CycleButton<>(x, y, w, h, name, values, start, valueText, onValueChange);
        }
    }
}
