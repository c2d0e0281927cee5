/*
 * Runs at the head of Entity.positionRider and, only when the vehicle is a Player carrying a
 * RodentEntity it owns, places the pet at shoulder height, turns it with the owner, and cancels
 * the stock positioning; every other rider falls through untouched.
 */
package com.calsaro.mixin;

import com.calsaro.entity.RodentEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Places a companion riding its owner on the owner's shoulder. */
@Mixin(Entity.class)
abstract class ShoulderSeatMixin {
    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"), cancellable = true)
    private void calsaro$seat(Entity passenger, Entity.MoveFunction move, CallbackInfo info) {
        if (!((Object) this instanceof Player owner) || !(passenger instanceof RodentEntity pet)) return;
        if (!owner.hasPassenger(pet) || !pet.isOwnedBy(owner)) return;

        // The sideways offset follows the body yaw: at yaw 0 a side of 0.32 moves the pet 0.32
        // along x and none along z.
        double radians = Math.toRadians(owner.yBodyRot);
        // A positive side is the owner's left shoulder; the pet takes the right one when a
        // shoulder entity sits on the left.
        double side = owner.getShoulderEntityLeft().isEmpty() ? 0.32D : -0.32D;
        move.accept(pet,
                owner.getX() + Math.cos(radians) * side,
                owner.getY() + owner.getBbHeight() - 0.34D,
                owner.getZ() + Math.sin(radians) * side);
        pet.setYRot(owner.yBodyRot);
        pet.yBodyRot = owner.yBodyRot;
        pet.setYHeadRot(owner.yHeadRot);
        // Cancelling keeps the stock code from overwriting the position just set.
        info.cancel();
    }
}
