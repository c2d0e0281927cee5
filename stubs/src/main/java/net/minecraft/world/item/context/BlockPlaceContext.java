/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** Placement into the cell beside the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext c) { super(c.getLevel(), c.getPlayer(), c.getHand(), c.getItemInHand(), c.getHitResult()); }
    @Override public BlockPos getClickedPos() { BlockPos clicked = super.getClickedPos(); return getLevel().getBlockState(clicked).isAir() ? clicked : clicked.relative(getClickedFace()); }
}
