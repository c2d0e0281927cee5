/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** The server: one overworld and its player list. */
public class MinecraftServer {
    private final PlayerList players = new PlayerList();
    private final ServerLevel overworld;
    public MinecraftServer() { this(ServerLevel::new); }
    /** A server whose overworld the factory makes (the integrated server of a client shares its level with the client). */
    public MinecraftServer(java.util.function.Function<MinecraftServer, ServerLevel> overworld) { this.overworld = overworld.apply(this); }
    public PlayerList getPlayerList() { return players; }
    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return java.util.List.of(overworld); }
    public void tickServer() { overworld.tick(); }
}
