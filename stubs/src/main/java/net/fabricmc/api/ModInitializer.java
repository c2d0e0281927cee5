/* Stand-in for the Fabric API (part of the host loader, not rebuilt): only the members this mod calls. */
package net.fabricmc.api;

/** The common entrypoint the loader calls once at start. */
public interface ModInitializer { void onInitialize(); }
