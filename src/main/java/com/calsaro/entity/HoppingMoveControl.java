/*
 * super.tick runs the normal move logic first, so hasWanted is read before it; hops apply only on
 * the ground, and not while riding, in water, or at a station unless the mode is seeking.
 */
package com.calsaro.entity;

import net.minecraft.world.entity.ai.control.MoveControl;

/** Moves the pet in hops: on the ground it jumps at a fixed interval and stands still in between. */
public final class HoppingMoveControl extends MoveControl {
    private final RodentEntity pet;
    private int nextHop;
    public HoppingMoveControl(RodentEntity pet) { super(pet); this.pet = pet; }

    @Override public void tick() {
        boolean wanted = hasWanted();
        super.tick();
        if (!wanted || (pet.stationPos() != null && !pet.stationMode().equals("seeking"))
                || pet.isInWater() || pet.isPassenger()) return;
        if (pet.onGround()) {
            if (pet.tickCount >= nextHop) {
                pet.getJumpControl().jump();
                // A jump at tick 100 sets the next hop at tick 108 for a gerbil and 110 for any
                // other species.
                nextHop = pet.tickCount + (pet.species().equals("gerbil") ? 8 : 10);
            } else {
                pet.setSpeed(0f);
            }
        }
    }
}
