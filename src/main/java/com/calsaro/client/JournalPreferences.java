/*
 * The journal cover the player chose: one species id, kept in a properties file under the game's
 * config folder (like CompanionConfig's rules), so the choice lasts across restarts. Without a
 * saved choice, or with one that names no journal species, the cover is the first species.
 */
package com.calsaro.client;

import com.calsaro.ui.JournalDefinition;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class JournalPreferences {
    private static final Path FILE = Path.of("config", "calsaro-journal.properties");

    public static String cover() {
        Properties saved = new Properties();
        if (Files.exists(FILE)) try (Reader r = Files.newBufferedReader(FILE)) { saved.load(r); }
        catch (IOException e) { System.err.println("[calsaro] Cannot read journal preferences: " + e.getMessage()); }
        String id = saved.getProperty("cover", "");
        return JournalDefinition.species(id).isPresent() ? id : JournalDefinition.SPECIES.get(0).id();
    }

    /** Saves the cover; false when the id names no journal species or the file could not be written. */
    public static boolean choose(String id) {
        if (JournalDefinition.species(id).isEmpty()) return false;
        Properties saved = new Properties();
        saved.setProperty("cover", id);
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer w = Files.newBufferedWriter(FILE)) { saved.store(w, "Companion journal"); }
            return true;
        } catch (IOException e) {
            System.err.println("[calsaro] Cannot save journal preferences: " + e.getMessage());
            return false;
        }
    }

    private JournalPreferences() {}
}
