/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.pathfinder;

/** Rates cells for a path search. */
public abstract class NodeEvaluator {
    protected boolean canPassDoors, canFloat;
    public void setCanPassDoors(boolean value) { canPassDoors = value; }
    public boolean canPassDoors() { return canPassDoors; }
    public void setCanFloat(boolean value) { canFloat = value; }
    public boolean canFloat() { return canFloat; }
    public abstract PathType getPathType(PathfindingContext context, int x, int y, int z);
    /** Whether a walker may stand in a cell of this type (on ground, or swimming when it can). */
    public boolean canStand(PathType type) { return type == PathType.WALKABLE || canFloat && type == PathType.WATER; }
}
