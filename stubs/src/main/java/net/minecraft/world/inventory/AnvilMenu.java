/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Shift-click moves nothing here and returns empty, unlike Minecraft's anvil, which moves the
 * stack.
 */
public class AnvilMenu extends AbstractContainerMenu {
    protected final SimpleContainer inputSlots = new SimpleContainer(2), resultSlots = new SimpleContainer(1);
    private String itemName = "";
    public AnvilMenu(int id, Inventory inventory) {
        super(MenuType.ANVIL, id);
        addSlot(new Slot(inputSlots, 0, 27, 47)); addSlot(new Slot(inputSlots, 1, 76, 47)); addSlot(new Slot(resultSlots, 0, 134, 47));
        addPlayerInventory(inventory, 84);
    }
    public boolean setItemName(String name) { itemName = name; return true; }
    public String getItemName() { return itemName; }
    @Override public boolean stillValid(Player player) { return true; }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
