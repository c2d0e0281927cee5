/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.effect;

/** A status effect, known by its id. */
public record MobEffect(String id) {}
