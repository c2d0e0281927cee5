/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, boolean fixed) {
    public static EntityDimensions scalable(float w, float h) { return new EntityDimensions(w, h, false); }
    public static EntityDimensions fixed(float w, float h) { return new EntityDimensions(w, h, true); }
    public EntityDimensions scale(float f) { return fixed ? this : new EntityDimensions(width * f, height * f, false); }
    public AABB makeBoundingBox(Vec3 p) { return new AABB(p.x - width / 2, p.y, p.z - width / 2, p.x + width / 2, p.y + height, p.z + width / 2); }
}
