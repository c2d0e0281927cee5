/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The level's makers of damage sources. */
public class DamageSources {
    public DamageSource fall() { return new DamageSource("fall", null); }
    public DamageSource generic() { return new DamageSource("generic", null); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob); }
}
