/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.gametest.framework;

/** Told of each finished test. */
public interface TestReporter {
    void onTestFailed(GameTestInfo info);
    void onTestSuccess(GameTestInfo info);
    default void finish() {}
}
