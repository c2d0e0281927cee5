/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.item.crafting;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/** The recipes of the data packs on the class path: data/<namespace>/recipe/<path>.json, read on first use. */
public class RecipeManager {
    public static final RecipeManager INSTANCE = new RecipeManager();
    private final Map<ResourceLocation, Optional<RecipeHolder<?>>> loaded = new HashMap<>();
    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return loaded.computeIfAbsent(id, key -> {
            var in = RecipeManager.class.getResourceAsStream("/data/" + key.getNamespace() + "/recipe/" + key.getPath() + ".json");
            if (in == null) return Optional.empty();
            try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return Optional.of(new RecipeHolder<>(key, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception e) { throw new IllegalStateException("Cannot read recipe " + key, e); }
        });
    }
}
