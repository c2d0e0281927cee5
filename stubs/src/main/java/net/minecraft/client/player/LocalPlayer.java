/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The client's player. The stand-in client has no network: it is the integrated server's player
 * itself, and its connection hands serverbound packets straight to the server side.
 */
public class LocalPlayer extends ServerPlayer {
    public final ClientPacketListener connection = new ClientPacketListener(this);
    public LocalPlayer(MinecraftServer server, ClientLevel level, GameProfile profile) { super(server, level, profile); }
}
