/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative tab: a title, an icon and the entries its generator fills in. */
public class CreativeModeTab {
    private final Component title; private final Supplier<ItemStack> icon; private final DisplayItemsGenerator generator;
    protected CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) { this.title = title; this.icon = icon; this.generator = generator; }
    public static Builder builder() { return new Builder(); }
    public Component getDisplayName() { return title; }
    public ItemStack getIconItem() { return icon.get(); }
    /**
     * Each call here runs the generator afresh and keeps every entry whatever its visibility,
     * while Minecraft returns the list its buildContents filled, which leaves out SEARCH_TAB_ONLY
     * entries.
     */
    public List<ItemStack> getDisplayItems() {
        List<ItemStack> out = new ArrayList<>();
        generator.accept(new ItemDisplayParameters(), new Output() { public void accept(ItemStack stack, TabVisibility v) { out.add(stack); } });
        return out;
    }
    public record ItemDisplayParameters() {}
    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }
    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters parameters, Output output); }
    public static class Builder {
        private Component title = Component.empty(); private Supplier<ItemStack> icon = () -> ItemStack.EMPTY; private DisplayItemsGenerator generator = (p, o) -> {};
        public Builder title(Component c) { title = c; return this; }
        public Builder icon(Supplier<ItemStack> s) { icon = s; return this; }
        public Builder displayItems(DisplayItemsGenerator g) { generator = g; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(title, icon, generator); }
    }
}
