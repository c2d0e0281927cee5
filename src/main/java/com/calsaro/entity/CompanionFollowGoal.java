/*
 * Makes a pet whose order is FOLLOW walk after its owner, and teleport beside the owner when it
 * falls far behind. canUse starts the goal only when the pet is more than 4 blocks away (16
 * squared), and canContinueToUse keeps it running until within 1.5 blocks (2.25 squared); the gap
 * between the two thresholds keeps the goal from toggling every tick. The owner found in canUse is
 * stored for tick and cleared in stop.
 */
package com.calsaro.entity;

import com.calsaro.companion.CompanionLife;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

final class CompanionFollowGoal extends Goal {
    private final RodentEntity pet;
    private LivingEntity owner;
    private int repath;
    CompanionFollowGoal(RodentEntity pet) {
        this.pet = pet;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }
    @Override
    public boolean canUse() {
        this.owner = pet.getOwner();
        return pet.life().order == CompanionLife.Order.FOLLOW && owner != null
                && owner.isAlive() && !owner.isSpectator() && !pet.isOrderedToSit()
                && pet.stationPos() == null && !pet.isPassenger() && pet.distanceToSqr(owner) > 16.0;
    }
    @Override public boolean canContinueToUse() {
        return pet.life().order == CompanionLife.Order.FOLLOW && owner != null && owner.isAlive()
                && !pet.isOrderedToSit() && pet.stationPos() == null && !pet.isPassenger()
                && pet.distanceToSqr(owner) > 2.25;
    }
    @Override public void start() { this.repath = 0; }
    @Override public void stop() { this.owner = null; pet.getNavigation().stop(); }
    @Override public void tick() {
        pet.getLookControl().setLookAt(owner, 20, 20);
        // With repath at 10, ticks skip while it counts down to 0, so the goal acts on every 11th
        // tick; start sets it to 0 so the first tick acts at once.
        if (repath-- > 0) return;
        repath = 10;
        // Too far behind: try to teleport onto solid ground next to the owner.
        if (pet.distanceToSqr(owner) > 144.0 && !pet.isLeashed()) {
            BlockPos at = owner.blockPosition();
            // Eight cells two blocks out are tried in order, straight sides before diagonals, and
            // the first that passes is used.
            for (int[] o : new int[][]{{2,0},{-2,0},{0,2},{0,-2},{2,2},{-2,-2},{2,-2},{-2,2}}) {
                BlockPos p = at.offset(o[0], 0, o[1]);
                // The cell must be loaded and free of fluid, and the block below must have a full
                // collision shape.
                if (pet.level().hasChunkAt(p)
                        && pet.level().getFluidState(p).isEmpty()
                        && Block.isShapeFullBlock(pet.level().getBlockState(p.below())
                            .getCollisionShape(pet.level(), p.below()))) {
                    Vec3 target = Vec3.atBottomCenterOf(p);
                    // The box is shifted by the offset from the pet to the target, so this tests
                    // the pet's own size at the new spot.
                    if (pet.level().noCollision(pet, pet.getBoundingBox()
                            .move(target.subtract(pet.position())))) {
                        pet.teleportTo(target.x, target.y, target.z);
                        // Stopping navigation drops the old path so it cannot pull the pet away
                        // from where it just landed.
                        pet.getNavigation().stop();
                        return;
                    }
                }
            }
        }
        // Reached when the pet is within 12 blocks, is leashed, or no cell fit.
        pet.getNavigation().moveTo(owner, 1.2);
    }
}
