/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An animal that breeds: its food puts it in love for 600 ticks, and two in love make a baby. */
public abstract class Animal extends AgeableMob {
    /**
     * Counts inLove down each aiStep and clears it while the age is nonzero.
     */
    private int inLove;
    private UUID loveCause;
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }
    public abstract boolean isFood(ItemStack stack);
    public boolean canFallInLove() { return inLove <= 0; }
    /**
     * Minecraft's setInLove also broadcasts the heart entity event; this stub only sets the timer
     * and cause.
     */
    public void setInLove(Player player) { inLove = 600; if (player != null) loveCause = player.getUUID(); }
    public void setInLoveTime(int ticks) { inLove = ticks; }
    public int getInLoveTime() { return inLove; }
    public boolean isInLove() { return inLove > 0; }
    public void resetLove() { inLove = 0; }
    public UUID getLoveCause() { return loveCause; }
    public boolean canMate(Animal other) { return other != this && other.getClass() == getClass() && isInLove() && other.isInLove(); }
    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isFood(stack)) {
            if (!level().isClientSide && getAge() == 0 && canFallInLove()) { usePlayerItem(player, stack); setInLove(player); return InteractionResult.SUCCESS; }
            if (isBaby()) { usePlayerItem(player, stack); ageUp((int) (-getAge() / 20 * 0.1f)); return InteractionResult.sidedSuccess(level().isClientSide); }
            if (level().isClientSide) return InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }
    protected void usePlayerItem(Player player, ItemStack stack) { if (!player.getAbilities().instabuild) stack.shrink(1); }
    /** Makes the baby beside this parent; both parents wait 6000 ticks before breeding again. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob baby = getBreedOffspring(level, partner);
        if (baby == null) return;
        baby.setBaby(true);
        baby.moveTo(getX(), getY(), getZ(), 0f, 0f);
        // Unlike Minecraft, breeding here drops no experience orbs and awards no breeding stat.
        setAge(6000); partner.setAge(6000); resetLove(); partner.resetLove();
        level.addFreshEntity(baby);
        level.broadcastEntityEvent(this, (byte) 18);
    }
    @Override public void aiStep() {
        super.aiStep();
        if (getAge() != 0) inLove = 0;
        if (inLove > 0) inLove--;
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("InLove", inLove); if (loveCause != null) tag.putUUID("LoveCause", loveCause); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); inLove = tag.getInt("InLove"); loveCause = tag.hasUUID("LoveCause") ? tag.getUUID("LoveCause") : null; }
}
