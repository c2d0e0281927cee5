/* Stand-in for Forge (part of the host loader, not rebuilt): only the members this mod calls. */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game bus: player and server events. */
    public static final IEventBus EVENT_BUS = new EventBus();
    private MinecraftForge() {}
}
