/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.core;

public interface Position { double x(); double y(); double z(); }
