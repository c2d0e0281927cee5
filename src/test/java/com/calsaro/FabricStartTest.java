/*
 * Starts a loader in world mode and checks the ids its log lines report, kind by kind and in
 * order, against lists built from catalog.json and creative_categories.json. The kinds are entity
 * types, blocks, block entity types, items, creative tabs, default attributes and spawn
 * placements. The Fabric test also requires one biome_spawn line per species, in catalog order.
 */
package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class FabricStartTest {
    static JsonElement read(String path) throws Exception {
        try (var in = new InputStreamReader(FabricStartTest.class.getResourceAsStream(path), StandardCharsets.UTF_8)) { return JsonParser.parseReader(in); }
    }

    @Test
    void fabricStartRegistersTheCatalog() throws Exception {
        List<String> lines = startRegistersTheCatalog("fabric");
        // The keys are copied into an ArrayList so they compare as a List with the parsed ids;
        // Gson keeps the file's key order.
        assertEquals(new ArrayList<>(read("/assets/calsaro/catalog.json").getAsJsonObject().getAsJsonObject("species").keySet()), ids(lines, "biome_spawn"));
    }

    /** Starts the loader and checks what landed in the registries against the catalog; the start's lines are returned. */
    static List<String> startRegistersTheCatalog(String loader) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertEquals(0, host.Launcher.run(loader, "world", new PrintStream(bytes, true, StandardCharsets.UTF_8)));
        List<String> lines = bytes.toString(StandardCharsets.UTF_8).lines().toList();

        JsonObject catalog = read("/assets/calsaro/catalog.json").getAsJsonObject();
        JsonArray categories = read("/assets/calsaro/creative_categories.json").getAsJsonArray();
        List<String> types = new ArrayList<>(), blocks = new ArrayList<>(), items = new ArrayList<>(), tabs = new ArrayList<>(), placed = new ArrayList<>();
        // Each species is both an entity type and an entry of the placed list; play_ball_actor is
        // added after the species as an extra entity type.
        catalog.getAsJsonObject("species").keySet().forEach(k -> { types.add(k); placed.add(k); });
        types.add("play_ball_actor");
        blocks.addAll(catalog.getAsJsonObject("stations").keySet());
        blocks.add("pet_cannon");
        items.addAll(blocks);
        items.addAll(catalog.getAsJsonObject("hats").keySet());
        // The expected item order is station blocks, pet_cannon, hats, these fixed items, then
        // spawn eggs, and the log must match it exactly.
        items.addAll(List.of("hat_brush", "companion_book", "companion_whistle", "carry_basket", "companion_treat", "bonding_tag", "companion_lens"));
        catalog.getAsJsonObject("species").keySet().forEach(k -> items.add(k + "_spawn_egg"));
        categories.forEach(c -> tabs.add(c.getAsJsonObject().get("id").getAsString()));

        assertEquals(types, ids(lines, "entity_type"));
        assertEquals(blocks, ids(lines, "block"));
        // Exactly one block entity type, station, is expected however many stations the catalog
        // lists.
        assertEquals(List.of("station"), ids(lines, "block_entity_type"));
        assertEquals(items, ids(lines, "item"));
        assertEquals(tabs, ids(lines, "creative_tab"));
        assertEquals(placed, ids(lines, "default_attributes"));
        assertEquals(placed, ids(lines, "spawn_placement"));
        return lines;
    }

    private static List<String> ids(List<String> lines, String kind) {
        // A line counts when it starts with the kind and a space; its second word, without the
        // calsaro: prefix, is the id, so "item calsaro:hat_brush" gives hat_brush.
        return lines.stream().filter(l -> l.startsWith(kind + " ")).map(l -> l.split(" ")[1].replace("calsaro:", "")).toList();
    }
}
