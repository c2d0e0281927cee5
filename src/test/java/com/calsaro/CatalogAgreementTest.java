/*
 * Cross-checks the keys of several sources against the species, station and hat catalog. Every
 * catalog key must reach a creative tab, and the journal's species and accessory entries must name
 * exactly the catalog's keys. Each entry's lists must also match the catalog's food lists and hat
 * compatibility, and every title and page key must have an English text.
 */
package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsaro.ui.JournalDefinition;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

/** The catalog, the creative tabs, the journal definition and the English texts name the same keys. */
class CatalogAgreementTest {
    @Test
    void catalogCreativeTabsJournalAndTextsAgree() throws Exception {
        Set<String> tabItems = new HashSet<>();
        CreativeCatalog.CATEGORIES.forEach(c -> tabItems.addAll(c.items()));
        // Species reach the tabs only through their spawn egg item, named from the species key
        // plus _spawn_egg.
        Catalog.SPECIES.keySet().forEach(s -> assertTrue(tabItems.contains(s + "_spawn_egg"), s));
        assertTrue(tabItems.containsAll(Catalog.STATIONS.keySet()));
        assertTrue(tabItems.containsAll(Catalog.HATS.keySet()));

        // Sets are compared, so order does not matter, but a journal entry without a catalog key,
        // or the reverse, fails.
        assertEquals(Catalog.SPECIES.keySet(), ids(JournalDefinition.SPECIES));
        assertEquals(Catalog.HATS.keySet(), ids(JournalDefinition.ACCESSORIES));
        for (var hat : JournalDefinition.ACCESSORIES) {
            assertTrue(Catalog.SPECIES.keySet().containsAll(hat.strings("compatible")), hat.id());
            assertEquals(9, hat.strings("recipe").size(), hat.id());
        }
        JsonObject lang = FabricStartTest.read("/assets/calsaro/lang/en_us.json").getAsJsonObject();
        JsonObject spanish = FabricStartTest.read("/assets/calsaro/lang/es_es.json").getAsJsonObject();
        for (var species : JournalDefinition.SPECIES) {
            // A species page may only list hats that the catalog defines as its equipment.
            assertTrue(Catalog.HATS.keySet().containsAll(species.strings("equipment")), species.id());
            assertTrue(species.pages().size() >= 2, species.id());
            var catalog = Catalog.species(species.id());
            // The food lists are compared as lists, so order and duplicates must match as well as
            // the members.
            assertEquals(Catalog.strings(catalog, "tame_food"), species.strings("tame"), species.id());
            assertEquals(Catalog.strings(catalog, "breed_food"), species.strings("breed"), species.id());
            // The coat text only has to contain the variant count as a substring: with 4 variants
            // any text containing "4" passes, even one saying "14".
            String coats = String.valueOf(catalog.getAsJsonArray("variants").size()), key = "rm.journal.coat_count." + species.id();
            assertTrue(lang.get(key).getAsString().contains(coats), key);
            // The Spanish text is checked only when it has the key, so a missing Spanish key is
            // not a failure.
            if (spanish.has(key)) assertTrue(spanish.get(key).getAsString().contains(coats), key);
        }

        List<String> keys = new ArrayList<>();
        CreativeCatalog.CATEGORIES.forEach(c -> keys.add(c.title()));
        tabItems.forEach(item -> keys.add("item.calsaro." + item));
        for (var entries : List.of(JournalDefinition.SPECIES, JournalDefinition.CHAPTERS, JournalDefinition.ACCESSORIES))
            for (var entry : entries) { keys.add(entry.title()); keys.addAll(entry.pages()); }
        JournalDefinition.SECTIONS.forEach(s -> keys.add(s.title()));
        // Missing keys are gathered in a sorted set, so the failure lists all of them in order
        // instead of stopping at the first.
        Set<String> missing = new TreeSet<>();
        for (String key : keys) if (!lang.has(key)) missing.add(key);
        assertEquals(Set.of(), missing);
    }

    private static Set<String> ids(List<JournalDefinition.Entry> entries) {
        Set<String> out = new HashSet<>();
        entries.forEach(e -> out.add(e.id()));
        return out;
    }
}
