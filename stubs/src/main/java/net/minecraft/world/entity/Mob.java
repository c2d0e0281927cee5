/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

/** A mob: goal selectors that really run, a navigation, move, look and jump controls, drop chances. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector(), targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private LivingEntity target;
    private boolean canPickUpLoot, persistenceRequired;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        moveControl = new MoveControl(this); lookControl = new LookControl(this); jumpControl = new JumpControl(this);
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide) registerGoals();
    }
    /**
     * Adds attack damage as well, which Minecraft's createMobAttributes leaves to subclasses such
     * as monsters.
     */
    public static AttributeSupplier.Builder createMobAttributes() { return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16).add(Attributes.ATTACK_DAMAGE); }
    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity value) { target = value; }
    public boolean canPickUpLoot() { return canPickUpLoot; }
    public void setCanPickUpLoot(boolean value) { canPickUpLoot = value; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public float getPathfindingMalus(PathType type) { return pathfindingMalus.getOrDefault(type, type.getMalus()); }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }
    public int getMaxHeadYRot() { return 75; }
    public int getHeadRotSpeed() { return 10; }
    public int getMaxHeadXRot() { return 40; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    private boolean noAi;
    public void setNoAi(boolean value) { noAi = value; }
    @Override public boolean isNoAi() { return noAi; }
    /** Drops every goal, as Minecraft does for a mob that should stand still for a test. */
    public void removeFreeWill() { goalSelector.removeAllGoals(g -> true); targetSelector.removeAllGoals(g -> true); navigation.stop(); }
    /**
     * Always false in this stub, unlike Minecraft, where a mob with a leash holder is leashed.
     */
    public boolean isLeashed() { return false; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean removeWhenFarAway(double distance) { return true; }
    @Override public void setSpeed(float value) { super.setSpeed(value); setZza(value); }

    /**
     * Returns the group untouched; Minecraft's version also rolls left-handedness and a random
     * follow-range modifier.
     */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData group) { return group; }
    /**
     * Goes straight to mobInteract, skipping the leash handling that Minecraft does first.
     */
    @Override public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /**
     * Target goals, goals, navigation, then the move, look and jump controls, as Minecraft orders them.
     * Goal selection runs every other tick; in between only goals that require it are ticked.
     */
    @Override protected void serverAiStep() {
        if ((tickCount + getId()) % 2 != 0 && tickCount > 1) { targetSelector.tickRunningGoals(false); goalSelector.tickRunningGoals(false); }
        else { targetSelector.tick(); goalSelector.tick(); }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }
    protected void customServerAiStep() {}
    /** Equipment whose drop chance exceeds one always drops. */
    @Override protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        dropChances.forEach((slot, chance) -> {
            ItemStack stack = getItemBySlot(slot);
            // recentlyHit is ignored here; Minecraft drops an item whose chance is at most one
            // only after a recent player hit.
            if (!stack.isEmpty() && (chance > 1f || random.nextFloat() < chance)) { spawnAtLocation(stack); setItemSlot(slot, ItemStack.EMPTY); }
        });
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The no-AI flag is not saved, unlike Minecraft, which writes NoAI here.
        tag.putBoolean("CanPickUpLoot", canPickUpLoot); tag.putBoolean("PersistenceRequired", persistenceRequired);
        CompoundTag chances = new CompoundTag(); dropChances.forEach((slot, c) -> chances.putFloat(slot.name(), c)); tag.put("DropChances", chances);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        canPickUpLoot = tag.getBoolean("CanPickUpLoot"); persistenceRequired = tag.getBoolean("PersistenceRequired");
        CompoundTag chances = tag.getCompound("DropChances");
        for (String slot : chances.getAllKeys()) dropChances.put(EquipmentSlot.valueOf(slot), chances.getFloat(slot));
    }
}
