/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;
    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }
    public int getContainerSize() { return items.size(); }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); setChanged(); }
    public ItemStack removeItem(int slot, int count) { ItemStack out = getItem(slot).split(count); if (!out.isEmpty()) setChanged(); return out; }
    public ItemStack removeItemNoUpdate(int slot) { ItemStack s = getItem(slot); items.set(slot, ItemStack.EMPTY); return s; }
    public ItemStack addItem(ItemStack stack) {
        ItemStack rest = stack.copy();
        // One pass by index: an empty slot before a matching stack takes all the rest, whereas the
        // game tops up matching stacks first.
        for (int i = 0; i < items.size() && !rest.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (s.isEmpty()) { items.set(i, rest.copy()); rest = ItemStack.EMPTY; }
            else if (ItemStack.isSameItemSameComponents(s, rest)) { int move = Math.min(rest.getCount(), s.getMaxStackSize() - s.getCount()); s.grow(move); rest.shrink(move); }
        }
        setChanged();
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }
    public List<ItemStack> getItems() { return items; }
}
