/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack stack);
    ItemStack removeItem(int slot, int count);
    ItemStack removeItemNoUpdate(int slot);
    default void setChanged() {}
    default boolean isEmpty() { for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false; return true; }
    /**
     * Always true here, where the game leaves this to each container, often as a distance check.
     */
    default boolean stillValid(Player player) { return true; }
    default void clearContent() { for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY); }
    default int getMaxStackSize() { return 64; }
}
