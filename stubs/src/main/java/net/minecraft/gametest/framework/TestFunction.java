/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.world.level.block.Rotation;

/** One game test: its name, area, time limit and body. */
public record TestFunction(String batchName, String testName, String structureName, Rotation rotation, int maxTicks, long setupTicks,
        boolean required, Consumer<GameTestHelper> function) {
    public String getTestName() { return testName; }
    public int getMaxTicks() { return maxTicks; }
    public void run(GameTestHelper helper) { function.accept(helper); }
}
