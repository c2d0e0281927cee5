/*
 * Sets up the mod on Fabric. It hooks player copy, disconnect and server stop so that companion
 * modes carry over and carried companions are released. It then hands CalsaRoContent a factory
 * that builds entity types with Fabric's builder. It registers pets, the play ball, stations, the
 * station block entity, items and creative tabs. Last, each pet type gets attributes, a spawn
 * placement rule and biome spawns, all looked up by its pet key.
 */
package com.calsaro.fabric;

import com.calsaro.CreativeCatalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.CalsaRoSpawning;
import com.calsaro.companion.CompanionControls;
import com.calsaro.companion.CompanionLife;
import com.calsaro.entity.RodentEntity;
import com.calsaro.fabric.mixin.SpawnPlacementsAccessor;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.core.registries.BuiltInRegistries;

public final class CalsaRoFabric implements ModInitializer {
	public void onInitialize() {
		// This runs when a player object is replaced by a copy; alive tells whether that happened
		// without death, and copyModes gets both the old and the new player.
		ServerPlayerEvents.COPY_FROM.register((before, after, alive) -> CompanionControls.copyModes(before, after));
		// Companions carried by the leaving player are released.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> CompanionLife.releaseCarried(handler.player));
		// On shutdown the same release is applied to each player still on the server's player
		// list.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> server.getPlayerList().getPlayers().forEach(CompanionLife::releaseCarried));
		// prepare receives the factory before the registry loops below read PETS and PLAY_BALL.
		CalsaRoContent.prepare(new CalsaRoContent.TypeFactory() {
			@Override
			public <T extends Entity> EntityType<T> create(String id, EntityType.EntityFactory<T> factory, MobCategory category, float width, float height, int trackingChunks, int interval) {
				// Width and height become fixed dimensions, trackingChunks sets the tracking range
				// in chunks, and interval sets the tracked update rate.
				return FabricEntityTypeBuilder.create(category, factory).dimensions(EntityDimensions.fixed(width, height)).trackRangeChunks(trackingChunks).trackedUpdateRate(interval).build();
			}
		});
		// Each map key, passed through CalsaRoContent.id, becomes that type's registry id; the
		// same scheme follows for blocks and items.
		CalsaRoContent.PETS.forEach((key, type) -> Registry.register(BuiltInRegistries.ENTITY_TYPE, CalsaRoContent.id(key), type));
		Registry.register(BuiltInRegistries.ENTITY_TYPE, CalsaRoContent.id("play_ball_actor"), CalsaRoContent.PLAY_BALL);
		CalsaRoContent.STATIONS.forEach((key, block) -> Registry.register(BuiltInRegistries.BLOCK, CalsaRoContent.id(key), block));
		Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, CalsaRoContent.id("station"), CalsaRoContent.STATION_ENTITY);
		CalsaRoContent.ITEMS.forEach((key, item) -> Registry.register(BuiltInRegistries.ITEM, CalsaRoContent.id(key), item));
		for (CreativeCatalog.Category category : CreativeCatalog.CATEGORIES) {
			// There is one creative tab per category, with a translated title from
			// category.title(), an icon from the item whose key is category.icon(), and entries
			// added in category.items() order.
			Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, CalsaRoContent.id(category.id()), FabricItemGroup.builder().title(Component.translatable(category.title())).icon(() -> new ItemStack(CalsaRoContent.ITEMS.get(category.icon()))).displayItems((parameters, output) -> category.items().forEach(key -> output.accept(CalsaRoContent.ITEMS.get(key)))).build());
		}
		CalsaRoContent.PETS.forEach((key, type) -> {
			FabricDefaultAttributeRegistry.register(type, RodentEntity.attributes(key).build());
			// Natural spawns must also pass CalsaRoSpawning.test for this pet key at the chosen
			// position.
			SpawnPlacementsAccessor.calsaro$register(type, SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (entityType, level, reason, pos, random) -> CalsaRoSpawning.test(key, level, pos));
			// A biome qualifies when its id string is in the pet's biome list; spawns come in
			// groups of 1 to 2 at the pet's weight.
			BiomeModifications.addSpawn(context -> CalsaRoSpawning.biomes(key).contains(context.getBiomeKey().location().toString()), MobCategory.CREATURE, type, CalsaRoSpawning.weight(key), 1, 2);
		});
	}
}
