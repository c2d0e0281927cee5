/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect SLOW_FALLING = new MobEffect("minecraft:slow_falling");
    public static final MobEffect REGENERATION = new MobEffect("minecraft:regeneration");
    private MobEffects() {}
}
