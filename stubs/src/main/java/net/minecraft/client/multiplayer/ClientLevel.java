/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The level the client shows. The stand-in client has no network: it plays on the integrated
 * server's own overworld, so its level is that server level.
 */
public class ClientLevel extends ServerLevel {
    public ClientLevel(MinecraftServer server) { super(server); }
    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities); }
    public List<BlockEntity> blockEntitiesForRendering() { return List.copyOf(blockEntities.values()); }
}
