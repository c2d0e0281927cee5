/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

/**
 * A* over cells: four horizontal steps, up one onto a wall, or down up to three; a cell is entered when the
 * evaluator lets the mob stand there, its cost is one plus the mob's malus for the cell's type
 * (negative malus: never), and the cells above it up to the mob's height are not blocked.
 */
public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;
    public PathFinder(NodeEvaluator evaluator, int maxVisitedNodes) { nodeEvaluator = evaluator; this.maxVisitedNodes = maxVisitedNodes; }
    public Path findPath(BlockGetter level, Mob mob, BlockPos target, int accuracy) {
        PathfindingContext context = new PathfindingContext(level, mob);
        BlockPos start = mob.blockPosition();
        record Open(BlockPos pos, double f) {}
        Map<BlockPos, Double> cost = new HashMap<>();
        Map<BlockPos, BlockPos> from = new HashMap<>();
        PriorityQueue<Open> open = new PriorityQueue<>((a, b) -> Double.compare(a.f, b.f));
        cost.put(start, 0.0); open.add(new Open(start, distance(start, target)));
        BlockPos best = start;
        int visited = 0;
        while (!open.isEmpty() && visited++ < maxVisitedNodes) {
            BlockPos cur = open.poll().pos;
            if (distance(cur, target) < distance(best, target)) best = cur;
            if (distance(cur, target) <= accuracy + 0.1) { best = cur; break; }
            for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                boolean wall = blocked(context, cur.offset(d[0], 0, d[1]));
                for (int dy : wall ? new int[] {1} : new int[] {0, -1, -2, -3}) {
                    BlockPos next = cur.offset(d[0], dy, d[1]);
                    float malus = malus(context, mob, next);
                    if (malus < 0) continue;
                    if (dy > 0 && blocked(context, cur.above(Math.max(1, Mth.ceil(mob.getBbHeight()))))) continue;
                    double c = cost.get(cur) + 1 + malus + Math.abs(dy) * 0.5;
                    if (c < cost.getOrDefault(next, Double.MAX_VALUE)) { cost.put(next, c); from.put(next, cur); open.add(new Open(next, c + distance(next, target))); }
                    break;
                }
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (BlockPos p = best; p != null; p = from.get(p)) nodes.add(new Node(p.getX(), p.getY(), p.getZ()));
        Collections.reverse(nodes);
        return new Path(nodes, target, distance(best, target) <= accuracy + 0.1);
    }
    private boolean blocked(PathfindingContext context, BlockPos p) { return nodeEvaluator.getPathType(context, p.getX(), p.getY(), p.getZ()) == PathType.BLOCKED; }
    /** The cost of standing at the cell, or -1 when the mob cannot stand there. */
    private float malus(PathfindingContext context, Mob mob, BlockPos p) {
        PathType type = nodeEvaluator.getPathType(context, p.getX(), p.getY(), p.getZ());
        if (!nodeEvaluator.canStand(type) && !(type == PathType.WATER && mob.getPathfindingMalus(PathType.WATER) >= 0)) return -1;
        for (int h = 1; h < Math.max(1, Mth.ceil(mob.getBbHeight())); h++) if (blocked(context, p.above(h))) return -1;
        return mob.getPathfindingMalus(type);
    }
    private static double distance(BlockPos a, BlockPos b) { return Math.sqrt(a.distSqr(b)); }
}
