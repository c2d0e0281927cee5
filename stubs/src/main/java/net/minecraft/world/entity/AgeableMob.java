/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A mob with an age: negative while a baby, counting up to zero; positive after breeding, counting down. */
public abstract class AgeableMob extends PathfinderMob {
    private static final EntityDataAccessor<Boolean> DATA_BABY_ID = SynchedEntityData.defineId(AgeableMob.class, EntityDataSerializers.BOOLEAN);
    protected int age;
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(DATA_BABY_ID, false); }
    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);
    public int getAge() { return level().isClientSide ? (entityData.get(DATA_BABY_ID) ? -1 : 1) : age; }
    public void setAge(int value) {
        int old = age; age = value;
        if (old < 0 != value < 0) { entityData.set(DATA_BABY_ID, value < 0); refreshDimensions(); }
    }
    public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }
    @Override public boolean isBaby() { return entityData.get(DATA_BABY_ID); }
    /**
     * Only moves a negative age toward zero; the game's ageUp also cuts a positive breeding age to
     * zero and applies a forced age, which is neither kept nor saved here.
     */
    public void ageUp(int seconds) { int a = getAge(); if (a < 0) setAge(Math.min(0, a + seconds * 20)); }
    @Override public void aiStep() {
        super.aiStep();
        if (!level().isClientSide && isAlive()) { if (age < 0) setAge(age + 1); else if (age > 0) setAge(age - 1); }
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Age", getAge()); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); setAge(tag.getInt("Age")); }
}
