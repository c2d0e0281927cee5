/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.network.chat.contents;

/** What a component holds before its siblings: plain text or a translation. */
public interface ComponentContents {}
