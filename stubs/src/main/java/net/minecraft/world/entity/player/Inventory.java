/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** The player's 36 main slots (0-8 the hotbar) and the selected hotbar slot. */
public class Inventory extends SimpleContainer {
    public final Player player;
    public int selected;
    public Inventory(Player player) { super(36); this.player = player; }
    public ItemStack getSelected() { return getItem(selected); }
    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }
    /** Adds the whole stack to matching stacks and free slots; true when all of it fitted (the stack is then emptied). */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ItemStack rest = addItem(stack);
        boolean all = rest.isEmpty();
        stack.setCount(rest.getCount());
        return all;
    }
    public void placeItemBackInInventory(ItemStack stack) { if (!add(stack) && !stack.isEmpty()) player.drop(stack, false); }
    @Override public boolean stillValid(Player p) { return p == player; }
}
