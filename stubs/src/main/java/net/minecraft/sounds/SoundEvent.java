/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.sounds;

public record SoundEvent(String id) {}
