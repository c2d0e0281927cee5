/*
 * Switches companion care off by writing care=FALSE to the config file, then runs a game body that
 * checks care reads as off while other rules keep their values. The shipped bytes are restored
 * afterwards.
 */
package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.calsaro.companion.CompanionConfig;
import com.calsaro.entity.RodentEntity;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The companion rules come from config/calsaro-companions.properties, read once in this test's own JVM. */
class CompanionConfigTest {
    @Test
    void rulesComeFromTheConfigFolder() throws Throwable {
        Path file = Path.of("config", "calsaro-companions.properties");
        byte[] shipped = Files.readAllBytes(file);
        try {
            // The file holds only care, so foraging and homeRescue fall back to their defaults;
            // the body expects foraging on and homeRescue off. The uppercase FALSE must still read
            // as off.
            Files.writeString(file, "care=FALSE\n");
            host.Launcher.inGame(getClass(), "careSwitchedOffInGame");
        } finally {
            // The finally restores the file even when the body fails, so later runs read the
            // shipped rules.
            Files.write(file, shipped);
        }
    }

    static void careSwitchedOffInGame() throws Exception {
        host.Host.start("fabric");
        ServerPlayer player = host.Host.world();
        RodentEntity pet = ServerJobsTest.tamed(player, "hamster");
        pet.syncCareData();
        // A careValue of 0 for enabled after syncCareData shows the pet picked up the switch.
        assertEquals(0, pet.careValue("enabled"));
        assertTrue(CompanionConfig.enabled("foraging"));
        assertFalse(CompanionConfig.enabled("homeRescue"));
    }
}
