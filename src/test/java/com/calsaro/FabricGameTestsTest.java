package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Runs the mod's own game tests through the Fabric game-test entrypoint, as the README's command does. */
class FabricGameTestsTest {
    @Test
    void everyGameTestPassesUnderFabric() throws Exception { everyGameTestPasses("fabric"); }

    /** Runs the launcher's game-test mode for the loader, requires every test to pass and returns how many ran. */
    static long everyGameTestPasses(String loader) throws Exception {
        System.setProperty("calsaro.gametest", "true");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int code = host.Launcher.run(loader, "gametest", new PrintStream(bytes, true, StandardCharsets.UTF_8));
        List<String> lines = bytes.toString(StandardCharsets.UTF_8).lines().toList();
        String failures = String.join("\n", lines.stream().filter(l -> l.startsWith("FAIL")).toList());
        assertEquals(0, code, failures);
        long passed = lines.stream().filter(l -> l.startsWith("PASS")).count();
        assertTrue(passed > 0);
        assertTrue(lines.get(lines.size() - 1).endsWith(" passed, 0 failed"), lines.get(lines.size() - 1));
        return passed;
    }
}
