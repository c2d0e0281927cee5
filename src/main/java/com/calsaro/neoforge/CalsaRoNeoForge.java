/*
 * Mod entry point that wires game events and registrations. The constructor adds game-bus
 * listeners that copy companion modes onto a cloned player and release carried companions on
 * logout or server stop, then mod-bus listeners for registries, attributes and spawn placements.
 * Game tests are registered only when a system property is set. Each registry callback first calls
 * the matching prepare method to build its content, then registers every entry from the shared
 * maps under the mod's ids. The creative tabs look items up by name in ITEMS.
 */
package com.calsaro.neoforge;

import com.mojang.authlib.GameProfile;
import com.calsaro.CreativeCatalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.CalsaRoSpawning;
import com.calsaro.companion.CompanionControls;
import com.calsaro.companion.CompanionLife;
import com.calsaro.entity.RodentEntity;
import com.calsaro.test.PortGameTests;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("calsaro")
public final class CalsaRoNeoForge {

    public CalsaRoNeoForge(IEventBus bus) {
        // Clone fires when a new player entity replaces an old one, as on respawn, so the modes
        // move across.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone event) -> {
            CompanionControls.copyModes(event.getOriginal(), event.getEntity());
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            CompanionLife.releaseCarried(event.getEntity());
        });
        // Releases carried companions for every player still on the list when the server shuts
        // down.
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> {
            event.getServer().getPlayerList().getPlayers().forEach(CompanionLife::releaseCarried);
        });

        bus.addListener(this::register);
        bus.addListener(this::attributes);
        bus.addListener(this::spawnPlacements);
        // Boolean.getBoolean reads a JVM system property and is true only for the text "true", in
        // any case.
        if (Boolean.getBoolean("calsaro.gametest")) {
            bus.addListener(this::gameTests);
        }
    }

    private void gameTests(RegisterGameTestsEvent event) {
        // Each fake player gets a random UUID and a name made of pc_test_ and the first 8
        // characters of that UUID.
        PortGameTests.setPlayerFactory(helper -> {
            UUID id = UUID.randomUUID();
            return FakePlayerFactory.get(helper.getLevel(),
                    new GameProfile(id, "pc_test_" + id.toString().substring(0, 8)));
        });
        event.register(PortGameTests.class);
    }

    private void register(RegisterEvent event) {
        event.register(Registries.ENTITY_TYPE, helper -> {
            // Entity types are built inside the callback, so they exist only once this registry is
            // being filled.
            CalsaRoContent.prepareEntities();
            CalsaRoContent.PETS.forEach((species, type) -> helper.register(CalsaRoContent.id(species), type));
            helper.register(CalsaRoContent.id("play_ball_actor"), CalsaRoContent.PLAY_BALL);
        });
        event.register(Registries.BLOCK, helper -> {
            CalsaRoContent.prepareBlocks();
            CalsaRoContent.STATIONS.forEach((kind, block) -> helper.register(CalsaRoContent.id(kind), block));
        });
        event.register(Registries.BLOCK_ENTITY_TYPE, helper -> {
            CalsaRoContent.prepareBlockEntities();
            helper.register(CalsaRoContent.id("station"), CalsaRoContent.STATION_ENTITY);
        });
        event.register(Registries.ITEM, helper -> {
            // The lambda turns each entity type and the two values passed with it into a spawn egg
            // item.
            CalsaRoContent.prepareItems((type, fg, bg) -> new DeferredSpawnEggItem(
                type, fg, bg, new Item.Properties()));
            CalsaRoContent.ITEMS.forEach((name, item) -> helper.register(CalsaRoContent.id(name), item));
        });
        event.register(Registries.CREATIVE_MODE_TAB, helper -> {
            for (CreativeCatalog.Category category : CreativeCatalog.CATEGORIES) {
                helper.register(CalsaRoContent.id(category.id()), CreativeModeTab.builder()
                        .title(Component.translatable(category.title()))
                        .icon(() -> new ItemStack(
                                CalsaRoContent.ITEMS.get(category.icon())))
                        .displayItems((parameters, output) -> category.items()
                                .forEach(name -> output.accept(CalsaRoContent.ITEMS.get(name))))
                        .build());
            }
        });
    }

    private void attributes(EntityAttributeCreationEvent event) {
        // Each species gets the attribute set built for its own name.
        CalsaRoContent.PETS.forEach((species, type) ->
            event.put(type, RodentEntity.attributes(species).build()));
    }

    private void spawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE sets this rule in place of any earlier one for the type; the predicate passes
        // only species, level and position to CalsaRoSpawning and ignores the entity, reason and
        // random.
        CalsaRoContent.PETS.forEach((species, type) -> event.register(type,
            SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (entity, level, reason, pos, random) -> CalsaRoSpawning.test(species, level, pos),
            RegisterSpawnPlacementsEvent.Operation.REPLACE));
    }
}
