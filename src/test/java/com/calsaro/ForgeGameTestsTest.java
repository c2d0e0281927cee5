package com.calsaro;

import org.junit.jupiter.api.Test;

/** The mod's game tests as Forge collects them: through its RegisterGameTestsEvent listener, with Forge fake players. */
class ForgeGameTestsTest {
    @Test
    void everyGameTestPassesUnderForge() throws Exception { FabricGameTestsTest.everyGameTestPasses("forge"); }
}
