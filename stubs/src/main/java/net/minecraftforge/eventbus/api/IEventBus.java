/* Stand-in for Forge (part of the host loader, not rebuilt): only the members this mod calls. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);
    boolean post(Event event);
    /** Adds the static @SubscribeEvent methods of a class (or the instance methods of an object). */
    void register(Object target);
}
