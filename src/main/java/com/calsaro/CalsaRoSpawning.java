/*
 * Natural spawn rules of each species, from the "spawn" object of its catalog entry: the biomes it
 * spawns in, its weight, the blocks it may stand on, and the height band. A position passes when it
 * is inside the band, its cell and the one above are free of blocks and fluids, and the block below
 * is one of the listed ground blocks.
 */
package com.calsaro;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ServerLevelAccessor;

/** Natural spawn rules read from the species catalog. */
public final class CalsaRoSpawning {
    private static JsonObject spawn(String key) {
        JsonObject spawn = Catalog.species(key).getAsJsonObject("spawn");
        if (spawn == null) throw new IllegalArgumentException("Species " + key + " has no spawn rules in the catalog");
        return spawn;
    }
    public static List<String> biomes(String key) { return Catalog.strings(spawn(key), "biomes"); }
    public static int weight(String key) { return (int) Catalog.num(spawn(key), "weight", 0); }

    public static boolean test(String key, ServerLevelAccessor level, BlockPos pos) {
        JsonObject spawn = spawn(key);
        if (pos.getY() < Catalog.num(spawn, "min_y", -64) || pos.getY() > Catalog.num(spawn, "max_y", 320)) return false;
        for (BlockPos cell : new BlockPos[] {pos, pos.above()})
            if (!level.getBlockState(cell).isAir() || !level.getFluidState(cell).isEmpty()) return false;
        String ground = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos.below()).getBlock()).toString();
        return Catalog.strings(spawn, "ground").contains(ground);
    }

    private CalsaRoSpawning() {}
}
