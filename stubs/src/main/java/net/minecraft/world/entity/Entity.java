/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * An entity with position, motion, rotation, box, passengers, synched data and tags. move() clips the
 * motion against the block collision boxes of the level, one axis at a time, and steps up low edges.
 */
public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    @FunctionalInterface public interface MoveFunction { void accept(Entity entity, double x, double y, double z); }
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }

    private final EntityType<?> type;
    private Level level;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private final int id = IDS.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo;
    /** Horizontal distance walked, for the walk animation; walkDistO is last tick's. */
    public float walkDist, walkDistO;
    public int tickCount;
    public float fallDistance;
    public boolean horizontalCollision, verticalCollision, hasImpulse, noPhysics;
    private boolean onGround, noGravity, shiftKeyDown, silent, invulnerable;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Component customName; private boolean customNameVisible;
    private final Set<String> tags = new LinkedHashSet<>();
    private float maxUpStep = 0.6f;

    public Entity(EntityType<?> type, Level level) {
        this.type = type; this.level = level;
        dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
        setPos(0, 0, 0);
    }
    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.INSTANCE; }
    public RandomSource getRandom() { return random; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID id) { uuid = id; }
    public String getStringUUID() { return uuid.toString(); }

    // Position and box
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public float getEyeHeight() { return getBbHeight() * 0.85f; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { bb = box; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    /**
     * Always measures the standing pose, where the game refreshes from the entity's current pose.
     */
    public void refreshDimensions() { dimensions = getDimensions(Pose.STANDING); bb = dimensions.makeBoundingBox(position); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); bb = dimensions.makeBoundingBox(position); }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public void moveTo(double x, double y, double z, float yaw, float pitch) { setPos(x, y, z); xo = x; yo = y; zo = z; setYRot(yaw); setXRot(pitch); yRotO = yaw; xRotO = pitch; }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 p) { moveTo(p.x, p.y, p.z); }
    public void absMoveTo(double x, double y, double z, float yaw, float pitch) { moveTo(x, y, z, yaw, pitch); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public boolean closerThan(Entity e, double d) { return distanceToSqr(e) < d * d; }

    // Motion
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 v) { setDeltaMovement(deltaMovement.add(v)); }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); hasImpulse = true; }
    /**
     * Unlike the game, pushes even an entity that carries passengers, has noPhysics set or shares
     * a vehicle with the other.
     */
    public void push(Entity other) {
        double dx = getX() - other.getX(), dz = getZ() - other.getZ(), d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d); dx = dx / d * Math.min(1, 1 / d) * 0.05; dz = dz / d * Math.min(1, 1 / d) * 0.05;
        if (isPushable()) push(dx, 0, dz);
        if (other.isPushable()) other.push(-dx, 0, -dz);
    }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean value) { onGround = value; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean value) { noGravity = value; }
    public float maxUpStep() { return maxUpStep; }
    public void setMaxUpStep(float value) { maxUpStep = value; }
    /**
     * Samples only the fluid at the feet block and 0.4 above, while the game sets water contact
     * each tick from the whole box.
     */
    public boolean isInWater() { return level.getFluidState(blockPosition()).fluid().equals("water") || level.getFluidState(BlockPos.containing(getX(), getY() + 0.4, getZ())).fluid().equals("water"); }
    public boolean isInWaterOrBubble() { return isInWater(); }
    public boolean isInLava() { return level.getFluidState(blockPosition()).fluid().equals("lava"); }
    public double getFluidHeight() { return isInWater() ? 0.5 : 0; }

    /** Moves by the motion, clipped by block boxes; sets the collision flags, ground contact and fall distance. */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) { setPos(position.add(motion)); return; }
        Vec3 clipped = collide(bb, motion);
        if (onGround && maxUpStep > 0 && (clipped.x != motion.x || clipped.z != motion.z)) {
            AABB raised = bb.move(0, collide(bb, new Vec3(0, maxUpStep, 0)).y, 0);
            Vec3 stepped = collide(raised, new Vec3(motion.x, 0, motion.z));
            if (stepped.horizontalDistanceSqr() > clipped.horizontalDistanceSqr()) {
                AABB moved = raised.move(stepped.x, 0, stepped.z);
                double down = collide(moved, new Vec3(0, -maxUpStep, 0)).y;
                clipped = new Vec3(stepped.x, moved.minY + down - bb.minY, stepped.z);
            }
        }
        setPos(position.add(clipped));
        walkDist += (float) Math.sqrt(clipped.horizontalDistanceSqr()) * 0.6F;
        horizontalCollision = clipped.x != motion.x || clipped.z != motion.z;
        verticalCollision = clipped.y != motion.y;
        onGround = verticalCollision && motion.y < 0;
        if (onGround) {
            // Passes a null source, while the game goes through the landed-on block's fallOn,
            // which passes the fall source and can scale the damage.
            if (fallDistance > 0) { causeFallDamage(fallDistance, 1f, null); fallDistance = 0; }
        } else if (motion.y < 0) fallDistance -= (float) clipped.y;
        if (clipped.x != motion.x) deltaMovement = new Vec3(0, deltaMovement.y, deltaMovement.z);
        if (clipped.z != motion.z) deltaMovement = new Vec3(deltaMovement.x, deltaMovement.y, 0);
        // Always zeroes vertical motion, where in the game the block below decides, so slime
        // blocks and beds bounce.
        if (verticalCollision) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
    }
    private Vec3 collide(AABB box, Vec3 m) {
        List<AABB> boxes = new ArrayList<>();
        AABB area = box.expandTowards(m).inflate(1e-7);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY - 1, area.minZ), BlockPos.containing(area.maxX, area.maxY, area.maxZ)))
            for (AABB b : level.getBlockState(p).getCollisionShape(level, p, CollisionContext.of(this)).toAabbs()) boxes.add(b.move(p));
        // Always clips y, then x, then z, while after y the game clips whichever of x and z is
        // larger first.
        double y = m.y, x = m.x, z = m.z;
        for (AABB b : boxes) if (overlaps(box.minX, box.maxX, b.minX, b.maxX) && overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ)) y = clip(box.minY, box.maxY, b.minY, b.maxY, y);
        box = box.move(0, y, 0);
        for (AABB b : boxes) if (overlaps(box.minY, box.maxY, b.minY, b.maxY) && overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ)) x = clip(box.minX, box.maxX, b.minX, b.maxX, x);
        box = box.move(x, 0, 0);
        for (AABB b : boxes) if (overlaps(box.minY, box.maxY, b.minY, b.maxY) && overlaps(box.minX, box.maxX, b.minX, b.maxX)) z = clip(box.minZ, box.maxZ, b.minZ, b.maxZ, z);
        return new Vec3(x, y, z);
    }
    private static boolean overlaps(double a0, double a1, double b0, double b1) { return a0 < b1 - 1e-7 && a1 > b0 + 1e-7; }
    private static double clip(double min, double max, double bMin, double bMax, double d) {
        if (d > 0 && max <= bMin + 1e-7) return Math.min(d, bMin - max);
        if (d < 0 && min >= bMax - 1e-7) return Math.max(d, bMax - min);
        return d;
    }
    /**
     * Does nothing, where the game's base version hands the fall on to each passenger.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    // Rotation
    public float getYRot() { return yRot; }
    /**
     * Stores any value, NaN included, while the game's rotation setters ignore non-finite angles.
     */
    public void setYRot(float v) { yRot = v; }
    public float getXRot() { return xRot; }
    public void setXRot(float v) { xRot = v; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float v) {}
    public void setYBodyRot(float v) {}
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public Vec3 getViewVector(float partial) { return getLookAngle(); }
    public void lookAt(Entity target) { double dx = target.getX() - getX(), dz = target.getZ() - getZ(); setYRot((float) (Mth.atan2(dz, dx) * 180 / Math.PI) - 90f); }

    // Life cycle and ticking
    public void onAddedToWorld() {}
    /** Ticks this entity and then its passengers, each placed on it first. */
    public void tickAll() {
        xo = getX(); yo = getY(); zo = getZ(); yRotO = yRot; xRotO = xRot; walkDistO = walkDist;
        tickCount++;
        tick();
        // Ticks only direct passengers without saving their old rotation, while the game also
        // ticks passengers of passengers and dismounts removed ones.
        for (Entity p : List.copyOf(passengers)) { if (p.isRemoved()) continue; p.xo = p.getX(); p.yo = p.getY(); p.zo = p.getZ(); p.tickCount++; p.rideTick(); }
    }
    public void rideTick() { setDeltaMovement(Vec3.ZERO); tick(); if (isPassenger()) vehicle.positionRider(this); }
    public void tick() { baseTick(); }
    /**
     * Fixed limit; the game removes entities 64 blocks below the level's minimum height and also
     * handles fire, water and portals here.
     */
    public void baseTick() { if (getY() < -128) discard(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { removalReason = reason; ejectPassengers(); stopRiding(); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean value) { invulnerable = value; }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public void handleEntityEvent(byte event) {}
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean value) { shiftKeyDown = value; }
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean value) { silent = value; }
    public boolean isInvisible() { return false; }
    public void playSound(SoundEvent sound, float volume, float pitch) { if (!silent) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch); }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0f); }
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        // No pickup delay is set on the drop, where the game gives it the default one.
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) { return new ClientboundAddEntityPacket(this, entity); }

    // Passengers
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { return vehicle == null ? this : vehicle.getRootVehicle(); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected boolean canRide(Entity vehicle) { return true; }
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }
    public boolean startRiding(Entity target, boolean force) {
        // Checks only the target against itself, while the game also refuses a vehicle that is
        // this entity's passenger at any depth.
        if (target == vehicle || target == this || !force && (!canRide(target) || !target.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        vehicle = target; target.passengers.add(this); target.positionRider(this);
        return true;
    }
    public void stopRiding() { if (vehicle != null) { Entity v = vehicle; vehicle = null; v.passengers.remove(this); } }
    public void removeVehicle() { stopRiding(); }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }
    protected void positionRider(Entity passenger, MoveFunction move) {
        if (hasPassenger(passenger)) move.accept(passenger, getX(), getY() + getBbHeight(), getZ());
    }

    // Names and tags
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public int invulnerableTime;
    public boolean hasCustomName() { return customName != null; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // Saving
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Stored as compounds with X, Y and Z plus Yaw and Pitch floats, while the game writes
        // Pos, Motion and Rotation as lists.
        tag.put("Pos", vector(position)); tag.put("Motion", vector(deltaMovement));
        tag.putFloat("Yaw", yRot); tag.putFloat("Pitch", xRot); tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround); tag.putUUID("UUID", uuid);
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (noGravity) tag.putBoolean("NoGravity", true);
        // Tags go in as a compound of true flags, where the game writes a list of strings.
        if (!tags.isEmpty()) { CompoundTag list = new CompoundTag(); for (String t : tags) list.putBoolean(t, true); tag.put("Tags", list); }
        addAdditionalSaveData(tag);
        return tag;
    }
    /**
     * Always writes and returns true, while the game's save returns false and writes nothing for
     * passengers and discarded or killed entities.
     */
    public boolean save(CompoundTag tag) { tag.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type))); saveWithoutId(tag); return true; }
    public void load(CompoundTag tag) {
        if (tag.contains("Pos")) { Vec3 p = vector(tag.getCompound("Pos")); moveTo(p.x, p.y, p.z, tag.getFloat("Yaw"), tag.getFloat("Pitch")); }
        if (tag.contains("Motion")) setDeltaMovement(vector(tag.getCompound("Motion")));
        fallDistance = tag.getFloat("FallDistance"); onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        noGravity = tag.getBoolean("NoGravity");
        tags.clear(); tags.addAll(tag.getCompound("Tags").getAllKeys());
        readAdditionalSaveData(tag);
    }
    private static CompoundTag vector(Vec3 v) { CompoundTag t = new CompoundTag(); t.putDouble("X", v.x); t.putDouble("Y", v.y); t.putDouble("Z", v.z); return t; }
    private static Vec3 vector(CompoundTag t) { return new Vec3(t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z")); }
    @Override public String toString() { return getClass().getSimpleName() + "[" + type + " #" + id + " at " + position + "]"; }
}
