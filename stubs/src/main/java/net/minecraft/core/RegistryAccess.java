/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.core;

/** The game's registries as handed to save and load calls; the stand-in's registries are global. */
public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();
    private RegistryAccess() {}
}
