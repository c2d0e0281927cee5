/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Solid cells are blocked, water and lava are themselves, air over a solid top is walkable, other air is open. */
public class WalkNodeEvaluator extends NodeEvaluator {
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        BlockGetter level = context.level();
        BlockPos pos = new BlockPos(x, y, z);
        String fluid = level.getFluidState(pos).fluid();
        if (fluid.equals("water")) return PathType.WATER;
        if (fluid.equals("lava")) return PathType.LAVA;
        BlockState state = level.getBlockState(pos);
        if (!state.getCollisionShape(level, pos, CollisionContext.empty()).isEmpty()) return PathType.BLOCKED;
        BlockPos below = pos.below();
        return level.getBlockState(below).getCollisionShape(level, below, CollisionContext.empty()).isEmpty() ? PathType.OPEN : PathType.WALKABLE;
    }
}
