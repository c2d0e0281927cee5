/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.gui.screens;

/** A loading overlay over the screen; the stand-in client never shows one. */
public abstract class Overlay {}
