/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.gametest.framework;

/** The reporter every test run tells; by default none (the runner prints its own line per test). */
public final class GlobalTestReporter {
    private static TestReporter reporter = new TestReporter() {
        public void onTestFailed(GameTestInfo info) {}
        public void onTestSuccess(GameTestInfo info) {}
    };
    public static void replaceWith(TestReporter value) { reporter = value; }
    public static TestReporter reporter() { return reporter; }
    public static void onTestFailed(GameTestInfo info) { reporter.onTestFailed(info); }
    public static void onTestSuccess(GameTestInfo info) { reporter.onTestSuccess(info); }
    public static void finish() { reporter.finish(); }
}
