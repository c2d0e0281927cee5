/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;

/** Sends the client's packets; the server handles each at once, as its packet listener would. */
public class ClientPacketListener {
    private final ServerPlayer player;
    public ClientPacketListener(ServerPlayer player) { this.player = player; }
    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundRenameItemPacket rename && player.containerMenu instanceof AnvilMenu anvil) anvil.setItemName(rename.getName());
    }
}
