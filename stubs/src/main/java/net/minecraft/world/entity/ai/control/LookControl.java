/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head toward a point for a couple of ticks after each request. */
public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected int lookAtCooldown;
    public LookControl(Mob mob) { this.mob = mob; }
    public void setLookAt(Entity e) { setLookAt(e.getX(), e.getEyeY(), e.getZ()); }
    public void setLookAt(Entity e, float yawSpeed, float pitchSpeed) { setLookAt(e); }
    public void setLookAt(double x, double y, double z) { wantedX = x; wantedY = y; wantedZ = z; lookAtCooldown = 2; }
    public void setLookAt(double x, double y, double z, float yawSpeed, float pitchSpeed) { setLookAt(x, y, z); }
    public boolean isLookingAtTarget() { return lookAtCooldown > 0; }
    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            float yaw = (float) (Mth.atan2(wantedZ - mob.getZ(), wantedX - mob.getX()) * 180 / Math.PI) - 90f;
            mob.setYHeadRot(mob.getYHeadRot() + Mth.clamp(Mth.wrapDegrees(yaw - mob.getYHeadRot()), -mob.getHeadRotSpeed(), mob.getHeadRotSpeed()));
        } else mob.setYHeadRot(mob.getYHeadRot() + Mth.clamp(Mth.wrapDegrees(mob.yBodyRot - mob.getYHeadRot()), -10f, 10f));
    }
}
