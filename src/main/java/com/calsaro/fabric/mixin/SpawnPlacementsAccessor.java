/*
 * Exposes the spawn-placement registration method of class_1317 as a static invoker, so callers
 * can register placement, heightmap and spawn predicate for an entity type.
 */
package com.calsaro.fabric.mixin;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1317;
import net.minecraft.class_2902;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1317.class)
public interface SpawnPlacementsAccessor {
    @Invoker("register")
    static <T extends class_1308> void calsaro$register(class_1299<T> type, class_1317.class_1319 placement,
            class_2902.class_2903 heightmap, class_1317.class_4306<T> predicate) {
        // Runs only if the mixin did not replace this body when the class loaded.
        throw new AssertionError("SpawnPlacements invoker was not transformed");
    }
}
