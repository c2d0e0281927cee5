/*
 * Holds the state that compiled Molang reads and writes: named query, variable and temp values, a
 * separate property map, a riding entity type and a seeded random source. Setters return this for
 * chaining, values are stored as finite numbers, and missing names read as 0.0.
 */
package com.calsaro.client.animation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class MolangContext {
    private final Map<String, Double> values = new HashMap<>();
    private final Map<String, Double> properties = new HashMap<>();
    private final Random random;
    /**
     * Empty until riding() is called, and rides() compares case-sensitively.
     */
    private String ridingType = "";
    public MolangContext riding(String type) { ridingType = type; return this; }
    public boolean rides(String type) { return ridingType.equals(type); }

    public MolangContext() { this(0L); }
    /**
     * A fixed seed gives each new context the same math.random sequence, and the default seed is
     * 0.
     */
    public MolangContext(long seed) { this.random = new Random(seed); }
    public MolangContext set(String name, double value) { values.put(normalize(name), finite(value)); return this; }
    public MolangContext query(String name, double value) { return set("query." + name, value); }
    public MolangContext variable(String name, double value) { return set("variable." + name, value); }
    public MolangContext property(String name, double value) { properties.put(name.toLowerCase(Locale.ROOT), finite(value)); return this; }
    public double get(String name) { return values.getOrDefault(normalize(name), 0.0); }
    public double property(String name) { return properties.getOrDefault(name.toLowerCase(Locale.ROOT), 0.0); }
    double random(double min, double max) { return min + random.nextDouble() * (max - min); }

    /**
     * Expands only the short prefixes: "Q.Foo" becomes "query.foo", while "query.foo" is only
     * lower-cased.
     */
    static String normalize(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith("q.")) return "query." + n.substring(2);
        if (n.startsWith("v.")) return "variable." + n.substring(2);
        if (n.startsWith("t.")) return "temp." + n.substring(2);
        return n;
    }
    static double finite(double value) { return Double.isFinite(value) ? value : 0.0; }
}
