/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.Ingredient;

/** Follows the nearest player within ten blocks who holds a tempting item, stopping close by. */
public class TemptGoal extends Goal {
    /**
     * Follows the nearest player holding the item; this stub ignores canScare, which in Minecraft
     * lets sudden player moves scare the mob away.
     */
    protected final PathfinderMob mob;
    private final double speed;
    private final Ingredient items;
    protected Player player;
    private int calmDown;
    public TemptGoal(PathfinderMob mob, double speed, Ingredient items, boolean canScare) { this.mob = mob; this.speed = speed; this.items = items; setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    @Override public boolean canUse() {
        if (calmDown > 0) { calmDown--; return false; }
        player = null;
        for (Player p : mob.level().players())
            if (!p.isSpectator() && mob.distanceToSqr(p) < 100 && (items.test(p.getMainHandItem()) || items.test(p.getOffhandItem())) && (player == null || mob.distanceToSqr(p) < mob.distanceToSqr(player))) player = p;
        return player != null;
    }
    @Override public void tick() {
        mob.getLookControl().setLookAt(player);
        if (mob.distanceToSqr(player) < 6.25) mob.getNavigation().stop(); else mob.getNavigation().moveTo(player, speed);
    }
    @Override public void stop() { player = null; mob.getNavigation().stop(); calmDown = 100; }
    public boolean isRunning() { return player != null; }
}
