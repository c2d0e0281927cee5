/*
 * Builds ground and amphibious navigations whose node evaluators report station furniture as
 * blocked, so path searches route around it. Each factory returns an anonymous navigation that
 * overrides createPathFinder, wraps the stock evaluator, lets it pass doors, and stores it in the
 * navigation's nodeEvaluator field so the navigation and its PathFinder share one evaluator. Both
 * evaluators defer to the stock path type for every cell that is not furniture.
 */
package com.calsaro.entity;

import com.calsaro.world.StationBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.AmphibiousNodeEvaluator;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/** Navigation factories whose evaluators treat station furniture (and the cell above it) as blocked. */
public final class CompanionNavigation {
    /**
     * True when the cell holds a StationBlock or sits directly on one, which costs two block-state
     * lookups per node checked.
     */
    private static boolean furniture(BlockGetter level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        return level.getBlockState(pos).getBlock() instanceof StationBlock
                || level.getBlockState(pos.below()).getBlock() instanceof StationBlock;
    }
    public static PathNavigation ground(Mob mob, Level level) {
        return new GroundPathNavigation(mob, level) {
            @Override protected PathFinder createPathFinder(int range) {
                WalkNodeEvaluator walk = new WalkNodeEvaluator() {
                    // The context's level() supplies the block getter that furniture reads.
                    @Override public PathType getPathType(PathfindingContext level, int x, int y, int z) {
                        return furniture(level.level(), x, y, z) ? PathType.BLOCKED : super.getPathType(level, x, y, z);
                    }
                };
                walk.setCanPassDoors(true);
                this.nodeEvaluator = walk;
                return new PathFinder(nodeEvaluator, range);
            }
        };
    }
    public static PathNavigation amphibious(Mob mob, Level level) {
        return new AmphibiousPathNavigation(mob, level) {
            @Override protected PathFinder createPathFinder(int range) {
                // Same override as the ground evaluator, applied to cells the amphibious evaluator
                // rates on land or in water.
                AmphibiousNodeEvaluator swim = new AmphibiousNodeEvaluator(false) {
                    @Override public PathType getPathType(PathfindingContext level, int x, int y, int z) {
                        return furniture(level.level(), x, y, z) ? PathType.BLOCKED : super.getPathType(level, x, y, z);
                    }
                };
                swim.setCanPassDoors(true);
                this.nodeEvaluator = swim;
                return new PathFinder(nodeEvaluator, range);
            }
        };
    }
    /**
     * Only the static factories are used, so the class is never instantiated.
     */
    private CompanionNavigation() {}
}
