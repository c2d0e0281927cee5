/* Stand-in for the Fabric API (part of the host loader, not rebuilt): only the members this mod calls. */
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.resources.ResourceKey;

public interface BiomeSelectionContext { ResourceKey<?> getBiomeKey(); }
