/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

/** The world a path search reads, and the mob it searches for. */
public class PathfindingContext {
    private final BlockGetter level;
    private final Mob mob;
    public PathfindingContext(BlockGetter level, Mob mob) { this.level = level; this.mob = mob; }
    public BlockGetter level() { return level; }
    public Mob mob() { return mob; }
}
