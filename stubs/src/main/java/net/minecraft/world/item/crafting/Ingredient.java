/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<ItemStack> stacks;
    private Ingredient(List<ItemStack> stacks) { this.stacks = stacks; }
    public static Ingredient of(ItemStack... stacks) { return new Ingredient(List.of(stacks)); }
    public static Ingredient of(net.minecraft.world.level.ItemLike... items) { return new Ingredient(java.util.Arrays.stream(items).map(ItemStack::new).toList()); }
    public ItemStack[] getItems() { return stacks.toArray(ItemStack[]::new); }
    /**
     * An empty ingredient matches nothing here, while Minecraft's matches the empty stack.
     */
    @Override public boolean test(ItemStack s) { return s != null && !s.isEmpty() && stacks.stream().anyMatch(i -> i.is(s.getItem())); }
}
