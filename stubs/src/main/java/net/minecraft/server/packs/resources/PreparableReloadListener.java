/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.server.packs.resources;

/** Something that reloads its state when the resources change. */
public interface PreparableReloadListener {
    default String getName() { return getClass().getSimpleName(); }
}
