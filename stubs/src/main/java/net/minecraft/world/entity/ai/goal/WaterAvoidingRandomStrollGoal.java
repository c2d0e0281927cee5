/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Now and then (one chance in 120 per tick) walks to a random dry place within ten blocks. */
public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;
    private Vec3 target;
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) { this.mob = mob; this.speed = speed; setFlags(EnumSet.of(Flag.MOVE)); }
    @Override public boolean canUse() { return !mob.isVehicle() && mob.getRandom().nextInt(120) == 0 && (target = RandomPos.land(mob, 10, 7, null)) != null; }
    @Override public void start() { mob.getNavigation().moveTo(target.x, target.y, target.z, speed); }
    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone() && !mob.isVehicle(); }
    @Override public void stop() { mob.getNavigation().stop(); }
}
