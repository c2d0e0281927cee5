/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** The server's level: looks entities up by UUID and records the particles it sends. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    /** Particles sent so far, newest last, as "type x count". */
    public final List<String> particles = new ArrayList<>();
    public ServerLevel(MinecraftServer server) { super(false); this.server = server; }
    public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public void addNewPlayer(net.minecraft.server.level.ServerPlayer player) { addFreshEntity(player); }
    public Entity getEntity(UUID id) { for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e; return null; }
    public Entity getEntity(int id) { for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e; return null; }
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(net.minecraft.core.BlockPos pos) { return new net.minecraft.world.DifficultyInstance(1f); }
    public <T> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { particles.add(type + " x" + count); return count; }
}
