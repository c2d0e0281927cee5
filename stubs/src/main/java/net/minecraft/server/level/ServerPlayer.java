/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** A player on the server, with its connection and game mode. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final GameProfile profile;
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level);
        this.server = server; this.profile = profile;
        uuid = profile.getId();
        // The connection is built here with no network link; in Minecraft the player list sets it
        // up when the player logs in.
        connection = new ServerGamePacketListenerImpl(this);
        gameMode = new ServerPlayerGameMode(this);
    }
    public GameProfile getGameProfile() { return profile; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
}
