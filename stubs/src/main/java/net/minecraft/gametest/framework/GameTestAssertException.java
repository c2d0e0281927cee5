/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) { super(message); }
}
