/*
 * Loads Bedrock-format geometry, animations, animation controllers and per-species animator
 * definitions from the client resource manager, and caches them. Models are cached by resource id
 * and definitions by species. Animations are merged from every JSON file under bedrock/animations
 * in this mod's namespace, and controllers are collected from bedrock/animation_controllers. A
 * definition is built from the species' client_entity file together with the controllers and
 * animations, which load lazily on first use. clear empties every cache and increments generation,
 * so holders of older results can tell that they are out of date.
 */
package com.calsaro.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsaro.Catalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.client.animation.BedrockAnimations;
import com.calsaro.client.animation.BedrockAnimator;
import com.calsaro.client.animation.MolangContext;
import com.calsaro.client.model.BedrockModel;
import com.calsaro.client.model.Pose;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class BedrockResources {
    private static final Map<String, BedrockModel> MODELS = new HashMap<>();
    private static final Map<String, BedrockAnimator.Definition> DEFINITIONS = new HashMap<>();
    private static BedrockAnimations animations;
    private static List<JsonObject> controllers;
    /**
     * Increases on each clear. Callers compare it with a value they stored earlier to detect a
     * reload.
     */
    private static int generation;

    public static ResourceLocation location(String id) { return ResourceLocation.parse(id); }

    public static void clear() {
        MODELS.clear();
        DEFINITIONS.clear();
        animations = null;
        controllers = null;
        generation++;
    }

    public static int generation() { return generation; }

    private static Reader reader(String id) throws IOException {
        // An absent resource becomes a FileNotFoundException, so callers handle it like any other
        // read failure.
        return Minecraft.getInstance().getResourceManager().getResource(location(id))
                .orElseThrow(() -> new FileNotFoundException(id)).openAsReader();
    }

    public static BedrockModel model(String id) {
        // A failed load throws IllegalStateException from the compute function, so nothing is
        // cached for that id and a later call tries again.
        return MODELS.computeIfAbsent(id, key -> {
            try (var r = reader(key)) { return BedrockModel.load(r); }
            catch (IOException e) { throw new IllegalStateException("Paws & Claws geometry " + key, e); }
        });
    }

    public static BedrockAnimations animations() {
        if (animations == null) {
            // Starts from an empty set, and each file's animations are merged in one after
            // another; the field is set only once every file has loaded, so a failure retries.
            var merged = BedrockAnimations.empty();
            var files = Minecraft.getInstance().getResourceManager()
                    .listResources("bedrock/animations",
                            id -> id.getNamespace().equals(CalsaRoContent.MOD_ID)
                                    && id.getPath().endsWith(".json"));
            for (var entry : files.entrySet()) {
                try (var r = entry.getValue().openAsReader()) {
                    merged = merged.merge(BedrockAnimations.load(r));
                } catch (IOException e) {
                    throw new IllegalStateException(entry.getKey().toString(), e);
                }
            }
            animations = merged;
        }
        return animations;
    }

    private static List<JsonObject> controllers() {
        if (controllers == null) {
            // Kept only once every file has loaded, so a failure retries.
            List<JsonObject> loaded = new ArrayList<>();
            var files = Minecraft.getInstance().getResourceManager()
                    .listResources("bedrock/animation_controllers",
                            id -> id.getNamespace().equals(CalsaRoContent.MOD_ID)
                                    && id.getPath().endsWith(".json"));
            for (var entry : files.entrySet())
                try (var r = entry.getValue().openAsReader()) {
                    loaded.add(JsonParser.parseReader(r).getAsJsonObject());
                } catch (IOException e) {
                    throw new IllegalStateException(entry.getKey().toString(), e);
                }
            controllers = loaded;
        }
        return controllers;
    }

    public static BedrockAnimator.Definition definition(String species) {
        return DEFINITIONS.computeIfAbsent(species, key -> {
            // The species' client_entity entry names the resource holding its animator
            // description.
            String id = Catalog.str(Catalog.species(key), "client_entity", "");
            try (var r = reader(id)) {
                return BedrockAnimator.definition(JsonParser.parseReader(r).getAsJsonObject(),
                        controllers(), animations());
            } catch (IOException e) {
                throw new IllegalStateException(id, e);
            }
        });
    }

    public static Pose clip(String id, double seconds, MolangContext context) {
        // Looks the clip up in the merged animations and samples its pose at the given time in
        // seconds.
        return animations().clip(id).sample(seconds, context);
    }

    private BedrockResources() {}
}
