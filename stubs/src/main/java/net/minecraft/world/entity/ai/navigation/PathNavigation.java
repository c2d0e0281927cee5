/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/** Finds paths with its PathFinder and walks the mob along them node by node through its move control. */
public abstract class PathNavigation {
    /**
     * Holds one path; each tick steers the move control to its next node, dropping the path when
     * stuck.
     */
    protected final Mob mob;
    protected final Level level;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    protected Path path;
    protected double speedModifier;
    private int stuckTicks;
    private Vec3 lastProgress = Vec3.ZERO;
    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob; this.level = level;
        pathFinder = createPathFinder(Mth.floor(mob.getAttributeValue(Attributes.FOLLOW_RANGE) * 16));
    }
    protected abstract PathFinder createPathFinder(int maxVisitedNodes);
    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }
    public void setCanFloat(boolean value) { nodeEvaluator.setCanFloat(value); }
    public Path createPath(BlockPos target, int accuracy) { return target == null ? null : pathFinder.findPath(level, mob, target, accuracy); }
    public Path createPath(double x, double y, double z, int accuracy) { return createPath(BlockPos.containing(x, y, z), accuracy); }
    public Path createPath(Entity target, int accuracy) { return createPath(target.blockPosition(), accuracy); }
    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 1), speed); }
    public boolean moveTo(Entity target, double speed) { return moveTo(createPath(target, 1), speed); }
    public boolean moveTo(Path value, double speed) {
        if (value == null) { path = null; return false; }
        path = value; speedModifier = speed; stuckTicks = 0; lastProgress = mob.position();
        if (path.getNodeCount() > 0 && path.getNode(0).asBlockPos().equals(mob.blockPosition())) path.advance();
        return path.getNodeCount() > 0;
    }
    public Path getPath() { return path; }
    public void setSpeedModifier(double speed) { speedModifier = speed; }
    public boolean isDone() { return path == null || path.isDone(); }
    public boolean isInProgress() { return !isDone(); }
    public void stop() { path = null; }
    public void tick() {
        if (isDone()) return;
        Node next = path.getNextNode();
        double x = next.x() + 0.5, y = next.y(), z = next.z() + 0.5;
        // Minecraft sets reach to half the width for mobs wider than 0.75 and to 0.75 minus half
        // the width otherwise. For example, width 0.6 gives 0.35 here but 0.45 there.
        double reach = Math.max(0.35, mob.getBbWidth() / 2);
        if (Math.abs(mob.getX() - x) < reach && Math.abs(mob.getZ() - z) < reach && Math.abs(mob.getY() - y) < 1) {
            path.advance();
            if (path.isDone()) { stop(); return; }
            next = path.getNextNode(); x = next.x() + 0.5; y = next.y(); z = next.z() + 0.5;
        }
        if (++stuckTicks >= 100) {
            if (mob.position().distanceToSqr(lastProgress) < 2.25) { stop(); return; }
            stuckTicks = 0; lastProgress = mob.position();
        }
        mob.getMoveControl().setWantedPosition(x, y, z, speedModifier);
    }
}
