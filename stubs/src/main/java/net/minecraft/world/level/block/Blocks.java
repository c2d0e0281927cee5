/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Every block here is a plain Block with default strength and stone sounds, and a full cube unless
 * collision is off. Cactus, campfires, magma, water, lava and fire therefore keep none of their
 * Minecraft shapes, fluid flow or damage; only the sweet berry bush gets its own class and age
 * property.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block CAMPFIRE = register("campfire", new Block(BlockBehaviour.Properties.of()));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(BlockBehaviour.Properties.of()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block DANDELION = register("dandelion", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(BlockBehaviour.Properties.of().noCollission()));
    static { BlockTags.LOGS.members().add(OAK_LOG); BlockTags.LEAVES.members().add(OAK_LEAVES); }
    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block); }
    public static void bootstrap() {}
    private Blocks() {}
}
