/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return new EntityCollisionContext(null); }
    static CollisionContext of(Entity entity) { return new EntityCollisionContext(entity); }
}
