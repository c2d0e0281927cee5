/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.material;

/** Water or lava in a cell, or nothing. */
public record FluidState(String fluid) {
    public static final FluidState EMPTY = new FluidState("");
    public boolean isEmpty() { return fluid.isEmpty(); }
    public boolean isSource() { return !isEmpty(); }
}
