package com.calsaro;

import org.junit.jupiter.api.Test;

/** The mod's game tests as NeoForge collects them: through its RegisterGameTestsEvent listener, with NeoForge fake players. */
class NeoForgeGameTestsTest {
    @Test
    void everyGameTestPassesUnderNeoForge() throws Exception { FabricGameTestsTest.everyGameTestPasses("neoforge"); }
}
