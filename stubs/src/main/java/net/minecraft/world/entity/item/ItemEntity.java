/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying in the world; it falls and slides to rest. */
public class ItemEntity extends Entity {
    /**
     * Each tick counts down the pickup delay, applies gravity and friction, and removes an emptied
     * stack. Unlike Minecraft, the item never despawns, never merges and is never picked up on
     * touch.
     */
    private ItemStack item; private int pickupDelay;
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { super(EntityType.ITEM, level); item = stack; setPos(x, y, z); }
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    @Override public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        float f = onGround() ? 0.6f * 0.98f : 0.98f;
        setDeltaMovement(getDeltaMovement().multiply(f, 0.98, f));
        if (item.isEmpty()) discard();
    }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) { item = ItemStack.parseOptional(tag.getCompound("Item")); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.put("Item", item.saveOptional(registryAccess())); }
}
