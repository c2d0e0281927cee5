/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What hurt an entity: a kind name and the entity responsible, if any. */
public record DamageSource(String type, Entity getEntity) {
    public boolean is(String kind) { return type.equals(kind); }
}
