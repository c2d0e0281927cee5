/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.gametest.framework;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** What a test body sees: its level, its area's origin and the callbacks that end the test. */
public class GameTestHelper {
    private final GameTestInfo info;
    public GameTestHelper(GameTestInfo info) { this.info = info; }
    public ServerLevel getLevel() { return info.getLevel(); }
    /**
     * Only adds the origin to the relative position; Minecraft's version also rotates it by the
     * test's rotation.
     */
    public BlockPos absolutePos(BlockPos relative) { return relative.offset(info.getOrigin()); }
    public Vec3 absoluteVec(Vec3 relative) { return relative.add(info.getOrigin().getX(), info.getOrigin().getY(), info.getOrigin().getZ()); }
    public void setBlock(int x, int y, int z, Block block) { setBlock(new BlockPos(x, y, z), block); }
    public void setBlock(BlockPos relative, Block block) { getLevel().setBlock(absolutePos(relative), block.defaultBlockState(), 3); }
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative) { return (T) getLevel().getBlockEntity(absolutePos(relative)); }
    public void succeed() { info.succeed(); }
    public void fail(String message) { throw new GameTestAssertException(message); }
    public void assertTrue(boolean condition, String message) { if (!condition) fail(message); }
    public void succeedWhen(Runnable condition) { info.succeedWhen.add(condition); }
    public void onEachTick(Runnable action) { info.eachTick.add(action); }
    public void runAtTickTime(long tick, Runnable action) { info.atTicks.add(new GameTestInfo.AtTick(tick, action)); }
    public long getTick() { return info.getTick(); }
    /** A survival player added to this test's level at the area's origin. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(getLevel().getServer(), getLevel(), new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setPos(absoluteVec(new Vec3(0.5, 1, 0.5)));
        getLevel().addFreshEntity(player);
        return player;
    }
}
