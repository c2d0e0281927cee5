/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Turns the mob toward the wanted position and walks it there at its speed; jumps up a step that is too high. */
public class MoveControl {
    /**
     * This stub has no STRAFE operation, which Minecraft's MoveControl has.
     */
    public enum Operation { WAIT, MOVE_TO, JUMPING }
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected Operation operation = Operation.WAIT;
    public MoveControl(Mob mob) { this.mob = mob; }
    public boolean hasWanted() { return operation == Operation.MOVE_TO; }
    public double getSpeedModifier() { return speedModifier; }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }
    public void setWantedPosition(double x, double y, double z, double speed) { wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed; if (operation != Operation.JUMPING) operation = Operation.MOVE_TO; }
    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ(), dy = wantedY - mob.getY();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) { mob.setZza(0f); return; }
            float yaw = (float) (Mth.atan2(dz, dx) * 180 / Math.PI) - 90f;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90f));
            mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
            // This stub jumps on the height difference alone; Minecraft also jumps when the
            // collision shape of the block ahead rises above the mob, except for doors and fences.
            if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1f, mob.getBbWidth())) { mob.getJumpControl().jump(); operation = Operation.JUMPING; }
        } else if (operation == Operation.JUMPING) {
            mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
            if (mob.onGround()) operation = Operation.WAIT;
        } else mob.setZza(0f);
    }
    protected float rotlerp(float from, float to, float max) {
        float d = Mth.wrapDegrees(to - from);
        return from + Mth.clamp(d, -max, max);
    }
}
