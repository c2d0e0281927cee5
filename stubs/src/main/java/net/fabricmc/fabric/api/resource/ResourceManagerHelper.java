/* Stand-in for the Fabric API (part of the host loader, not rebuilt): only the members this mod calls. */
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;

/** The reload listeners the mod adds for one pack type; the game's resource manager takes them in. */
public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);
    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();
    public static ResourceManagerHelper get(PackType type) { return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper()); }
    public void registerReloadListener(IdentifiableResourceReloadListener listener) { listeners.add(listener); }
    public List<IdentifiableResourceReloadListener> listeners() { return listeners; }
}
