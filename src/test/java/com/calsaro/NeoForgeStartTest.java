/*
 * Runs the shared start check through NeoForge, then, in the game class loader, posts NeoForge's
 * clone, logout and server-stopping events on its event bus for the shared player-event checks and
 * starts a NeoForge client for the shared client checks.
 */
package com.calsaro;

import org.junit.jupiter.api.Test;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

class NeoForgeStartTest {
    @Test
    void neoForgeStartRegistersTheCatalogAndWiresThePlayerEvents() throws Throwable {
        FabricStartTest.startRegistersTheCatalog("neoforge");
        host.Launcher.inGame(getClass(), "playerEventsInGame");
        host.Launcher.inGame(getClass(), "clientStartInGame");
    }

    static void clientStartInGame() throws Exception { ClientJobsTest.checkClientStart(host.Host.startClient("neoforge")); }

    static void playerEventsInGame() {
        // NeoForge's Clone takes the new player first, hence after before; true marks the copy as
        // a death.
        ServerJobsTest.checkPlayerEvents(host.Host.world(), (before, after) -> NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(after, before, true)),
                player -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player)),
                server -> NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server)));
    }
}
