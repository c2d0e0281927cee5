/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container; private final int rows;
    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) {
        // Unlike Minecraft, this stub neither checks the container's size against the rows nor
        // calls the container's startOpen for the player.
        super(type, id); this.container = container; this.rows = rows;
        for (int row = 0; row < rows; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        addPlayerInventory(inventory, 31 + rows * 18);
    }
    public Container getContainer() { return container; }
    public int getRowCount() { return rows; }
    @Override public boolean stillValid(Player player) { return container.stillValid(player); }
    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), copy = stack.copy();
        if (index < rows * 9 ? !moveItemStackTo(stack, rows * 9, slots.size(), true) : !moveItemStackTo(stack, 0, rows * 9, false)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }
}
