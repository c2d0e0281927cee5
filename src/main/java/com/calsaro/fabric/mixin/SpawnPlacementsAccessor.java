/*
 * Exposes the spawn-placement registration method of SpawnPlacements as a static invoker, so callers
 * can register placement, heightmap and spawn predicate for an entity type.
 */
package com.calsaro.fabric.mixin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(SpawnPlacements.class)
public interface SpawnPlacementsAccessor {
    @Invoker("register")
    static <T extends Mob> void calsaro$register(EntityType<T> type, SpawnPlacements.Type placement,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate) {
        // Runs only if the mixin did not replace this body when the class loaded.
        throw new AssertionError("SpawnPlacements invoker was not transformed");
    }
}
