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
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_4048;
import net.minecraft.class_7923;

public final class CalsaRoFabric implements ModInitializer {
	public void onInitialize() {
		// This runs when a player object is replaced by a copy; alive tells whether that happened
		// without death, and copyModes gets both the old and the new player.
		ServerPlayerEvents.COPY_FROM.register((ServerPlayerEvents.CopyFrom) (before, after, alive) -> CompanionControls.copyModes(before, after));
		// Companions carried by the leaving player are released.
		ServerPlayConnectionEvents.DISCONNECT.register((ServerPlayConnectionEvents.Disconnect) (handler, server) -> CompanionLife.releaseCarried(handler.field_14140));
		// On shutdown the same release is applied to each player still on the server's player
		// list.
		ServerLifecycleEvents.SERVER_STOPPING.register((ServerLifecycleEvents.ServerStopping) server -> server.method_3760().method_14571().forEach(CompanionLife::releaseCarried));
		// prepare receives the factory before the registry loops below read PETS and PLAY_BALL.
		CalsaRoContent.prepare(new CalsaRoContent.TypeFactory() {
			@Override
			public <T extends class_1297> class_1299<T> create(String id, class_1299.class_4049<T> factory, class_1311 category, float width, float height, int trackingChunks, int interval) {
				// Width and height become fixed dimensions, trackingChunks sets the tracking range
				// in chunks, and interval sets the tracked update rate.
				return FabricEntityTypeBuilder.create(category, factory).dimensions(class_4048.method_18384(width, height)).trackRangeChunks(trackingChunks).trackedUpdateRate(interval).build();
			}
		});
		// Each map key, passed through CalsaRoContent.id, becomes that type's registry id; the
		// same scheme follows for blocks and items.
		CalsaRoContent.PETS.forEach((key, type) -> class_2378.method_10230(class_7923.field_41177, CalsaRoContent.id(key), type));
		class_2378.method_10230(class_7923.field_41177, CalsaRoContent.id("play_ball_actor"), CalsaRoContent.PLAY_BALL);
		CalsaRoContent.STATIONS.forEach((key, block) -> class_2378.method_10230(class_7923.field_41175, CalsaRoContent.id(key), block));
		class_2378.method_10230(class_7923.field_41181, CalsaRoContent.id("station"), CalsaRoContent.STATION_ENTITY);
		CalsaRoContent.ITEMS.forEach((key, item) -> class_2378.method_10230(class_7923.field_41178, CalsaRoContent.id(key), item));
		for (CreativeCatalog.Category category : CreativeCatalog.CATEGORIES) {
			// There is one creative tab per category, with a translated title from
			// category.title(), an icon from the item whose key is category.icon(), and entries
			// added in category.items() order.
			class_2378.method_10230(class_7923.field_44687, CalsaRoContent.id(category.id()), FabricItemGroup.builder().method_47321(class_2561.method_43471(category.title())).method_47320(() -> new class_1799(CalsaRoContent.ITEMS.get(category.icon()))).method_47317((parameters, output) -> category.items().forEach(key -> output.method_45421(CalsaRoContent.ITEMS.get(key)))).method_47324());
		}
		CalsaRoContent.PETS.forEach((key, type) -> {
			FabricDefaultAttributeRegistry.register(type, RodentEntity.attributes(key).method_26866());
			// Natural spawns must also pass CalsaRoSpawning.test for this pet key at the chosen
			// position.
			SpawnPlacementsAccessor.calsaro$register(type, class_1317.class_1319.field_19350, class_2902.class_2903.field_13203, (entityType, level, reason, pos, random) -> CalsaRoSpawning.test(key, level, pos));
			// A biome qualifies when its id string is in the pet's biome list; spawns come in
			// groups of 1 to 2 at the pet's weight.
			BiomeModifications.addSpawn(context -> CalsaRoSpawning.biomes(key).contains(context.getBiomeKey().method_29177().toString()), class_1311.field_6294, type, CalsaRoSpawning.weight(key), 1, 2);
		});
	}
}
