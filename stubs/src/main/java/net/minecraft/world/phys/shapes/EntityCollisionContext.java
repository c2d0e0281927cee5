/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    private final Entity entity;
    public EntityCollisionContext(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }
}
