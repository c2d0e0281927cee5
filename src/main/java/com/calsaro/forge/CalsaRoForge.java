/*
 * Wires the mod into Forge. The constructor first attaches game-bus listeners that copy companion
 * modes onto a cloned player and release carried companions on logout and at server stop. It then
 * attaches mod-bus listeners for registration, entity attributes and spawn placements. Each
 * registry callback calls a CalsaRoContent prepare method just before reading the map or field
 * it registers. Attributes and spawn placements both walk the PETS map, so each pet entry gets a
 * builder and a placement rule. Game tests hook in only when a system property asks for them.
 */
package com.calsaro.forge;

import com.calsaro.CreativeCatalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.CalsaRoSpawning;
import com.calsaro.companion.CompanionControls;
import com.calsaro.companion.CompanionLife;
import com.calsaro.entity.RodentEntity;
import com.calsaro.test.PortGameTests;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.RegisterGameTestsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

@Mod("calsaro")
public final class CalsaRoForge {

  public CalsaRoForge() {
    // A cloned player keeps the companion modes of the original.
    MinecraftForge.EVENT_BUS.addListener(
        (PlayerEvent.Clone event) ->
            CompanionControls.copyModes(event.getOriginal(), event.getEntity()));
    // Carried companions are released when a player leaves and when the server stops.
    MinecraftForge.EVENT_BUS.addListener(
        (PlayerEvent.PlayerLoggedOutEvent event) ->
            CompanionLife.releaseCarried(event.getEntity()));
    // The same release runs for each entry of the list taken from the stopping server, just as the
    // logout listener does for one player.
    MinecraftForge.EVENT_BUS.addListener(
        (ServerStoppingEvent event) ->
            event.getServer().getPlayerList().getPlayers()
                .forEach(CompanionLife::releaseCarried));
    // Registration, attribute and placement events arrive on the mod bus, not on
    // MinecraftForge.EVENT_BUS, so these three listeners go here.
    IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
    bus.addListener(this::register);
    bus.addListener(this::attributes);
    bus.addListener(this::spawnPlacements);
    // Game tests are registered only when the calsaro.gametest property is set.
    if (Boolean.getBoolean("calsaro.gametest")) bus.addListener(this::gameTests);
  }

  private void gameTests(RegisterGameTestsEvent event) {
    // Each fake player gets a fresh random UUID, so no two test players share a profile. The name
    // is "pc_test_" plus the UUID's first 8 characters, for example pc_test_1a2b3c4d.
    PortGameTests.setPlayerFactory(helper -> {
      var id = UUID.randomUUID();
      return FakePlayerFactory.get(
          helper.getLevel(),
          new GameProfile(id, "pc_test_" + id.toString().substring(0, 8)));
    });
    event.register(PortGameTests.class);
  }

  private void register(RegisterEvent event) {
    // Each callback calls its prepare method inside itself, right before PETS and PLAY_BALL are
    // read.
    event.register(Registries.ENTITY_TYPE, helper -> {
      CalsaRoContent.prepareEntities();
      CalsaRoContent.PETS.forEach((name, type) ->
          helper.register(CalsaRoContent.id(name), type));
      helper.register(CalsaRoContent.id("play_ball_actor"), CalsaRoContent.PLAY_BALL);
    });
    event.register(Registries.BLOCK, helper -> {
      CalsaRoContent.prepareBlocks();
      CalsaRoContent.STATIONS.forEach((name, block) ->
          helper.register(CalsaRoContent.id(name), block));
    });
    event.register(Registries.BLOCK_ENTITY_TYPE, helper -> {
      CalsaRoContent.prepareBlockEntities();
      helper.register(CalsaRoContent.id("station"), CalsaRoContent.STATION_ENTITY);
    });
    event.register(Registries.ITEM, helper -> {
      // The spawn-egg factory builds ForgeSpawnEggItem with default item properties, passing the
      // entity type and the two other arguments through unchanged.
      CalsaRoContent.prepareItems((type, a, b) -> new ForgeSpawnEggItem(type, a, b, new Item.Properties()));
      CalsaRoContent.ITEMS.forEach((name, item) ->
          helper.register(CalsaRoContent.id(name), item));
    });
    event.register(Registries.CREATIVE_MODE_TAB, helper -> {
      // Each CreativeCatalog category becomes one tab whose id, title key, icon and contents come
      // from that category. The icon and the contents look up ITEMS by name inside lambdas, so
      // those lookups run when the lambdas are called, not here.
      for (CreativeCatalog.Category category : CreativeCatalog.CATEGORIES) {
        helper.register(CalsaRoContent.id(category.id()),
            CreativeModeTab.builder()
                .title(Component.translatable(category.title()))
                .icon(() -> new ItemStack(CalsaRoContent.ITEMS.get(category.icon())))
                .displayItems((parameters, output) ->
                    category.items().forEach(name -> output.accept(CalsaRoContent.ITEMS.get(name))))
                .build());
      }
    });
  }

  /** Attributes come from RodentEntity's per-pet builders. */
  private void attributes(EntityAttributeCreationEvent event) {
    // Attribute builders are picked by pet name and built once per pet type.
    CalsaRoContent.PETS.forEach((name, type) ->
        event.put(type, RodentEntity.attributes(name).build()));
  }

  /** Each pet's spawn placement defers to CalsaRoSpawning. */
  private void spawnPlacements(SpawnPlacementRegisterEvent event) {
    // REPLACE overrides any placement already registered for the type. The predicate ignores the
    // type, reason and random, and decides from the pet name, level and position alone.
    CalsaRoContent.PETS.forEach((name, type) ->
        event.register(type, SpawnPlacements.Type.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (entityType, level, reason, pos, random) ->
                CalsaRoSpawning.test(name, level, pos),
            SpawnPlacementRegisterEvent.Operation.REPLACE));
  }
}
