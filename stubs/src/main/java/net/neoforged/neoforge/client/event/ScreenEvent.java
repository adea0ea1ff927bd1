// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ScreenEvent: plain host stand-in, not the real class.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() { return screen; }

    // Fired around Screen.init: Post after the screen added its own widgets, so listeners can add theirs.
    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listenerList;
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, List<GuiEventListener> listenerList, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
            super(screen);
            this.listenerList = List.copyOf(listenerList);
            // The remove callback is dropped, and there is no removeListener, which NeoForge's
            // Init offers.
            this.add = add;
        }

        public List<GuiEventListener> getListenersList() { return listenerList; }

        public void addListener(GuiEventListener listener) { add.accept(listener); }


        public static class Pre extends Init {
            public Pre(Screen screen, List<GuiEventListener> list, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
                super(screen, list, add, remove);
            }
        }

        public static class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> list, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
                super(screen, list, add, remove);
            }
        }
    }
}
