/* Stand-in for NeoForge (part of the host loader, not rebuilt): only the members this mod calls. */
package net.neoforged.neoforge.event;

import java.util.LinkedHashSet;
import java.util.Set;

import net.neoforged.bus.api.Event;

/** Collects the classes whose game-test methods and generators the game-test registry reads. */
public class RegisterGameTestsEvent extends Event {
    private final Set<Class<?>> holders = new LinkedHashSet<>();
    public void register(Class<?> holder) { holders.add(holder); }
    public Set<Class<?>> getGameTestHolders() { return holders; }
}
