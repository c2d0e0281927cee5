/*
 * A rideable entity that carries one bound rodent in a straight line along its yaw, tied to a
 * station block entity by an anchor position and three UUIDs. bind sets that link and the start
 * time. Each server tick checks that the station still matches, stops the ball on any mismatch,
 * foreign rider or wall hit, and applies rolling speed, gravity and damping. Once stopped with no
 * active station, the ball discards itself when empty; otherwise it tries every 20 ticks to set
 * the pet down on nearby safe ground. Theme, the active flag and the start tick are synced data.
 * Loading from a save always yields a stopped ball.
 */
package com.calsaro.world;

import com.calsaro.entity.RodentEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PlayBallEntity extends Entity {
    /**
     * THEME is clamped to 0..7 and defaults to 7. START holds the game time of bind as an int.
     */
    private static final EntityDataAccessor<Integer> THEME = SynchedEntityData.defineId(PlayBallEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(PlayBallEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.defineId(PlayBallEntity.class, EntityDataSerializers.INT);

    private BlockPos anchor;
    private UUID stationId;
    private UUID session;
    private UUID petId;
    /**
     * stopping is neither synced nor saved, and once set it keeps setRolling from turning ACTIVE
     * back on. Nothing resets it to false.
     */
    private boolean stopping;

    public PlayBallEntity(EntityType<? extends PlayBallEntity> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(THEME, 7);
        builder.define(ACTIVE, false);
        builder.define(START, 0);
    }

    public void bind(BlockPos anchor, UUID stationId, UUID session, UUID petId, int theme, float yaw) {
        this.anchor = anchor.immutable();
        this.stationId = stationId;
        this.session = session;
        this.petId = petId;
        setTheme(theme);
        setYRot(yaw);
        entityData.set(START, (int) level().getGameTime());
    }

    /**
     * All three stored ids must be non-null and equal to the arguments, so an unbound ball matches
     * nothing.
     */
    public boolean matches(UUID stationId, UUID session, UUID petId) {
        return this.stationId != null && this.stationId.equals(stationId) && this.session != null && this.session.equals(session)
                && this.petId != null && this.petId.equals(petId);
    }
    public String getKey() { return "play_ball"; }
    public int getTheme() { return entityData.get(THEME); }
    /**
     * Out-of-range themes are clamped, so 12 becomes 7 and -3 becomes 0.
     */
    public void setTheme(int theme) { entityData.set(THEME, Math.max(0, Math.min(7, theme))); }
    public boolean isActive() { return entityData.get(ACTIVE); }
    public boolean isStopping() { return stopping; }
    /**
     * Gives the elapsed ticks since START, never negative: with a start of 1000 and a game time of
     * 1040 it returns 40.
     */
    public float getTimeTicks() { return Math.max(0, (int) level().getGameTime() - entityData.get(START)); }
    public float getTimeTicks(float partialTick) { return getTimeTicks() + partialTick; }
    public void setRolling(boolean rolling) { entityData.set(ACTIVE, rolling && !stopping); }
    public void stopRolling() { stopping = true; entityData.set(ACTIVE, false); setDeltaMovement(Vec3.ZERO); }
    public void anchorRemoved() { stopRolling(); }

    @Override protected boolean canAddPassenger(Entity passenger) {
        // Allows at most one rider, and only the rodent whose UUID equals petId.
        return getPassengers().isEmpty() && passenger instanceof RodentEntity && petId != null && passenger.getUUID().equals(petId);
    }

    @Override protected void positionRider(Entity passenger, Entity.MoveFunction move) {
        if (!hasPassenger(passenger)) return;
        // The rider sits 0.13125 above the ball, offset 0.0625 horizontally. At yaw 0 the rotation
        // is π, which puts the rider at z + 0.0625, the same direction the ball rolls.
        double rotation = Math.toRadians(180.0f - getYRot());
        move.accept(passenger, getX() - Math.sin(rotation) * 0.0625, getY() + 0.13125, getZ() - Math.cos(rotation) * 0.0625);
    }

    @Override public boolean isPickable() { return true; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean hurt(DamageSource source, float amount) { return false; }
    @Override public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) { return new ClientboundAddEntityPacket(this, serverEntity); }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide) return;
        StationBlockEntity station = null;
        // If the anchor's chunk is loaded, the station is kept only when its ids match, and any
        // mismatch stops the ball for good. If the anchor is unset or unloaded, the ball only
        // pauses by clearing ACTIVE.
        if (anchor != null && level().hasChunkAt(anchor)) {
            if (level().getBlockEntity(anchor) instanceof StationBlockEntity candidate && candidate.matches(stationId, session, petId)) station = candidate;
            else stopRolling();
        } else entityData.set(ACTIVE, false);
        if (getPassengers().stream().anyMatch(e -> petId == null || !e.getUUID().equals(petId))) { stopRolling(); return; }
        // Cleanup waits while a matching station is still active, and recovery is attempted only
        // once every 20 ticks.
        if (stopping && (station == null || !station.isActive())) {
            if (getPassengers().isEmpty()) { discard(); return; }
            if (tickCount % 20 == 0) recoverPassenger();
        }
        if (isActive()) {
            double yaw = Math.toRadians(getYRot());
            // An active ball moves 0.075 blocks per tick along its yaw: yaw 0 gives +z and yaw 90°
            // gives -x. It also gains 0.08 downward speed each tick.
            setDeltaMovement(-Math.sin(yaw) * 0.075, getDeltaMovement().y - 0.08, Math.cos(yaw) * 0.075);
        } else setDeltaMovement(0, getDeltaMovement().y - 0.08, 0);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        // Horizontal speed decays by 0.98 per tick. Vertical speed is zeroed on the ground.
        setDeltaMovement(v.x * 0.98, onGround() ? 0 : v.y * 0.98, v.z * 0.98);
        if (horizontalCollision && isActive()) stopRolling();
    }

    /**
     * Checks whether the pet can stand at the given spot. Every x/z column under its slightly
     * shrunk box needs a loaded block with a full collision shape below it. From that block up to
     * the box top, each cell must be loaded, hold no fluid and not be one of the listed hazard
     * blocks. Finally the box must be free of collisions.
     */
    private boolean safe(RodentEntity pet, Vec3 at) {
        AABB box = pet.getBoundingBox().move(at.subtract(pet.position())).deflate(0.001);
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
            BlockPos below = BlockPos.containing(x, at.y - 0.05, z);
            if (!level().hasChunkAt(below) || !Block.isShapeFullBlock(level().getBlockState(below).getCollisionShape(level(), below))) return false;
            for (int y = below.getY(); y <= (int) Math.floor(box.maxY); y++) {
                BlockPos cell = new BlockPos(x, y, z);
                if (!level().hasChunkAt(cell) || !level().getFluidState(cell).isEmpty()) return false;
                BlockState b = level().getBlockState(cell);
                if (b.is(Blocks.FIRE) || b.is(Blocks.SOUL_FIRE) || b.is(Blocks.CACTUS) || b.is(Blocks.MAGMA_BLOCK)
                        || b.is(Blocks.CAMPFIRE) || b.is(Blocks.SOUL_CAMPFIRE) || b.is(Blocks.POWDER_SNOW)
                        || b.is(Blocks.SWEET_BERRY_BUSH) || b.is(Blocks.NETHER_PORTAL)) return false;
            }
        }
        return level().noCollision(pet, box);
    }

    private void recoverPassenger() {
        if (getPassengers().size() != 1 || !(getFirstPassenger() instanceof RodentEntity pet) || !pet.getUUID().equals(petId)) return;
        // Tries up to 36 spots in a fixed order: radii 1.2, 2.2, then 3.2; the four axis
        // directions; and height offsets 0, +1, -1 from the floored Y. The first safe spot wins,
        // and if none is safe the ball stays for the next attempt.
        for (double radius : new double[] { 1.2, 2.2, 3.2 }) for (int[] offset : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } })
            for (int dy : new int[] { 0, 1, -1 }) {
                Vec3 exit = new Vec3(getX() + offset[0] * radius, Math.floor(getY() + 0.01) + dy, getZ() + offset[1] * radius);
                if (!safe(pet, exit)) continue;
                // The pet dismounts before it is released and moved. It gets a 600-tick station
                // cooldown, and the ball is then discarded.
                pet.stopRiding();
                pet.releaseFromStation(Vec3.ZERO, false);
                pet.moveTo(exit.x, exit.y, exit.z, pet.getYRot(), 0);
                pet.setStationCooldownUntil(level().getGameTime() + 600);
                discard();
                return;
            }
    }

    @Override public InteractionResult interact(Player player, InteractionHand hand) {
        // Only a sneaking main-hand use counts, and the client side just reports success.
        if (hand != InteractionHand.MAIN_HAND || !player.isShiftKeyDown()) return InteractionResult.PASS;
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (!(getFirstPassenger() instanceof RodentEntity pet) || !pet.isOwnedBy(player)) return InteractionResult.PASS;
        stopRolling();
        // Any station block entity at the anchor handles the cancel without an id check. Without
        // one, the ball tries to set the pet down itself.
        if (anchor != null && level().getBlockEntity(anchor) instanceof StationBlockEntity station) station.cancel(player);
        else recoverPassenger();
        return InteractionResult.CONSUME;
    }

    /**
     * The binding fields are written only when set, so a load leaves absent ones null.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Version", 1);
        if (anchor != null) tag.putLong("Anchor", anchor.asLong());
        if (stationId != null) tag.putUUID("Station", stationId);
        if (session != null) tag.putUUID("Session", session);
        if (petId != null) tag.putUUID("Pet", petId);
        tag.putInt("Theme", getTheme());
        tag.putInt("Start", entityData.get(START));
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        anchor = tag.contains("Anchor") ? BlockPos.of(tag.getLong("Anchor")) : null;
        stationId = tag.hasUUID("Station") ? tag.getUUID("Station") : null;
        session = tag.hasUUID("Session") ? tag.getUUID("Session") : null;
        petId = tag.hasUUID("Pet") ? tag.getUUID("Pet") : null;
        setTheme(tag.contains("Theme") ? tag.getInt("Theme") : 7);
        // A save with no Start reads as 0, so the elapsed time then counts from game tick 0.
        entityData.set(START, tag.getInt("Start"));
        stopRolling();
    }
}
