/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package com.mojang.blaze3d.platform;

/** Light directions for the 3D renderer, which the stand-in does not have: nothing to set. */
public final class Lighting {
    public static void setupFor3DItems() {}
    public static void setupForEntityInInventory() {}
    private Lighting() {}
}
