/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu of slots; pickup clicks move stacks between the slot and the carried stack. */
public abstract class AbstractContainerMenu {
    /**
     * Keeps the slot list and one carried stack; clicked moves stacks between them.
     */
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    protected AbstractContainerMenu(MenuType<?> type, int id) { menuType = type; containerId = id; }
    public MenuType<?> getType() { return menuType; }
    protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); return slot; }
    protected void addPlayerInventory(Inventory inv, int top) {
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, top + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col, 8 + col * 18, top + 58));
    }
    public Slot getSlot(int i) { return slots.get(i); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack s) { carried = s; }
    public abstract boolean stillValid(Player player);
    public abstract ItemStack quickMoveStack(Player player, int index);
    public boolean clickMenuButton(Player player, int id) { return false; }
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }
    /**
     * Empty here; in Minecraft it syncs changed slots to listeners.
     */
    public void broadcastChanges() {}
    public void removed(Player player) { if (!carried.isEmpty()) { player.getInventory().add(carried); carried = ItemStack.EMPTY; } }
    /**
     * Only PICKUP and QUICK_MOVE act here; Minecraft also handles swap, clone, throw, pick-all and
     * drag clicks.
     */
    public void clicked(int index, int button, ClickType type, Player player) {
        if (index < 0 || index >= slots.size()) return;
        Slot slot = slots.get(index);
        if (type == ClickType.QUICK_MOVE) { quickMoveStack(player, index); return; }
        if (type != ClickType.PICKUP) return;
        if (carried.isEmpty()) { if (slot.hasItem() && slot.mayPickup(player)) carried = slot.remove(button == 0 ? slot.getItem().getCount() : (slot.getItem().getCount() + 1) / 2); }
        else if (slot.mayPlace(carried)) {
            // A slot holding a different item is left alone here, while Minecraft swaps it with
            // the carried stack.
            ItemStack in = slot.getItem();
            if (in.isEmpty()) { int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried)); slot.set(carried.split(n)); }
            else if (ItemStack.isSameItemSameComponents(in, carried)) { int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(in) - in.getCount()); in.grow(n); carried.shrink(n); slot.setChanged(); }
        }
    }
    protected boolean moveItemStackTo(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
            for (int k = 0; k < to - from && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? to - 1 - k : from + k);
                ItemStack in = slot.getItem();
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(in) - in.getCount());
                    if (n > 0) { in.grow(n); stack.shrink(n); slot.setChanged(); moved = true; }
                } else if (pass == 1 && in.isEmpty() && slot.mayPlace(stack)) { slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack)))); moved = true; }
            }
        return moved;
    }
    protected static Container container(Container c) { return c; }
}
