/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * A world held in maps: block states, block entities and entities, ticked by tick(). Cells inside
 * the build height and the loaded radius are loaded; everything else reads as unloaded air.
 */
public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    /**
     * Seeded with a fixed 1234, so every world rolls the same sequence, unlike Minecraft, whose
     * level random is unseeded.
     */
    public final RandomSource random = RandomSource.create(1234L);
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    /** Sounds played so far, newest last, as "id@x,y,z". */
    public final List<String> sounds = new ArrayList<>();
    private final GameRules rules = new GameRules();
    protected long gameTime, dayTime = 1000;
    public int loadedRadius = 256;

    public Level(boolean clientSide) { isClientSide = clientSide; }
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    /**
     * Night is read from dayTime alone, as ticks 13000 through 22999 of each 24000, while
     * Minecraft derives it from sky darkness and the dimension's fixed time.
     */
    public boolean isNight() { long t = dayTime % 24000; return t >= 13000 && t < 23000; }
    public boolean isDay() { return !isNight(); }
    public RandomSource getRandom() { return random; }
    public net.minecraft.world.damagesource.DamageSources damageSources() { return new net.minecraft.world.damagesource.DamageSources(); }
    public GameRules getGameRules() { return rules; }
    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.INSTANCE; }
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return net.minecraft.world.item.crafting.RecipeManager.INSTANCE; }
    /** The nearest block collision box the ray enters, or a miss at its end. */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo();
        double length = from.distanceTo(to), best = Double.MAX_VALUE;
        net.minecraft.world.phys.BlockHitResult hit = null;
        java.util.Set<BlockPos> seen = new java.util.HashSet<>();
        for (double d = 0; d <= length + 0.05; d += 0.05) {
            net.minecraft.world.phys.Vec3 at = length == 0 ? from : from.add(to.subtract(from).scale(Math.min(1, d / length)));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            for (BlockPos near : new BlockPos[] {pos, pos.below(), pos.above()}) {
                if (!seen.add(near)) continue;
                for (net.minecraft.world.phys.AABB box : getBlockState(near).getCollisionShape(this, near).toAabbs()) {
                    var entry = box.move(near).clip(from, to);
                    // Cells are sampled every 0.05 along the ray, plus the cells above and below.
                    // The hit face is always UP, and the block and fluid modes are ignored.
                    // Minecraft instead walks every cell the ray crosses, reports the face struck,
                    // and honours both modes.
                    if (entry.isPresent() && from.distanceToSqr(entry.get()) < best) { best = from.distanceToSqr(entry.get()); hit = new net.minecraft.world.phys.BlockHitResult(entry.get(), net.minecraft.core.Direction.UP, near, false); }
                }
            }
        }
        return hit != null ? hit : net.minecraft.world.phys.BlockHitResult.miss(to, net.minecraft.core.Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }
    /**
     * Loaded here means inside build height -64 to 319 and a square of loadedRadius blocks around
     * the origin, not per-chunk loading as in Minecraft.
     */
    public boolean isLoaded(BlockPos pos) { return pos.getY() >= -64 && pos.getY() < 320 && Math.abs(pos.getX()) <= loadedRadius && Math.abs(pos.getZ()) <= loadedRadius; }
    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }
    public boolean hasChunk(int x, int z) { return Math.abs(x << 4) <= loadedRadius && Math.abs(z << 4) <= loadedRadius; }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public FluidState getFluidState(BlockPos pos) {
        BlockState s = getBlockState(pos);
        return s.is(Blocks.WATER) ? new FluidState("water") : s.is(Blocks.LAVA) ? new FluidState("lava") : FluidState.EMPTY;
    }
    /**
     * Flags are ignored and no neighbour updates happen, and onRemove and onPlace run even when
     * the state is unchanged.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        old.getBlock().onRemove(old, this, pos, state, false);
        if (state.getBlock() instanceof EntityBlock eb && (!old.is(state.getBlock()) || !blockEntities.containsKey(pos))) {
            BlockEntity be = eb.newBlockEntity(pos, state);
            if (be != null) setBlockEntity(be);
        } else if (blockEntities.get(pos) != null) blockEntities.get(pos).setBlockState(state);
        state.getBlock().onPlace(state, this, pos, old, false);
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean moved) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }
    /**
     * Drops nothing and plays no break effect, whatever drop says, unlike Minecraft.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop) { return removeBlock(pos, false); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity be) { be.setLevel(this); blockEntities.put(be.getBlockPos(), be); }
    public void removeBlockEntity(BlockPos pos) { BlockEntity be = blockEntities.remove(pos); if (be != null) be.setRemoved(); }
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void blockUpdated(BlockPos pos, Block block) {}
    public boolean addFreshEntity(Entity e) { if (entities.contains(e) || e.isRemoved()) return false; entities.add(e); e.onAddedToWorld(); return true; }
    public List<Entity> getAllEntities() { return List.copyOf(entities); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public Player getPlayerByUUID(java.util.UUID id) { for (Player p : players()) if (p.getUUID().equals(id)) return p; return null; }
    public List<Player> players() { return getEntitiesOfClass(Player.class, new AABB(-3e7, -1e4, -3e7, 3e7, 1e4, 3e7)); }
    /** True when no block collision box of a loaded cell meets the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // Only block shapes are tested. Entities and the world border, which Minecraft also
        // checks, are not.
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY - 1, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            for (AABB b : getBlockState(p).getCollisionShape(this, p, net.minecraft.world.phys.shapes.CollisionContext.of(entity)).toAabbs())
                if (b.move(p).intersects(box)) return false;
        return true;
    }
    public boolean noCollision(AABB box) { return noCollision(null, box); }
    /**
     * Records the sound in sounds instead of playing it. Volume, pitch, source and except are
     * ignored.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(sound.id() + "@" + pos.getX() + "," + pos.getY() + "," + pos.getZ()); }
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, BlockPos.containing(x, y, z), sound, source, volume, pitch); }
    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, at.blockPosition(), sound, source, volume, pitch); }
    public void broadcastEntityEvent(Entity entity, byte event) { entity.handleEntityEvent(event); }
    public void addParticle(Object type, double x, double y, double z, double dx, double dy, double dz) {}

    /** One game tick: block entity tickers, then every entity that rides nothing. */
    public void tick() {
        gameTime++; dayTime++;
        for (BlockEntity be : List.copyOf(blockEntities.values())) tickBlockEntity(be);
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved()) continue;
            if (e.isPassenger()) continue;
            e.tickAll();
        }
        entities.removeIf(Entity::isRemoved);
    }
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) return;
        BlockState state = getBlockState(be.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock eb)) return;
        BlockEntityTicker<T> ticker = eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }
}
