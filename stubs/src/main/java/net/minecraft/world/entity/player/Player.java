/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: inventory and hands, abilities, the open menu, and the messages shown to it (action bar
 * and chat kept in lists for the caller to read). interactOn and attack are the game's own entry
 * points for using a hand on an entity and hitting it.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private CompoundTag shoulderLeft = new CompoundTag(), shoulderRight = new CompoundTag();
    /** The player's own inventory menu (id 0): the open menu whenever no other is. */
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(null, 0) {
        @Override public boolean stillValid(Player player) { return true; }
        @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    };
    public AbstractContainerMenu containerMenu = inventoryMenu;
    /** The title sent with the open-screen packet of the open menu; the client's screen shows it. */
    public Component containerTitle;
    private int containerCounter;
    /** Action-bar messages, newest last. */
    public final List<Component> actionBar = new ArrayList<>();
    /** Chat and system messages, newest last. */
    public final List<Component> chat = new ArrayList<>();

    protected Player(Level level) { super(EntityType.PLAYER, level); }
    @Override protected AttributeSupplier defaultAttributes() { return createLivingAttributes().add(Attributes.MAX_HEALTH, 20).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_DAMAGE, 1).build(); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    @Override public void tick() { super.tick(); cooldowns.tick(); }
    public abstract boolean isCreative();
    @Override public abstract boolean isSpectator();
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public CompoundTag getShoulderEntityLeft() { return shoulderLeft; }
    public CompoundTag getShoulderEntityRight() { return shoulderRight; }
    public void setShoulderEntityLeft(CompoundTag tag) { shoulderLeft = tag; }
    public void setShoulderEntityRight(CompoundTag tag) { shoulderRight = tag; }
    @Override public boolean isPushable() { return !isSpectator(); }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack); else super.setItemSlot(slot, stack); }

    public void displayClientMessage(Component message, boolean overlay) { (overlay ? actionBar : chat).add(message); }
    public void sendSystemMessage(Component message) { chat.add(message); }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        containerTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }
    public void closeContainer() { if (containerMenu != inventoryMenu) { containerMenu.removed(this); containerMenu = inventoryMenu; } }

    /** Drops a stack in front of the player; the item entity, or null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack.copy());
        item.setDeltaMovement(getLookAngle().scale(0.3));
        stack.setCount(0);
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    /** Uses a hand on an entity: the entity's own handling first, then the held item's. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        ItemStack stack = getItemInHand(hand), copy = stack.copy();
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < copy.getCount()) stack.setCount(copy.getCount());
            return result;
        }
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            if (abilities.instabuild) stack = copy;
            InteractionResult used = stack.getItem().interactLivingEntity(stack, this, living, hand);
            if (used.consumesAction()) {
                if (stack.isEmpty() && !abilities.instabuild) setItemInHand(hand, ItemStack.EMPTY);
                return used;
            }
        }
        return InteractionResult.PASS;
    }
    /** Hits an entity with the player's attack damage. */
    public void attack(Entity target) {
        swing(InteractionHand.MAIN_HAND);
        target.hurt(level().damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
    @Override public void die(net.minecraft.world.damagesource.DamageSource source) { setHealth(0f); }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0; }
}
