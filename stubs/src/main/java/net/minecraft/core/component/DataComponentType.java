/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.core.component;

public record DataComponentType<T>(String id) {}
