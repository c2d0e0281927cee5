/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The default attribute values of an entity type. */
public class AttributeSupplier {
    /**
     * Each built supplier holds an unmodifiable copy of the builder's map, and getValue throws for
     * any attribute that was never added.
     */
    private final Map<Attribute, Double> values;
    private AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }
    public static Builder builder() { return new Builder(); }
    public Map<Attribute, Double> values() { return values; }
    public boolean hasAttribute(Attribute a) { return values.containsKey(a); }
    public double getValue(Attribute a) {
        Double v = values.get(a);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + a.id());
        return v;
    }
    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();
        public Builder add(Attribute a) { values.put(a, a.defaultValue()); return this; }
        public Builder add(Attribute a, double value) { values.put(a, value); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
