/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS, PLAYERS, NEUTRAL, AMBIENT }
