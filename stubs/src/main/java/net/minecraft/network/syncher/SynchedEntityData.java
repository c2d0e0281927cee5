/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Synched entity values as a map from accessor to value; only defined keys may be read or set. */
public class SynchedEntityData {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final Map<EntityDataAccessor<?>, Object> values;
    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) { this.values = values; }
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) { return new EntityDataAccessor<>(IDS.getAndIncrement(), serializer); }
    @SuppressWarnings("unchecked") public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalStateException("Unknown data accessor " + key.id());
        return (T) values.get(key);
    }
    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalStateException("Unknown data accessor " + key.id());
        values.put(key, value);
    }
    public static class Builder {
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();
        public Builder(Object owner) {}
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            values.put(key, value); return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
