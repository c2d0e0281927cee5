/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> RULE_DOMOBLOOT = new Key<>("doMobLoot", true);
    private final Map<String, Boolean> values = new HashMap<>();
    public boolean getBoolean(Key<BooleanValue> key) { return values.getOrDefault(key.id, key.fallback); }
    /**
     * Stores the value directly, whereas Minecraft sets a rule through its value object rather
     * than through GameRules.
     */
    public void set(Key<BooleanValue> key, boolean value) { values.put(key.id, value); }
    public record Key<T>(String id, boolean fallback) {}
    public static final class BooleanValue {}
}
