/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-item cooldowns counted in the owner's ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> until = new HashMap<>();
    private int tick;
    public boolean isOnCooldown(Item item) { return until.getOrDefault(item, 0) > tick; }
    public void removeCooldown(Item item) { until.remove(item); }
    public void addCooldown(Item item, int ticks) { until.put(item, tick + ticks); }
    public void tick() { tick++; }
}
