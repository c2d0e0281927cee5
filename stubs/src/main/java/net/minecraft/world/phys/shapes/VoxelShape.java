/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

/** A shape as a list of boxes in block-local coordinates. */
public final class VoxelShape {
    private final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    public List<AABB> toAabbs() { return boxes; }
    public boolean isEmpty() { return boxes.isEmpty(); }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double[] b = {1e9, 1e9, 1e9, -1e9, -1e9, -1e9};
        for (AABB a : boxes) { b[0] = Math.min(b[0], a.minX); b[1] = Math.min(b[1], a.minY); b[2] = Math.min(b[2], a.minZ); b[3] = Math.max(b[3], a.maxX); b[4] = Math.max(b[4], a.maxY); b[5] = Math.max(b[5], a.maxZ); }
        return new AABB(b[0], b[1], b[2], b[3], b[4], b[5]);
    }
    /**
     * An empty shape gives 0 here, while Minecraft gives negative infinity.
     */
    public double max(net.minecraft.core.Direction.Axis axis) { AABB b = isEmpty() ? new AABB(0, 0, 0, 0, 0, 0) : bounds(); return axis == net.minecraft.core.Direction.Axis.X ? b.maxX : axis == net.minecraft.core.Direction.Axis.Y ? b.maxY : b.maxZ; }
    /**
     * Returns this same shape, while Minecraft builds a new shape from the merged boxes.
     */
    public VoxelShape optimize() { return this; }
    public VoxelShape move(double x, double y, double z) { return new VoxelShape(boxes.stream().map(a -> a.move(x, y, z)).toList()); }
    @Override public boolean equals(Object o) { return o instanceof VoxelShape v && v.boxes.equals(boxes); }
    @Override public int hashCode() { return boxes.hashCode(); }
    @Override public String toString() { return boxes.toString(); }
}
