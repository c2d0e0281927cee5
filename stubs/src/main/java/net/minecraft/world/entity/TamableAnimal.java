/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An animal with an owner (by UUID), a tame flag and a sit order. */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private static final EntityDataAccessor<Boolean> DATA_TAME = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SITTING = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNERUUID_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.OPTIONAL_UUID);
    private boolean orderedToSit;
    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder); builder.define(DATA_TAME, false); builder.define(DATA_SITTING, false); builder.define(DATA_OWNERUUID_ID, Optional.empty());
    }
    public boolean isTame() { return entityData.get(DATA_TAME); }
    /**
     * applySideEffects is ignored in this stub; Minecraft applies the taming side effects when it
     * is true.
     */
    public void setTame(boolean tame, boolean applySideEffects) { entityData.set(DATA_TAME, tame); }
    /**
     * Unlike Minecraft, taming here fires no tame-animal advancement trigger for a server player.
     */
    public void tame(Player player) { setTame(true, true); setOwnerUUID(player.getUUID()); }
    @Override public UUID getOwnerUUID() { return entityData.get(DATA_OWNERUUID_ID).orElse(null); }
    public void setOwnerUUID(UUID id) { entityData.set(DATA_OWNERUUID_ID, Optional.ofNullable(id)); }
    @Override public LivingEntity getOwner() { UUID id = getOwnerUUID(); return id == null ? null : level().getPlayerByUUID(id); }
    public boolean isOwnedBy(LivingEntity entity) { return entity != null && entity == getOwner(); }
    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean value) { orderedToSit = value; }
    public boolean isInSittingPose() { return entityData.get(DATA_SITTING); }
    public void setInSittingPose(boolean value) { entityData.set(DATA_SITTING, value); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (getOwnerUUID() != null) tag.putUUID("Owner", getOwnerUUID());
        tag.putBoolean("Sitting", orderedToSit);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) { setOwnerUUID(tag.getUUID("Owner")); setTame(true, false); }
        orderedToSit = tag.getBoolean("Sitting"); setInSittingPose(orderedToSit);
    }
}
