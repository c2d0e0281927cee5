package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's game tests as NeoForge collects them: through its RegisterGameTestsEvent listener, with NeoForge fake players. */
class NeoForgeGameTestsTest {
    /** Also asks for the JUnit-style report: one testcase per test function that ran. */
    @Test
    void everyGameTestPassesUnderNeoForge(@TempDir Path dir) throws Exception {
        Path report = dir.resolve("gametest-report.xml");
        System.setProperty("calsaro.gametest.report", report.toString());
        long passed = FabricGameTestsTest.everyGameTestPasses("neoforge");
        int cases = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(report.toFile()).getElementsByTagName("testcase").getLength();
        assertEquals(passed, cases);
    }
}
