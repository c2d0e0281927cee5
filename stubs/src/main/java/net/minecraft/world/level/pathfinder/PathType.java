/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.pathfinder;

/** What a cell is to a walker, with the default cost of entering it (negative: never). */
public enum PathType {
    BLOCKED(-1f), OPEN(0f), WALKABLE(0f), WATER(8f), LAVA(-1f), DANGER_OTHER(8f);
    private final float malus;
    PathType(float malus) { this.malus = malus; }
    public float getMalus() { return malus; }
}
