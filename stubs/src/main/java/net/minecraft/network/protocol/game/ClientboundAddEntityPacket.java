/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundAddEntityPacket(int id, String type) implements Packet<ClientGamePacketListener> {
    public ClientboundAddEntityPacket(Entity e) { this(e.getId(), String.valueOf(e.getType())); }
    public ClientboundAddEntityPacket(Entity e, net.minecraft.server.level.ServerEntity tracker) { this(e); }
    public ClientboundAddEntityPacket(Entity e, int data) { this(e); }
}
