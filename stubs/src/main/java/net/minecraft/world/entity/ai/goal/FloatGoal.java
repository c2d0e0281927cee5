/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Keeps the mob's head above water by jumping. */
public class FloatGoal extends Goal {
    private final Mob mob;
    public FloatGoal(Mob mob) { this.mob = mob; setFlags(EnumSet.of(Flag.JUMP)); mob.getNavigation().setCanFloat(true); }
    @Override public boolean canUse() { return mob.isInWater(); }
    @Override public void tick() { if (mob.getRandom().nextFloat() < 0.8f) mob.getJumpControl().jump(); }
}
