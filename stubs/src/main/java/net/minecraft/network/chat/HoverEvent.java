// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent: plain host stand-in, not the real class.
package net.minecraft.network.chat;

/**
 * No equals here, so events with the same action and value are unequal, unlike Minecraft's.
 */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> action) { return this.action == action ? (T) value : null; }

    @Override
    public String toString() { return "HoverEvent{" + action.name + ", " + value + "}"; }

    public static class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");

        private final String name;

        private Action(String name) { this.name = name; }
    }
}
