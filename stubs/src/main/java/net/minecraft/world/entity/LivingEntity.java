/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A living entity: health from its type's default attributes, equipment, effects, and the walking
 * physics (input turned by the yaw, gravity, ground friction, jumping, climbing, swimming).
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float speed;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    protected boolean jumping;
    private int noJumpDelay;
    public int hurtTime, deathTime;
    public boolean swinging;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Minecraft throws when the type has no registered attributes, while this stub falls back
        // to createLivingAttributes.
        AttributeSupplier defaults = DefaultAttributes.hasSupplier(type) ? DefaultAttributes.getSupplier(type) : defaultAttributes();
        defaults.values().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        health = getMaxHealth();
    }
    /** The attributes used when the type has none registered (players and vanilla types). */
    protected AttributeSupplier defaultAttributes() { return createLivingAttributes().build(); }
    public static AttributeSupplier.Builder createLivingAttributes() {
        // Minecraft's living attributes also include armour, armour toughness and absorption,
        // among others, but only these three exist here.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED);
    }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public AttributeInstance getAttribute(Attribute a) { return attributes.get(a); }
    public double getAttributeValue(Attribute a) {
        AttributeInstance i = attributes.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a.id());
        return i.getValue();
    }
    public float getHealth() { return health; }
    public void setHealth(float value) { health = Mth.clamp(value, 0f, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    /** True when no solid block stands on the line between the two eye positions. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        // This samples about four points per block and tests isSolid, while Minecraft casts a ray
        // against block collision shapes and gives false beyond 128 blocks.
        Vec3 from = getEyePosition(), to = other.getEyePosition(); int n = (int) Math.ceil(from.distanceTo(to) * 4);
        for (int i = 1; i < n; i++) if (level().getBlockState(BlockPos.containing(from.lerp(to, i / (double) n))).isSolid()) return false;
        return true;
    }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public boolean isBaby() { return false; }
    public float getScale() { return 1f; }
    public float getSpeed() { return speed; }
    public void setSpeed(float value) { speed = value; }
    public void setZza(float v) { zza = v; }
    public void setXxa(float v) { xxa = v; }
    public void setYya(float v) { yya = v; }
    public void setJumping(boolean value) { jumping = value; }
    /**
     * This is always false here, while Minecraft checks the block at the entity's feet for ladders
     * and other climbable blocks.
     */
    public boolean onClimbable() { return false; }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float v) { yHeadRot = v; }
    @Override public void setYBodyRot(float v) { yBodyRot = v; }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public void swing(InteractionHand hand) { swinging = true; }

    @Override public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose).scale(getScale()); }
    public EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions().scale(isBaby() ? 0.5f : 1f); }
    @Override public void onAddedToWorld() { refreshDimensions(); }

    // Equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    // Effects
    public boolean addEffect(MobEffectInstance effect) { effects.put(effect.getEffect(), effect); return true; }
    public boolean hasEffect(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }
    public boolean removeEffect(MobEffect effect) { return effects.remove(effect) != null; }
    private void tickEffects() {
        for (MobEffectInstance e : List.copyOf(effects.values())) {
            if (e.getEffect() == MobEffects.REGENERATION && e.getDuration() % Math.max(1, 50 >> e.getAmplifier()) == 0) heal(1f);
            if (!e.tick()) effects.remove(e.getEffect());
        }
    }

    // Damage
    @Override public boolean hurt(DamageSource source, float amount) {
        // A hit within ten ticks of the last one is refused outright here, while Minecraft still
        // applies the part of the damage above the previous hit, and also applies armour.
        if (isInvulnerable() || isRemoved() || level().isClientSide || isDeadOrDying() || invulnerableTime > 10) return false;
        invulnerableTime = 20;
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        hurtTime = 10;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }
    /** Fall damage is the distance beyond three blocks, rounded up. */
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        int damage = Mth.ceil((distance - 3f) * multiplier);
        if (damage <= 0) return false;
        hurt(source != null ? source : level().damageSources().fall(), damage);
        return true;
    }
    /**
     * This removes the entity at once and drops only custom loot, while Minecraft also drops
     * loot-table items and experience and keeps the body for a death animation before removing it.
     */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        if (level() instanceof ServerLevel server) dropCustomDeathLoot(server, source, source.getEntity() instanceof net.minecraft.world.entity.player.Player);
        remove(RemovalReason.KILLED);
    }
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    // Ticking and movement
    @Override public void tick() {
        super.tick();
        if (!level().isClientSide) tickEffects();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        aiStep();
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        if (zza != 0 || xxa != 0) yBodyRot = getYRot();
    }
    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (invulnerableTime > 0) invulnerableTime--;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(Math.abs(v.x) < 0.003 ? 0 : v.x, Math.abs(v.y) < 0.003 ? 0 : v.y, Math.abs(v.z) < 0.003 ? 0 : v.z);
        if (!level().isClientSide && !isNoAi()) serverAiStep();
        if (jumping) {
            if (isInWater()) setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
            else if (onGround() && noJumpDelay == 0) { jumpFromGround(); noJumpDelay = 10; }
        } else noJumpDelay = 0;
        travel(new Vec3(xxa, yya, zza));
    }
    protected void serverAiStep() {}
    public boolean isNoAi() { return false; }
    protected float getJumpPower() { return 0.42f; }
    public void jumpFromGround() { Vec3 v = getDeltaMovement(); setDeltaMovement(v.x, getJumpPower(), v.z); hasImpulse = true; }
    public void travel(Vec3 input) {
        boolean slowFalling = getDeltaMovement().y <= 0 && hasEffect(MobEffects.SLOW_FALLING);
        double gravity = isNoGravity() ? 0 : slowFalling ? 0.01 : 0.08;
        if (slowFalling) fallDistance = 0;
        if (isInWater()) {
            moveRelative(0.02f, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 v = getDeltaMovement().scale(0.8);
            setDeltaMovement(v.x, v.y - gravity / 16, v.z);
            fallDistance = 0;
            return;
        }
        // Ground friction is fixed at that of an ordinary block, while Minecraft uses the friction
        // of the block underfoot, so ice or slime behave differently there.
        float friction = onGround() ? 0.6f * 0.91f : 0.91f;
        moveRelative(onGround() ? getSpeed() * (0.21600002f / (friction * friction * friction)) : 0.02f, input);
        if (onClimbable()) { Vec3 v = getDeltaMovement(); setDeltaMovement(Mth.clamp(v.x, -0.15, 0.15), Math.max(v.y, -0.15), Mth.clamp(v.z, -0.15, 0.15)); fallDistance = 0; }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        if (horizontalCollision && onClimbable()) v = new Vec3(v.x, 0.2, v.z);
        setDeltaMovement(v.x * friction, (v.y - gravity) * 0.98, v.z * friction);
    }
    /** Adds the input, turned by the yaw and scaled by the speed, to the motion. */
    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 in = (len > 1 ? input.normalize() : input).scale(amount);
        double s = Math.sin(Math.toRadians(getYRot())), c = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(getDeltaMovement().add(in.x * c - in.z * s, in.y, in.z * c + in.x * s));
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        CompoundTag items = new CompoundTag();
        equipment.forEach((slot, stack) -> { if (!stack.isEmpty()) items.put(slot.name(), stack.save()); });
        tag.put("Equipment", items);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        CompoundTag items = tag.getCompound("Equipment");
        for (String slot : items.getAllKeys()) equipment.put(EquipmentSlot.valueOf(slot), ItemStack.parseOptional(items.getCompound(slot)));
    }
}
