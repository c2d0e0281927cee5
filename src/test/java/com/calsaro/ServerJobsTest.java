/*
 * In-game checks of the mod's server side: each JUnit test hands a static body to
 * host.Launcher.inGame, which runs it in the game class loader. world() starts the mod through
 * Fabric, at most once per JVM, and returns the single player of a fresh flat world; tamed spawns
 * a hamster beside that player and tames it. checkPlayerEvents is shared with the Forge and
 * NeoForge start tests, which pass lambdas posting their own loader's events.
 */
package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.calsaro.entity.RodentEntity;
import com.calsaro.world.StationShapes;
import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.Shapes;

import org.junit.jupiter.api.Test;

/** Server jobs through the Fabric start; each body runs inside the host's game class loader. */
class ServerJobsTest {
    @Test void playerEvents() throws Throwable { host.Launcher.inGame(getClass(), "playerEventsInGame"); }
    @Test void shoulderSeat() throws Throwable { host.Launcher.inGame(getClass(), "shoulderSeatInGame"); }
    @Test void naturalSpawnRules() throws Throwable { host.Launcher.inGame(getClass(), "naturalSpawnRulesInGame"); }
    @Test void stationShapeWithoutPermutations() throws Throwable { host.Launcher.inGame(getClass(), "stationShapeInGame"); }

    static ServerPlayer world() throws Exception { host.Host.start("fabric"); return host.Host.world(); }

    static RodentEntity tamed(ServerPlayer owner, String species) {
        RodentEntity pet = CalsaRoContent.PETS.get(species).create(owner.level());
        pet.setPos(owner.getX() + 1, owner.getY(), owner.getZ());
        owner.level().addFreshEntity(pet);
        pet.tame(owner);
        return pet;
    }

    /**
     * Calls Fabric's listeners directly; alive false makes the copy a death respawn.
     */
    static void playerEventsInGame() throws Exception {
        checkPlayerEvents(world(), (before, after) -> ServerPlayerEvents.COPY_FROM.listeners().forEach(l -> l.copyFromPlayer(before, after, false)),
                player -> ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(player.connection, player.getServer())),
                server -> ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(l -> l.onServerStopping(server)));
    }

    /** The loader's player events, posted as the loader does: a respawn copies the modes, a logout and a server stop put carried pets down. */
    static void checkPlayerEvents(ServerPlayer before, BiConsumer<ServerPlayer, ServerPlayer> respawn, Consumer<ServerPlayer> logout, Consumer<MinecraftServer> stopping) {
        before.addTag("calsaro.mode.whistle.3");
        before.addTag("calsaro.mode.whistle.9");
        // A new player with a random id on the same level plays the respawned one.
        ServerPlayer after = new ServerPlayer(before.getServer(), before.serverLevel(), new GameProfile(UUID.randomUUID(), "Player"));
        respawn.accept(before, after);
        // The copy keeps the whistle 3 mode tag but drops the 9 one, so respawn copying is
        // selective rather than copying every tag.
        assertTrue(after.getTags().contains("calsaro.mode.whistle.3"));
        assertFalse(after.getTags().contains("calsaro.mode.whistle.9"));

        RodentEntity pet = tamed(before, "hamster");
        // Carrying seats the pet on its owner as a passenger.
        assertTrue(pet.life().carry(before));
        assertSame(before, pet.getVehicle());
        // Logging out puts the pet down, and it can be carried again afterwards, so the server
        // stop below has a carried pet to put down.
        logout.accept(before);
        assertFalse(pet.isPassenger());
        assertTrue(pet.life().carry(before));
        stopping.accept(before.getServer());
        assertFalse(pet.isPassenger());
    }

    static void shoulderSeatInGame() throws Exception {
        ServerPlayer owner = world();
        RodentEntity pet = tamed(owner, "hamster");
        assertTrue(pet.life().carry(owner));
        owner.positionRider(pet);
        // Shoulder height: the rider sits 0.34 below the top of the owner's bounding box.
        assertEquals(owner.getY() + owner.getBbHeight() - 0.34, pet.getY(), 1e-6);
    }

    static void naturalSpawnRulesInGame() throws Exception {
        ServerPlayer player = world();
        var type = CalsaRoContent.PETS.get("hamster");
        // A fixed seed keeps any random part of the spawn rules repeatable.
        RandomSource random = RandomSource.create(1);
        // The floor from world() is grass at y 63, so a spot at y 64 directly above it passes.
        assertTrue(SpawnPlacements.checkSpawnRules(type, player.serverLevel(), MobSpawnType.NATURAL, new BlockPos(3, 64, 3), random));
        player.serverLevel().setBlock(new BlockPos(4, 63, 4), Blocks.STONE.defaultBlockState(), 3);
        // The same height over stone fails.
        assertFalse(SpawnPlacements.checkSpawnRules(type, player.serverLevel(), MobSpawnType.NATURAL, new BlockPos(4, 64, 4), random));
        // One block higher, the block below is air, which fails too.
        assertFalse(SpawnPlacements.checkSpawnRules(type, player.serverLevel(), MobSpawnType.NATURAL, new BlockPos(3, 65, 3), random));
    }

    static void stationShapeInGame() {
        // A station with spatial data and no permutations list keeps its base 8 by 3 by 8 box.
        Catalog.station("seed_bowl").remove("spatial_permutations");
        // 0.25 to 0.75 spans 8/16 of a block on each side; 0.1875 is 3/16 high.
        assertEquals(Shapes.box(0.25, 0, 0.25, 0.75, 0.1875, 0.75), StationShapes.get("seed_bowl", Direction.NORTH, true, false, false));
    }
}
