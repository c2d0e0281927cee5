/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;

import net.minecraft.world.entity.animal.Animal;

/** A baby follows the nearest grown animal of its own class within eight blocks. */
public class FollowParentGoal extends Goal {
    private final Animal animal;
    private final double speed;
    private Animal parent;
    private int timeToRecalcPath;
    public FollowParentGoal(Animal animal, double speed) { this.animal = animal; this.speed = speed; }
    @Override public boolean canUse() {
        if (animal.getAge() >= 0) return false;
        parent = animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8, 4, 8), a -> a != animal && a.getAge() >= 0)
                .stream().map(Animal.class::cast).min(Comparator.comparingDouble(animal::distanceToSqr)).orElse(null);
        return parent != null && animal.distanceToSqr(parent) >= 9;
    }
    @Override public boolean canContinueToUse() { return animal.getAge() < 0 && parent.isAlive() && animal.distanceToSqr(parent) >= 9 && animal.distanceToSqr(parent) <= 256; }
    @Override public void start() { timeToRecalcPath = 0; }
    @Override public void stop() { parent = null; }
    @Override public void tick() { if (--timeToRecalcPath <= 0) { timeToRecalcPath = 10; animal.getNavigation().moveTo(parent, speed); } }
}
