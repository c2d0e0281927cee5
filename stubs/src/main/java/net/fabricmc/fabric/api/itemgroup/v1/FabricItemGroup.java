/* Stand-in for the Fabric API (part of the host loader, not rebuilt): only the members this mod calls. */
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricItemGroup {
    public static CreativeModeTab.Builder builder() { return CreativeModeTab.builder(); }
}
