/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Picks a random standing place near a mob, optionally pointing away from a position. */
final class RandomPos {
    static Vec3 land(Mob mob, int horizontal, int vertical, Vec3 awayFrom) {
        for (int tries = 0; tries < 10; tries++) {
            int dx = mob.getRandom().nextInt(2 * horizontal + 1) - horizontal, dz = mob.getRandom().nextInt(2 * horizontal + 1) - horizontal;
            if (awayFrom != null && (dx * (mob.getX() - awayFrom.x) + dz * (mob.getZ() - awayFrom.z)) <= 0) { dx = -dx; dz = -dz; }
            BlockPos p = mob.blockPosition().offset(dx, 0, dz);
            for (int dy = vertical; dy >= -vertical; dy--) {
                BlockPos c = p.above(dy);
                if (mob.level().isEmptyBlock(c) && !mob.level().getBlockState(c.below()).isAir() && mob.level().getFluidState(c).isEmpty()) return Vec3.atBottomCenterOf(c);
            }
        }
        return null;
    }
    private RandomPos() {}
}
