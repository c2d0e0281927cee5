/*
 * The species, station and hat catalog, read once from the bundled assets/calsaro/catalog.json when
 * the class initialises. Each section keeps its file order. A missing file, a missing section or an
 * unknown key fails with a message that names it.
 */
package com.calsaro;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Species, station and hat data loaded from assets/calsaro/catalog.json. */
public final class Catalog {
    static final String FILE = "/assets/calsaro/catalog.json";
    private static final JsonObject ROOT = load();
    public static final Map<String, JsonObject> SPECIES = section("species");
    public static final Map<String, JsonObject> STATIONS = section("stations");
    public static final Map<String, JsonObject> HATS = section("hats");

    private static JsonObject load() {
        try (InputStream in = Catalog.class.getResourceAsStream(FILE)) {
            if (in == null) throw new IOException("Missing catalog " + FILE);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read catalog " + FILE + ": " + e.getMessage(), e);
        }
    }

    private static Map<String, JsonObject> section(String name) {
        if (!(ROOT.get(name) instanceof JsonObject entries))
            throw new IllegalStateException("Catalog " + FILE + " has no \"" + name + "\" section");
        Map<String, JsonObject> out = new LinkedHashMap<>();
        entries.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsJsonObject()));
        return Collections.unmodifiableMap(out);
    }

    private static JsonObject get(Map<String, JsonObject> section, String kind, String key) {
        JsonObject entry = section.get(key);
        if (entry == null) throw new IllegalArgumentException("Unknown " + kind + " in catalog: " + key);
        return entry;
    }
    public static JsonObject species(String key) { return get(SPECIES, "species", key); }
    public static JsonObject station(String key) { return get(STATIONS, "station", key); }

    /** The number under key, or the default when the object or the key is missing. */
    public static double num(JsonObject obj, String key, double fallback) {
        return obj != null && obj.has(key) ? obj.get(key).getAsDouble() : fallback;
    }
    public static String str(JsonObject obj, String key, String fallback) {
        return obj != null && obj.has(key) ? obj.get(key).getAsString() : fallback;
    }
    /** The strings of the array under key, in order; empty when it is missing. */
    public static List<String> strings(JsonObject obj, String key) {
        List<String> out = new ArrayList<>();
        if (obj != null && obj.get(key) instanceof JsonArray array) for (JsonElement e : array) out.add(e.getAsString());
        return out;
    }

    private Catalog() {}
}
