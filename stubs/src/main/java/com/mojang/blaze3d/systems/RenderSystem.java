/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package com.mojang.blaze3d.systems;

/** GL state switches for the 3D renderer, which the stand-in does not have: nothing to switch. */
public final class RenderSystem {
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    private RenderSystem() {}
}
