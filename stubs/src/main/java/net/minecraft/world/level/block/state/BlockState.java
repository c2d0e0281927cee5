/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its property values. States are values: equal blocks and values are equal states. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }
    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return tag.contains(block); }
    public boolean isAir() { return block.isAir(); }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    @SuppressWarnings("unchecked") public <T extends Comparable<T>> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p.getName() + " as it does not exist in " + block);
        return (T) values.get(p);
    }
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p.getName() + " as it does not exist in " + block);
        // Any value is accepted and a new state is built, unlike Minecraft, which throws for a
        // value outside the property's allowed set and returns a shared state.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values); copy.put(p, value); return new BlockState(block, copy);
    }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.getShape(this, level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext c) { return block.getShape(this, level, pos, c); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this, level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext c) { return block.getCollisionShape(this, level, pos, c); }
    /**
     * The face is ignored. Any face counts as sturdy only when the collision shape fills the
     * block, whereas Minecraft tests the named face.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return Block.isShapeFullBlock(getCollisionShape(level, pos)); }
    public boolean isSolid() { return Block.isShapeFullBlock(block.getCollisionShape(this, null, BlockPos.ZERO, CollisionContext.empty())); }
    public RenderShape getRenderShape() { return block.getRenderShape(this); }
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return "Block{" + block + "}" + values; }
}
