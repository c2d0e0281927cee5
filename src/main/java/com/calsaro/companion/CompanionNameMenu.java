/*
 * Shows an anvil screen for renaming a pet with a name tag held in a given hand, keeping the typed
 * text in pending and applying it only through button 0. The constructor snapshots the held item,
 * selected hotbar slot, the pet's current name and owner, and a deadline; stillValid compares live
 * state against those snapshots, so any change ends the session. validate cleans the text before
 * it is applied, and committed blocks a second commit.
 */
package com.calsaro.companion;

import com.calsaro.entity.RodentEntity;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CompanionNameMenu extends AnvilMenu {
    public static final String TITLE = "calsaro.naming.marker";
    private final RodentEntity pet;
    private final InteractionHand hand;
    private final ItemStack originalItem;
    private final Component originalName;
    private final UUID owner;
    private final int slot;
    private final long expires;
    /**
     * Starts as the pet's current name, so committing without typing keeps that name and spends no
     * tag.
     */
    private String pending = "";
    private boolean committed;

    public CompanionNameMenu(int containerId, Inventory inventory, RodentEntity pet, InteractionHand hand) {
        super(containerId, inventory);
        this.pet = pet;
        this.hand = hand;
        this.slot = inventory.selected;
        this.originalItem = inventory.player.getItemInHand(hand).copy();
        this.originalName = pet.getCustomName();
        this.owner = pet.getOwnerUUID();
        // Deadline 1200 game ticks after opening, a minute at the normal 20 ticks per second.
        this.expires = pet.level().getGameTime() + 1_200L;
        pending = originalName == null ? "" : originalName.getString();
    }

    public static void open(Player player, RodentEntity pet, InteractionHand hand) {
        // Runs only on the server; untamed pets may be named by anyone, tamed ones only by their
        // owner, within 6 blocks (squared distance 36).
        if (!(player instanceof ServerPlayer server) || !pet.isAlive()
                || (pet.isTame() && !pet.isOwnedBy(player)) || player.distanceToSqr(pet) > 36D) return;
        server.openMenu(new SimpleMenuProvider((id, inv, p) -> new CompanionNameMenu(id, inv, pet, hand),
                Component.translatable(TITLE, pet.hasCustomName() ? pet.getCustomName().getString() : "")));
    }

    public static String validate(String value) {
        // Trims the ends and collapses each whitespace run to one space, e.g. "  Nib   Jr. "
        // becomes "Nib Jr."; null comes back for an empty result, more than 20 code points, or any
        // character outside letters, digits, spaces, dots, underscores, apostrophes, right single
        // quotes and hyphens.
        String text = value.strip().replaceAll("\\s+", " ");
        if (text.isEmpty() || text.codePointCount(0, text.length()) > 20
                || !text.matches("[\\p{L}\\p{N} ._'\u2019\\-]+")) return null;
        return text;
    }

    /**
     * Only stores the text; nothing is checked or applied until clickMenuButton.
     */
    @Override public boolean setItemName(String value) {
        pending = value;
        return true;
    }

    @Override public boolean stillValid(Player player) {
        return !committed && pet != null && pet.isAlive() && player.isAlive() && pet.level() == player.level()
                && player.distanceToSqr(pet) <= 36D && pet.level().getGameTime() <= expires
                && (!pet.isTame() || pet.isOwnedBy(player)) && Objects.equals(owner, pet.getOwnerUUID())
                && Objects.equals(originalName, pet.getCustomName())
                && player.getInventory().selected == slot
                && player.getItemInHand(hand).is(Items.NAME_TAG)
                && ItemStack.isSameItemSameComponents(originalItem, player.getItemInHand(hand));
    }

    /**
     * Button 1 closes with no change; any other id but 0, an invalid name or a failed check
     * returns false and leaves the screen open.
     */
    @Override public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer server)) return false;
        if (id == 1) { server.closeContainer(); return true; }
        String value = validate(pending);
        if (id != 0 || value == null || !stillValid(player)) return false;
        // The tag is spent only when the cleaned name differs from the old one, and never in
        // creative mode.
        boolean changed = originalName == null || !originalName.getString().equals(value);
        if (changed) {
            pet.setCustomName(Component.literal(value));
            pet.setCustomNameVisible(true);
            pet.setPersistenceRequired();
            if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
        }
        // Setting committed makes stillValid false, so a repeated click cannot rename again.
        committed = true;
        server.closeContainer();
        return true;
    }

    /**
     * Slot clicks and shift-clicks are ignored, so the anvil slots never take or give items.
     */
    @Override public void clicked(int slot, int button, ClickType type, Player player) { }
    @Override public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
}
