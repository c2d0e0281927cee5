/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** A tame animal ordered to sit stops and sits, unless its nearby owner is under attack. */
public class SitWhenOrderedToGoal extends Goal {
    private final TamableAnimal mob;
    public SitWhenOrderedToGoal(TamableAnimal mob) { this.mob = mob; setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE)); }
    @Override public boolean canContinueToUse() { return mob.isOrderedToSit(); }
    @Override public boolean canUse() {
        if (!mob.isTame() || mob.isInWater() || !mob.onGround()) return false;
        LivingEntity owner = mob.getOwner();
        if (owner != null && mob.distanceToSqr(owner) < 144 && owner.getLastHurtByMob() != null) return false;
        return mob.isOrderedToSit();
    }
    @Override public void start() { mob.getNavigation().stop(); mob.setInSittingPose(true); }
    @Override public void stop() { mob.setInSittingPose(false); }
}
