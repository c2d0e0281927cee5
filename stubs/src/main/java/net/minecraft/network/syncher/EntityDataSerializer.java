/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(String name) {}
