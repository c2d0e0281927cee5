/*
 * Client-only mod-bus subscriber that registers entity and block-entity renderers and a
 * resource-reload listener. On the first renderer registration it also adds game-bus listeners
 * that tick the journal and optional gallery after each client tick and draw the inspector HUD
 * after the GUI.
 */
package com.calsaro.neoforge;

import com.calsaro.CalsaRoContent;
import com.calsaro.client.BedrockResources;
import com.calsaro.client.InspectorHud;
import com.calsaro.client.JournalClient;
import com.calsaro.client.NativeGallery;
import com.calsaro.client.PlayBallRenderer;
import com.calsaro.client.RodentRenderer;
import com.calsaro.client.StationRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "calsaro", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CalsaRoNeoForgeClient {

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The static flag guards the game-bus listeners if RegisterRenderers fires again.
        if (!clientHooksInstalled) {
            // Game-bus client hooks are registered only once.
            NeoForge.EVENT_BUS.addListener(CalsaRoNeoForgeClient::clientTick);
            NeoForge.EVENT_BUS.addListener(CalsaRoNeoForgeClient::hud);
            clientHooksInstalled = true;
        }
        // Every pet species shares RodentRenderer.
        CalsaRoContent.PETS.values().forEach(type ->
            event.registerEntityRenderer(type, RodentRenderer::new));
        event.registerEntityRenderer(CalsaRoContent.PLAY_BALL, PlayBallRenderer::new);
        event.registerBlockEntityRenderer(
                CalsaRoContent.STATION_ENTITY, StationRenderer::new);
    }

    @SubscribeEvent
    public static void reloadListeners(RegisterClientReloadListenersEvent event) {
        // Each client resource reload calls BedrockResources.clear, so the next use starts from
        // the reloaded resources.
        event.registerReloadListener((ResourceManagerReloadListener)
                manager -> BedrockResources.clear());
    }

    /**
     * Set by renderers after the game-bus listeners are added.
     */
    private static boolean clientHooksInstalled;
    /**
     * The journal ticks every client tick; the gallery is tried only when the calsaro.gallery
     * system property is "true".
     */
    private static void clientTick(ClientTickEvent.Post event) {
        JournalClient.tick(Minecraft.getInstance());
        if (Boolean.getBoolean("calsaro.gallery")) {
            NativeGallery.startIfRequested(Minecraft.getInstance());
        }
    }

    private CalsaRoNeoForgeClient() {}

    /**
     * Runs after the GUI has been drawn, so the inspector is drawn on top.
     */
    private static void hud(RenderGuiEvent.Post event) {
        InspectorHud.render(event.getGuiGraphics());
    }
}
