/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected Level level;
    protected boolean remove;
    private BlockState blockState;
    /** How often setChanged has been called; the world saves what changed. */
    public int changes;
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; worldPosition = pos.immutable(); blockState = state; }
    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    /**
     * This only counts calls, where Minecraft also marks the chunk unsaved and updates nearby
     * comparators.
     */
    public void setChanged() { changes++; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }
    protected void saveAdditional(CompoundTag tag) {}
    public void load(CompoundTag tag) {}
    public CompoundTag saveWithoutMetadata() { CompoundTag tag = new CompoundTag(); saveAdditional(tag); return tag; }
    /**
     * No "id" entry is written, unlike Minecraft, which adds the block entity type id beside x, y
     * and z.
     */
    public CompoundTag saveWithFullMetadata() { CompoundTag tag = saveWithoutMetadata(); tag.putInt("x", worldPosition.getX()); tag.putInt("y", worldPosition.getY()); tag.putInt("z", worldPosition.getZ()); return tag; }
    public CompoundTag getUpdateTag() { return new CompoundTag(); }
    public CompoundTag getUpdateTag(net.minecraft.core.RegistryAccess registries) { return getUpdateTag(); }
    public void loadWithComponents(CompoundTag tag, net.minecraft.core.RegistryAccess registries) { load(tag); }
    public Packet<?> getUpdatePacket() { return null; }
}
