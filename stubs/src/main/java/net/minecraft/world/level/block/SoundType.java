/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType STONE = new SoundType("stone"), WOOD = new SoundType("wood"), GRASS = new SoundType("grass"), WOOL = new SoundType("wool");
}
