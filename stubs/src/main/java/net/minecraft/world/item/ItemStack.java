/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { count = n; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1; }
    public boolean is(Item other) { return getItem() == other; }
    public ItemStack copy() { if (isEmpty()) return EMPTY; ItemStack c = new ItemStack(item, count); c.components.putAll(components); return c; }
    public ItemStack copyWithCount(int n) { if (isEmpty()) return EMPTY; ItemStack c = copy(); c.count = n; return c; }
    public ItemStack split(int n) { int taken = Math.min(n, getCount()); ItemStack out = copyWithCount(taken); shrink(taken); return out; }
    @SuppressWarnings("unchecked") public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
    public <T> T set(DataComponentType<T> type, T value) { @SuppressWarnings("unchecked") T old = (T) (value == null ? components.remove(type) : components.put(type, value)); return old; }
    public <T> T remove(DataComponentType<T> type) { return set(type, null); }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    public Component getHoverName() { Component name = get(DataComponents.CUSTOM_NAME); return name != null ? name : getItem().getName(this); }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components)); }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }
    /** Item id, count and custom name as a tag; the empty stack saves as an empty tag. */
    public CompoundTag saveOptional(RegistryAccess registries) { return isEmpty() ? new CompoundTag() : save(registries); }
    public CompoundTag save(RegistryAccess registries) { return save(); }
    /**
     * This stub saves only the id, the count and the custom name as plain text, while Minecraft's
     * codec writes every component, the name with its styling, under a components entry; an empty
     * stack is written here as air with count 0, where Minecraft's save refuses it.
     */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString()); t.putInt("count", getCount());
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) t.putString("name", name.getString());
        return t;
    }
    public static ItemStack parseOptional(RegistryAccess registries, CompoundTag t) { return parseOptional(t); }
    public static ItemStack parseOptional(CompoundTag t) {
        if (t.getString("id").isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.getString("id"))), t.getInt("count"));
        if (t.contains("name")) s.set(DataComponents.CUSTOM_NAME, Component.literal(t.getString("name")));
        return s.isEmpty() ? EMPTY : s;
    }
    @Override public String toString() { return getCount() + " " + getItem(); }
    /**
     * Hashes item and components here, while Minecraft's ItemStack keeps Object's identity hash
     * and offers this as a static helper.
     */
    @Override public int hashCode() { return Objects.hash(item, components); }
}
