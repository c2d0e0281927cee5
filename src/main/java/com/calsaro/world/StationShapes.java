/*
 * Builds voxel shapes for station blocks from the catalog's JSON spatial data and caches them by
 * key, facing, selection flag and closed flag. A deployed play_ball always gets an empty shape,
 * and that is the only use of the deployed flag. For other stations, build starts from the base
 * spatial box and lets each matching permutation replace it. It then converts boxes measured in
 * pixels into block units.
 */
package com.calsaro.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calsaro.Catalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StationShapes {
    private static final Map<String, VoxelShape> CACHE = new ConcurrentHashMap<>();

    public static VoxelShape get(String key, Direction facing, boolean selection, boolean closed, boolean deployed) {
        if (deployed && key.equals("play_ball")) return Shapes.empty();
        // The deployed flag is left out of the cache key because it only matters for the early
        // return above.
        return CACHE.computeIfAbsent(key + ':' + facing + ':' + selection + ':' + closed, k -> build(key, facing, selection, closed));
    }

    private static VoxelShape build(String key, Direction facing, boolean selection, boolean closed) {
        JsonObject spec = Catalog.station(key);
        // A station without spatial data selects as a full block and has no collision.
        if (!spec.has("spatial")) return selection ? Shapes.block() : Shapes.empty();
        String field = "minecraft:" + (selection ? "selection_box" : "collision_box");
        JsonElement value = spec.getAsJsonObject("spatial").get(field);
        // A station without a permutations list keeps its base box.
        JsonArray permutations = spec.has("spatial_permutations") ? spec.getAsJsonArray("spatial_permutations") : new JsonArray();
        for (JsonElement element : permutations) {
            JsonObject p = element.getAsJsonObject();
            String condition = p.get("condition").getAsString();
            // A permutation applies when its condition names the facing in quotes. Conditions that
            // mention rm:door_closed apply only when closed. Later matches override earlier ones.
            if (!condition.contains("'" + facing.getName() + "'") || condition.contains("rm:door_closed") && !closed) continue;
            JsonObject c = p.getAsJsonObject("components");
            if (c.has(field)) value = c.get(field);
        }
        // A missing field or a primitive value, such as a boolean, gives no shape.
        if (value == null || value.isJsonPrimitive()) return Shapes.empty();
        List<JsonElement> boxes = new ArrayList<>();
        if (value.isJsonArray()) value.getAsJsonArray().forEach(boxes::add); else boxes.add(value);
        VoxelShape result = Shapes.empty();
        for (JsonElement box : boxes) {
            JsonArray o = box.getAsJsonObject().getAsJsonArray("origin");
            JsonArray s = box.getAsJsonObject().getAsJsonArray("size");
            // Sizes are in sixteenths of a block, and x and z are centred. An origin x of -4 with
            // a size of 8 spans 0.25 to 0.75.
            double x = o.get(0).getAsDouble() / 16 + 0.5, y = o.get(1).getAsDouble() / 16, z = o.get(2).getAsDouble() / 16 + 0.5;
            double w = s.get(0).getAsDouble() / 16, h = s.get(1).getAsDouble() / 16, d = s.get(2).getAsDouble() / 16;
            // Boxes with any zero or negative size are skipped.
            if (w > 0 && h > 0 && d > 0) result = Shapes.or(result, Shapes.box(x, y, z, x + w, y + h, z + d));
        }
        return result.optimize();
    }

    private StationShapes() {}
}
