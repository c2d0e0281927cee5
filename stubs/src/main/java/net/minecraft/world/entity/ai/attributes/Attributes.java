/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.attributes;

/**
 * Holds five shared attribute constants and cannot be instantiated.
 */
public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("minecraft:generic.max_health", 20);
    public static final Attribute MOVEMENT_SPEED = new Attribute("minecraft:generic.movement_speed", 0.7);
    public static final Attribute FOLLOW_RANGE = new Attribute("minecraft:generic.follow_range", 32);
    public static final Attribute ATTACK_DAMAGE = new Attribute("minecraft:generic.attack_damage", 2);
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("minecraft:generic.knockback_resistance", 0);
    private Attributes() {}
}
