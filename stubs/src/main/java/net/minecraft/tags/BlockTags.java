/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = TagKey.named("minecraft:logs");
    public static final TagKey<Block> LEAVES = TagKey.named("minecraft:leaves");
    private BlockTags() {}
}
