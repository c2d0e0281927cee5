/*
 * Runs the client through the launcher with the gallery and companion review switched on by system
 * properties, then checks that the log names the review screen and that the output folder holds
 * 360 frames, the last of them 1440 pixels wide.
 */
package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A capture tool run as the README starts it: NeoForge's client tick hook hands the client to the companion review. */
class CaptureToolTest {
    @Test
    void companionReviewWritesItsFramesAndStops(@TempDir Path output) throws Exception {
        // The three properties are set before run so they are in place when the client starts;
        // nothing here clears them, so they stay set for any later test in the same JVM.
        System.setProperty("calsaro.gallery", "true");
        System.setProperty("calsaro.companionReview", "true");
        System.setProperty("calsaro.companionReview.output", output.toString());
        var log = new ByteArrayOutputStream();
        assertEquals(0, host.Launcher.run("neoforge", "client", new PrintStream(log)));
        assertTrue(log.toString().contains("screen Review"), log.toString());
        // Frames are numbered from zero with four digits, so frame-0359.png is the last of 360;
        // every file in the folder is counted, so nothing else may be written there.
        try (var frames = Files.list(output)) { assertEquals(360, frames.count()); }
        assertEquals(1440, ImageIO.read(output.resolve("frame-0359.png").toFile()).getWidth());
    }
}
