/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

/** An animal in love walks to the nearest partner that can mate with it; after 60 ticks together they breed. */
public class BreedGoal extends Goal {
    protected final Animal animal;
    private final double speed;
    protected Animal partner;
    private int loveTime;
    public BreedGoal(Animal animal, double speed) { this.animal = animal; this.speed = speed; setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    @Override public boolean canUse() {
        if (!animal.isInLove()) return false;
        partner = animal.level().getEntitiesOfClass(Animal.class, animal.getBoundingBox().inflate(8), a -> animal.canMate(a) && !a.isRemoved())
                .stream().min(Comparator.comparingDouble(animal::distanceToSqr)).orElse(null);
        return partner != null;
    }
    @Override public boolean canContinueToUse() { return partner.isAlive() && partner.isInLove() && loveTime < 60; }
    @Override public void stop() { partner = null; loveTime = 0; }
    @Override public void tick() {
        animal.getLookControl().setLookAt(partner);
        animal.getNavigation().moveTo(partner, speed);
        if (++loveTime >= 60 && animal.distanceToSqr(partner) < 9 && animal.level() instanceof ServerLevel level) animal.spawnChildFromBreeding(level, partner);
    }
}
