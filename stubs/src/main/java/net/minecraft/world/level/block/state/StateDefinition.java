/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final BlockState any;
    StateDefinition(Block owner, List<Property<?>> properties) {
        this.properties = List.copyOf(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        // Only one state is built, from each property's first possible value; Minecraft builds a
        // state for every combination of values.
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().iterator().next());
        any = new BlockState(owner, values);
    }
    public List<Property<?>> getProperties() { return properties; }
    @SuppressWarnings("unchecked") public S any() { return (S) any; }
    public static class Builder<O, S> {
        private final Block owner; private final List<Property<?>> properties = new ArrayList<>();
        public Builder(Block owner) { this.owner = owner; }
        public Builder<O, S> add(Property<?>... ps) { properties.addAll(List.of(ps)); return this; }
        public StateDefinition<O, S> create() { return new StateDefinition<>(owner, properties); }
    }
}
