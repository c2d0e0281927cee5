/*
 * Loads one bundled JSON resource during class initialization, requires its schema to be 1, and
 * turns its top-level arrays into immutable lists of records. DATA is declared first because every
 * later static list reads it through rows. If anything fails while loading, class initialization
 * fails with an IllegalStateException. The lookup methods only select or filter these fixed lists.
 */
package com.calsaro.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Reads presentation-only journal records.
 */
public final class JournalDefinition {
    /**
     * Each Entry keeps its whole source row in data, so fields without their own component can
     * still be read through strings.
     */
    public record Entry(String id, String image, String title, List<String> pages, JsonObject data) {
        /**
         * Returns an empty list when the key is absent. Otherwise it returns an immutable copy of
         * the array's elements, each read as a string.
         */
        public List<String> strings(String key) {
            if (!data.has(key)) return List.of();
            List<String> out = new ArrayList<>();
            data.getAsJsonArray(key).forEach(v -> out.add(v.getAsString()));
            return List.copyOf(out);
        }
    }
    public record Home(String id, String route, String image, String icon) {}
    public record Section(String id, String title, String catalog) {}
    public record Action(String id, String group, int slot, String requires) {}
    public record Need(String id, int color, int slot) {}

    /**
     * This initializer must run before the fields below, since the static initializers run in
     * declaration order.
     */
    private static final JsonObject DATA = read();
    public static final List<Entry> SPECIES = readEntries("species");
    public static final List<Entry> CHAPTERS = readEntries("chapters");
    public static final List<Entry> ACCESSORIES = readEntries("accessories");
    public static final List<Section> SECTIONS = rows("sections").stream().map(r -> new Section(s(r, "id"), s(r, "title"), s(r, "catalog"))).toList();
    /**
     * icon is optional and defaults to an empty string; requires on ACTIONS works the same way.
     */
    public static final List<Home> HOME = rows("home").stream().map(r -> new Home(s(r, "id"), s(r, "route"), s(r, "image"), r.has("icon") ? s(r, "icon") : "")).toList();
    public static final List<String> GROUPS = rows("groups").stream().map(r -> s(r, "id")).toList();
    public static final List<Action> ACTIONS = rows("actions").stream().map(r -> new Action(s(r, "id"), s(r, "group"), r.get("slot").getAsInt(), r.has("requires") ? s(r, "requires") : "")).toList();
    /**
     * color is parsed as hex, so "ff8800" becomes 16746496. The slot comes from the javaSlot
     * field.
     */
    public static final List<Need> NEEDS = rows("needs").stream().map(r -> new Need(s(r, "id"), Integer.parseInt(s(r, "color"), 16), r.get("javaSlot").getAsInt())).toList();

    private static JsonObject read() {
        try (InputStream stream = JournalDefinition.class.getResourceAsStream("/assets/calsaro/journal/experience.json")) {
            if (stream == null) throw new IllegalStateException("Missing journal presentation catalog");
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
                if (data.get("schema").getAsInt() != 1) throw new IllegalStateException("Unsupported journal schema");
                return data;
            }
        } catch (Exception e) {
            // This catch also wraps the missing-resource and schema exceptions thrown above, so
            // callers see a single exception type.
            throw new IllegalStateException("Cannot load Paws & Claws journal", e);
        }
    }

    /**
     * A missing key gives null here, and that fails on getAsString.
     */
    private static String s(JsonObject r, String key) { return r.get(key).getAsString(); }

    private static List<JsonObject> rows(String key) {
        List<JsonObject> out = new ArrayList<>();
        DATA.getAsJsonArray(key).forEach(row -> out.add(row.getAsJsonObject()));
        return List.copyOf(out);
    }

    private static List<Entry> readEntries(String key) {
        return rows(key).stream().map(r -> {
            List<String> pages = new ArrayList<>();
            r.getAsJsonArray("pages").forEach(page -> pages.add(page.getAsString()));
            return new Entry(s(r, "id"), s(r, "image"), s(r, "title"), List.copyOf(pages), r);
        }).toList();
    }

    /**
     * Any section other than atlas or accessories falls back to the chapter list.
     */
    public static List<Entry> entries(String section) {
        return switch (section) {
            case "atlas" -> SPECIES;
            case "accessories" -> ACCESSORIES;
            default -> CHAPTERS;
        };
    }

    public static List<Entry> entries(boolean species) { return species ? SPECIES : CHAPTERS; }
    /**
     * Returns the first entry whose id matches, or empty when none does.
     */
    public static Optional<Entry> species(String id) { return SPECIES.stream().filter(e -> e.id().equals(id)).findFirst(); }
    public static List<Action> actions(String group) { return ACTIONS.stream().filter(a -> a.group().equals(group)).toList(); }

    private JournalDefinition() {}
}
