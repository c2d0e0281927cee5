/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** One running test: ticks the level and the test's callbacks until it succeeds, fails or times out. */
public class GameTestInfo {
    private final TestFunction function;
    private final ServerLevel level;
    private final BlockPos origin;
    record AtTick(long tick, Runnable action) {}
    final List<AtTick> atTicks = new ArrayList<>();
    final List<Runnable> eachTick = new ArrayList<>(), succeedWhen = new ArrayList<>();
    private long tick;
    private boolean done;
    private Throwable error, lastWait;

    public GameTestInfo(TestFunction function, ServerLevel level, BlockPos origin) { this.function = function; this.level = level; this.origin = origin; }
    public String getTestName() { return function.getTestName(); }
    public ServerLevel getLevel() { return level; }
    public BlockPos getOrigin() { return origin; }
    public long getTick() { return tick; }
    public Throwable getError() { return error; }
    public boolean isDone() { return done; }
    public boolean hasSucceeded() { return done && error == null; }
    public void succeed() { done = true; }
    public void fail(Throwable cause) { if (!done) { error = cause; done = true; } }

    /** Runs the body, then ticks until the test ends; reports the result to the global reporter. */
    public void run() {
        try { function.run(new GameTestHelper(this)); } catch (Throwable t) { fail(t); }
        while (!done) {
            tick++;
            try {
                // Here the test drives the server tick itself. In Minecraft the server's own tick
                // loop advances the running tests.
                level.getServer().tickServer();
                for (int i = 0; i < atTicks.size() && !done; i++) if (atTicks.get(i).tick() == tick) atTicks.get(i).action().run();
                for (int i = 0; i < eachTick.size() && !done; i++) eachTick.get(i).run();
                for (int i = 0; i < succeedWhen.size() && !done; i++) {
                    try { succeedWhen.get(i).run(); succeed(); } catch (GameTestAssertException wait) { lastWait = wait; }
                }
            } catch (Throwable t) { fail(t); }
            // A timeout fails here with a plain assert exception; Minecraft uses a separate
            // timeout exception.
            if (!done && tick >= function.getMaxTicks())
                fail(new GameTestAssertException("Timed out after " + tick + " ticks" + (lastWait == null ? "" : ": " + lastWait.getMessage())));
        }
        if (error == null) GlobalTestReporter.onTestSuccess(this); else GlobalTestReporter.onTestFailed(this);
    }
}
