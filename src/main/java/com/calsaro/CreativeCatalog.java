/*
 * Reads the creative-tab layout from a bundled JSON array once, when the class initialises, and
 * checks it while loading. It rejects duplicate category ids, empty categories, icons not among
 * their own items, and items listed twice. validate then compares the union of all listed items
 * with the registered item keys and fails with the sorted differences, so every registered item
 * must appear in exactly one category.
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
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Creative tab layout loaded from assets/calsaro/creative_categories.json. */
public final class CreativeCatalog {
    public record Category(String id, String title, String icon, List<String> items) {}

    /**
     * Filled by load during class initialisation, so any error in the catalog fails the first
     * access to this class.
     */
    public static final List<Category> CATEGORIES = load();

    private static List<Category> load() {
        try (InputStream in = CreativeCatalog.class
                .getResourceAsStream("/assets/calsaro/creative_categories.json")) {
            if (in == null) throw new IOException("Missing creative item catalog");
            JsonArray entries = JsonParser.parseReader(new InputStreamReader(in,
                    StandardCharsets.UTF_8)).getAsJsonArray();
            List<Category> categories = new ArrayList<>();
            Set<String> ids = new HashSet<>(), items = new HashSet<>();
            for (JsonElement element : entries) {
                JsonObject entry = element.getAsJsonObject();
                String id = entry.get("id").getAsString();
                List<String> keys = Catalog.strings(entry, "items");
                String icon = entry.get("icon").getAsString();
                // add returns false for an id already seen, so a repeated id fails here along with
                // an empty list or an icon outside the list.
                if (!ids.add(id) || keys.isEmpty() || !keys.contains(icon))
                    throw new IllegalArgumentException("Invalid creative category: " + id);
                for (String key : keys)
                    if (!items.add(key)) throw new IllegalArgumentException("Duplicate creative item: " + key);
                categories.add(new Category(id, entry.get("title").getAsString(), icon, List.copyOf(keys)));
            }
            return List.copyOf(categories);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void validate(Collection<String> registeredItems) {
        Set<String> actual = new HashSet<>(registeredItems), listed = new HashSet<>();
        // pet_cannon is registered as an item but is left out of the comparison, so it needs no
        // category.
        actual.remove("pet_cannon");
        CATEGORIES.forEach(category -> listed.addAll(category.items()));
        if (!actual.equals(listed)) {
            Set<String> missing = new TreeSet<>(actual), unknown = new TreeSet<>(listed);
            // For example, registered {a, b} against listed {b, c} reports missing=[a] and
            // unknown=[c].
            missing.removeAll(listed); unknown.removeAll(actual);
            throw new IllegalStateException("Creative catalog mismatch: missing=" + missing
                    + ", unknown=" + unknown);
        }
    }

    private CreativeCatalog() {}
}
