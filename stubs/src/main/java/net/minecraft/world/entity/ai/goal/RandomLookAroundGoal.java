/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Now and then (2% a tick) looks in a random direction for 20 to 40 ticks. */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private double relX, relZ;
    private int lookTime;
    public RandomLookAroundGoal(Mob mob) { this.mob = mob; setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    @Override public boolean canUse() { return mob.getRandom().nextFloat() < 0.02f; }
    @Override public boolean canContinueToUse() { return lookTime >= 0; }
    @Override public void start() { double a = Math.PI * 2 * mob.getRandom().nextDouble(); relX = Math.cos(a); relZ = Math.sin(a); lookTime = 20 + mob.getRandom().nextInt(20); }
    @Override public void tick() { lookTime--; mob.getLookControl().setLookAt(mob.getX() + relX, mob.getEyeY(), mob.getZ() + relZ); }
}
