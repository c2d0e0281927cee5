/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    public static final SpawnPlacementType ON_GROUND = SpawnPlacements.Type.ON_GROUND, IN_WATER = SpawnPlacements.Type.IN_WATER, NO_RESTRICTIONS = SpawnPlacements.Type.NO_RESTRICTIONS;
    private SpawnPlacementTypes() {}
}
