/*
 * Client setup: draws the inspector HUD each frame, ticks the journal at the end of every client
 * tick, binds renderers to each pet type, the play ball and the station block entity, and clears
 * BedrockResources whenever client resources reload.
 */
package com.calsaro.fabric;

import com.calsaro.CalsaRoContent;
import com.calsaro.client.BedrockResources;
import com.calsaro.client.InspectorHud;
import com.calsaro.client.JournalClient;
import com.calsaro.client.NativeGallery;
import com.calsaro.client.PlayBallRenderer;
import com.calsaro.client.RodentRenderer;
import com.calsaro.client.StationRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class CalsaRoFabricClient implements ClientModInitializer {
	public void onInitializeClient() {
		HudRenderCallback.EVENT.register((g, t) -> InspectorHud.render(g));
		ClientTickEvents.END_CLIENT_TICK.register(JournalClient::tick);
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case,
		// so without -Dcalsaro.gallery=true the gallery hook is never registered.
		if (Boolean.getBoolean("calsaro.gallery")) ClientTickEvents.END_CLIENT_TICK.register(NativeGallery::startIfRequested);
		// Every pet type shares the RodentRenderer constructor.
		CalsaRoContent.PETS.values().forEach(type -> EntityRendererRegistry.register(type, RodentRenderer::new));
		EntityRendererRegistry.register(CalsaRoContent.PLAY_BALL, PlayBallRenderer::new);
		BlockEntityRendererRegistry.register(CalsaRoContent.STATION_ENTITY, StationRenderer::new);
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
			// Fabric uses this id to identify the listener.
			public ResourceLocation getFabricId() { return CalsaRoContent.id("bedrock_assets"); }
			// BedrockResources.clear runs on every client resource reload.
			public void onResourceManagerReload(ResourceManager manager) { BedrockResources.clear(); }
		});
	}
}
