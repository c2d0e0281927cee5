/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry keyed by ResourceLocation, in registration order; an optional default answers unknown ids. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final Supplier<T> fallback;
    public Registry(ResourceKey<Registry<T>> key, Supplier<T> fallback) { this.key = key; this.fallback = fallback; }
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        registry.byId.put(id, value); registry.byValue.put(value, id); return value;
    }
    public static <V, T extends V> T register(Registry<V> registry, String id, T value) { return register(registry, ResourceLocation.parse(id), value); }
    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { return register(registry, key.location(), value); }
    public ResourceKey<Registry<T>> key() { return key; }
    public T get(ResourceLocation id) { T v = byId.get(id); return v != null || fallback == null ? v : fallback.get(); }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    /**
     * An unregistered value gives minecraft:air in every registry here, while Minecraft gives null
     * from registries without a default and the default's id from defaulted ones.
     */
    public ResourceLocation getKey(T value) { ResourceLocation id = byValue.get(value); return id != null ? id : new ResourceLocation("minecraft", "air"); }
    public Optional<ResourceKey<T>> getResourceKey(T value) { ResourceLocation id = byValue.get(value); return id == null ? Optional.empty() : Optional.of(new ResourceKey<>(key.location(), id)); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
    public Set<Map.Entry<ResourceLocation, T>> entrySet() { return byId.entrySet(); }
    public Stream<T> stream() { return byId.values().stream(); }
    public int size() { return byId.size(); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
