/*
 * Runs the shared start check through Forge, then, inside the game class loader, posts Forge's
 * clone, logout and server-stopping events on its event bus for the shared player-event checks and
 * starts a Forge client for the shared client checks.
 */
package com.calsaro;

import org.junit.jupiter.api.Test;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

class ForgeStartTest {
    @Test
    void forgeStartRegistersTheCatalogAndWiresThePlayerEvents() throws Throwable {
        FabricStartTest.startRegistersTheCatalog("forge");
        host.Launcher.inGame(getClass(), "playerEventsInGame");
        host.Launcher.inGame(getClass(), "clientStartInGame");
    }

    static void clientStartInGame() throws Exception { ClientJobsTest.checkClientStart(host.Host.startClient("forge")); }

    static void playerEventsInGame() {
        // Forge's Clone takes the new player first, hence after before; true marks the copy as a
        // death.
        ServerJobsTest.checkPlayerEvents(host.Host.world(), (before, after) -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(after, before, true)),
                player -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player)),
                server -> MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server)));
    }
}
