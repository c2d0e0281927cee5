/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.network.chat.contents;

public record TranslatableContents(String getKey, Object[] getArgs) implements ComponentContents {}
