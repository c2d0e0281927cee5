/*
 * Builds a 9x3 chest screen whose slots act as display-only buttons. refresh fills a private
 * 27-slot container with renamed item icons, and clicked maps the clicked slot to a command on the
 * pet's life state. With a null pet, the same screen becomes a twelve-page guide whose clicks send
 * page text as chat. Labels are rebuilt every tenth pet tick while open and after each handled
 * click, so the values shown follow the pet. A nested one-row menu exposes the pet's pocket
 * container for food.
 */
package com.calsaro.companion;

import com.calsaro.CalsaRoContent;
import com.calsaro.entity.RodentEntity;
import com.calsaro.ui.JournalDefinition;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CompanionMenu extends ChestMenu {
    /**
     * Null means guide mode; refresh, stillValid, broadcastChanges and clicked all branch on it.
     */
    private final RodentEntity pet;
    /**
     * The same container the ChestMenu superclass shows, so stacks set here appear directly as the
     * screen's slots.
     */
    private final SimpleContainer panel;
    private final Player owner;

    /**
     * Does nothing unless the player owns the pet; the title is filled with the pet's species and
     * display name.
     */
    public static void open(Player player, RodentEntity pet) {
        if (!pet.life().owns(player)) return;
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new CompanionMenu(id, inv, pet),
                Component.translatable("rm.journal.profile_marker", pet.species(), pet.getDisplayName())));
    }

    public static void openGuide(Player player) {
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new CompanionMenu(id, inv, null),
                Component.translatable("item.calsaro.companion_book")));
    }

    /**
     * Refused while the pet's life reports busy, and PocketMenu.stillValid ends the session if it
     * becomes busy later.
     */
    public static void openPockets(Player player, RodentEntity pet) {
        if (!pet.life().owns(player) || pet.life().busy()) return;
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new PocketMenu(id, inv, pet),
                Component.translatable("calsaro.companion.pocket_title")));
    }

    private CompanionMenu(int id, Inventory inv, RodentEntity pet) {
        this(id, inv, pet, new SimpleContainer(27));
    }

    /**
     * The panel is built before the superclass receives it, so panel and the chest's container are
     * one object; refresh runs last, once pet is set.
     */
    private CompanionMenu(int id, Inventory inv, RodentEntity pet, SimpleContainer used) {
        super(MenuType.GENERIC_9x3, id, inv, used, 3);
        this.pet = pet;
        this.panel = used;
        this.owner = inv.player;
        refresh();
    }

    /**
     * Each button is a plain item stack renamed with a translated label, and args fill that
     * label's placeholders.
     */
    private void button(int slot, Item item, String key, Object... args) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("calsaro.companion." + key, args));
        panel.setItem(slot, stack);
    }

    private void refresh() {
        // Clearing first leaves every slot not set below empty: 17 and 25 with a pet, and 12 to 26
        // in guide mode.
        panel.clearContent();
        if (pet == null) {
            // pages and icons are paired by index and must stay the same length; clicked repeats
            // this page list and maps slot i to pages[i].
            String[] pages = {"guide_tame","guide_pet","guide_home","guide_carry","guide_call","guide_care",
                    "guide_tricks","guide_pouch","guide_work","guide_glide","guide_collect","guide_rules"};
            Item[] icons = {
                    Items.WHEAT_SEEDS, Items.POPPY,
                    Items.RED_BED, Items.CHEST,
                    Items.FEATHER, Items.WATER_BUCKET,
                    Items.COOKIE, Items.WHEAT,
                    Items.SWEET_BERRIES, Items.ELYTRA,
                    Items.MAP, Items.COMPARATOR};
            for (int i = 0; i < pages.length; i++) button(i, icons[i], pages[i]);
            return;
        }
        var life = pet.life();
        // Top row: status badges.
        button(0, Items.NAME_TAG, "status", life.trust,
                Component.translatable("calsaro.trait." + life.trait()));
        button(1, Items.WATER_BUCKET, "water", life.water);
        button(2, Items.RED_BED, "rest", life.rest);
        button(3, Items.SLIME_BALL, "fun", life.fun);
        button(4, Items.FEATHER, "clean", life.clean);
        // Integer.bitCount counts set bits in the discovered mask, e.g. a mask of 0b1011 gives 3.
        button(5, Items.EXPERIENCE_BOTTLE, "collection",
                Integer.bitCount(life.discovered), 6, life.completedTasks, life.trained);
        button(6, Items.CARROT, "food", life.food);
        // Health as a rounded percent of maximum, e.g. 7 of 10 health gives 70.
        button(7, Items.APPLE, "health", Math.round(100f * pet.getHealth() / pet.getMaxHealth()));
        // Three flags passed as 0 or 1: home set, cargo held, and hamster.
        button(8, Items.PAPER, "ui_state",
                life.home == null ? 0 : 1, life.cargo.isEmpty() ? 0 : 1, pet.isHamster() ? 1 : 0);

        // Second row: commands.
        button(9, Items.POPPY, "pet");
        button(10, Items.LEAD, "follow");
        button(11, Items.OAK_DOOR, "home");
        button(12, Items.RED_BED, "assign_home");
        button(13, Items.STONE, "stay");
        button(14, Items.CHEST, "carry");
        button(15, Items.WHEAT_SEEDS, "pouch", life.portions());
        button(16, Items.STICK, "work");

        // Third row: tricks and care.
        button(18, Items.COOKIE, "wave");
        button(19, Items.FEATHER, "twirl");
        button(20, Items.SLIME_BALL, "popcorn");
        button(21, Items.APPLE, "treat");
        button(22, Items.BRUSH, "brush");
        button(23, Items.BUNDLE, "cargo", life.cargo.isEmpty()
                ? Component.translatable("calsaro.companion.empty") : life.cargo.getHoverName());
        button(24, Items.RAIL, "circuit");
        button(26, Items.BOOK, "guide");
    }

    /**
     * Guide mode never closes; a pet screen stays open only while the pet lives, is owned by the
     * player, is under 5 blocks away (squared distance below 25) and shares the player's level.
     */
    @Override public boolean stillValid(Player player) { return pet == null || (pet.isAlive() && pet.life().owns(player)
            && pet.distanceToSqr(player) < 25 && pet.level() == player.level()); }
    @Override public void broadcastChanges() {
        // Refreshes only on pet ticks that are a multiple of 10; guide mode never refreshes here.
        if (pet != null && pet.tickCount % 10 == 0) refresh();
        super.broadcastChanges();
    }
    /**
     * Shift-clicks and double-click collection move nothing, so buttons cannot leave the panel.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }

    @Override public void clicked(int slot, int button, ClickType type, Player player) {
        // The superclass is never called, so no click moves an item; only a plain left click on
        // one of the 27 panel slots is handled, and clicks in the player's own inventory are
        // dropped.
        if (!stillValid(player) || type != ClickType.PICKUP || button != 0 || slot < 0 || slot >= 27) return;
        if (pet == null) {
            String[] pages = {"guide_tame","guide_pet","guide_home","guide_carry","guide_call","guide_care",
                    "guide_tricks","guide_pouch","guide_work","guide_glide","guide_collect","guide_rules"};
            // Slots 0 to 11 send that page's body text as chat; other slots do nothing.
            if (slot < pages.length) player.sendSystemMessage(Component.translatable("calsaro.companion." + pages[slot] + ".body"));
            return;
        }
        var life = pet.life();
        // Slots 26 and 21 are handled before the action table, so they work whatever
        // JournalDefinition lists for them.
        if (slot == 26) { openGuide(player); return; }
        if (slot == 21) { life.treat(player); refresh(); broadcastChanges(); return; }
        // The first action whose slot matches decides what happens; a slot with no action is
        // ignored.
        Optional<JournalDefinition.Action> action = JournalDefinition.ACTIONS.stream().filter(a -> a.slot() == slot).findFirst();
        if (action.isEmpty()) return;
        String gate = action.get().requires();
        // A failed requirement only redraws the panel and leaves the pet unchanged.
        if (gate.equals("hamster") && !pet.isHamster()
                || gate.equals("cargo") && life.cargo.isEmpty()
                || gate.equals("home") && life.home == null) {
            refresh();
            broadcastChanges();
            return;
        }
        switch (action.get().id()) {
            case "pet" -> life.pet(player);
            case "follow" -> CompanionControls.order(player, pet, 0);
            case "live_home" -> CompanionControls.order(player, pet, 1);
            case "assign" -> { if (life.nearestHome()) life.say(player, "home_assigned"); else life.say(player, "need_bed"); }
            case "stay" -> CompanionControls.order(player, pet, 4);
            case "carry" -> { if (pet.getVehicle() == player) life.putDown(player); else life.carry(player); }
            // Returns without redrawing, because openPockets replaces this screen with the pocket
            // menu.
            case "pouch" -> { openPockets(player, pet); return; }
            case "work" -> CompanionControls.order(player, pet, 2);
            case "wave" -> life.trick(player, 0);
            case "twirl" -> life.trick(player, 1);
            case "hop" -> life.trick(player, 2);
            // A negative index from CompanionLife.find means no hat brush was found, so the pet
            // says need_brush instead.
            case "brush" -> { if (CompanionLife.find(player, CalsaRoContent.ITEMS.get("hat_brush")) >= 0) life.brush(player); else life.say(player, "need_brush"); }
            case "cargo" -> { ItemStack take = life.cargo.copy(); player.getInventory().add(take); life.cargo = take; }
            case "route" -> life.say(player, life.planCircuit() ? "circuit_started" : "need_circuit");
        }
        // Each action that reaches the end redraws and syncs at once, so labels show the new state
        // without waiting for the ten-tick refresh.
        refresh();
        broadcastChanges();
    }

    /**
     * A one-row view over the pet's own pockets container, so changes land directly in its life
     * state; the nine chest slots are swapped for restricted ones.
     */
    private static final class PocketMenu extends ChestMenu {
        private final RodentEntity pet;
        PocketMenu(int id, Inventory inv, RodentEntity pet) {
            super(MenuType.GENERIC_9x1, id, inv, pet.life().pockets, 1);
            this.pet = pet;
            // Only the first six pockets hold food; the last three are locked.
            for (int i = 0; i < 9; i++) {
                final int cell = i;
                Slot old = slots.get(i);
                // Each replacement keeps the old slot's screen position; only cells 0 to 5 accept
                // pocket food or give items back, and each cell holds at most 8.
                Slot next = new Slot(pet.life().pockets, i, old.x, old.y) {
                    @Override public boolean mayPlace(ItemStack stack) { return cell < 6 && CompanionLife.pocketFood(stack); }
                    @Override public boolean mayPickup(Player player) { return cell < 6 && PocketMenu.this.stillValid(player); }
                    @Override public int getMaxStackSize() { return 8; }
                };
                // Slot.index is normally assigned when a menu adds a slot, so it is set by hand
                // because the list entry is replaced directly.
                next.index = i;
                slots.set(i, next);
            }
        }
        @Override public boolean stillValid(Player player) { return pet.isAlive() && pet.life().owns(player)
                && pet.distanceToSqr(player) < 64 && !pet.life().busy(); }
        @Override public ItemStack quickMoveStack(Player player, int index) {
            if (!stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
            Slot source = slots.get(index);
            if (!source.hasItem()) return ItemStack.EMPTY;
            ItemStack stack = source.getItem(); ItemStack copy = stack.copy();
            // Cells 0 to 5 empty into the player inventory slots, filled from the end; player
            // slots from 9 on move only pocket food, and only into cells 0 to 5; locked cells 6 to
            // 8 and other items move nothing.
            if (index < 6) {
                if (!moveItemStackTo(stack, 9, slots.size(), true)) return ItemStack.EMPTY;
            } else if (index >= 9 && CompanionLife.pocketFood(stack)) {
                if (!moveItemStackTo(stack, 0, 6, false)) return ItemStack.EMPTY;
            } else return ItemStack.EMPTY;
            // An emptied source is cleared explicitly; otherwise setChanged records the reduced
            // count.
            if (stack.isEmpty()) source.set(ItemStack.EMPTY); else source.setChanged();
            return copy;
        }
        @Override public void clicked(int slot, int button, ClickType type, Player player) {
            // Every click rechecks ownership, distance and busy state before the normal chest
            // behaviour runs.
            if (stillValid(player)) super.clicked(slot, button, type, player);
        }
    }
}
