/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft;

public final class SharedConstants {
    public interface Version { String getName(); }
    public static Version getCurrentVersion() { return () -> "1.21.1"; }
    private SharedConstants() {}
}
