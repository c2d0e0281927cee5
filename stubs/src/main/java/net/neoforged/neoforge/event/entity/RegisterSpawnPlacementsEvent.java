/* Stand-in for NeoForge (part of the host loader, not rebuilt): only the members this mod calls. */
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;

public class RegisterSpawnPlacementsEvent extends Event {
    public enum Operation { OR, AND, REPLACE }
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // OR and AND throw here, whereas NeoForge combines them with any existing predicate.
        if (operation != Operation.REPLACE) throw new UnsupportedOperationException("The stand-in only replaces placements");
        SpawnPlacements.replace(type, placement, heightmap, predicate);
    }
}
