/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A recently hurt mob runs to a random place nearby. */
public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speed;
    private Vec3 target;
    public PanicGoal(PathfinderMob mob, double speed) { this.mob = mob; this.speed = speed; setFlags(EnumSet.of(Flag.MOVE)); }
    @Override public boolean canUse() { return mob.getLastHurtByMob() != null && (target = RandomPos.land(mob, 5, 4, null)) != null; }
    @Override public void start() { mob.getNavigation().moveTo(target.x, target.y, target.z, speed); }
    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
}
