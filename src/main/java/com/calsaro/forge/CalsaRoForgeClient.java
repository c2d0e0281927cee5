/*
 * Client-only hooks on the mod bus. They register renderers for the pets, the play ball and the
 * station block entity, plus a reload listener that empties the Bedrock resource cache. The first
 * renderer event also attaches a client-tick listener and a HUD listener to the game bus. The tick
 * listener drives the journal and, on request, the gallery. The HUD listener draws the inspector.
 */
package com.calsaro.forge;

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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "calsaro", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CalsaRoForgeClient {
  private CalsaRoForgeClient() {}

  /**
   * This static flag keeps the two game-bus listeners from being attached twice if the renderer
   * event fires again.
   */
  private static boolean clientHooksInstalled;

  @SubscribeEvent
  public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
    if (!clientHooksInstalled) {
      // The client tick and HUD hooks are installed once on the game event bus.
      MinecraftForge.EVENT_BUS.addListener(
          CalsaRoForgeClient::clientTick);
      MinecraftForge.EVENT_BUS.addListener(
          CalsaRoForgeClient::hud);
      clientHooksInstalled = true;
    }
    // Every pet type shares RodentRenderer.
    CalsaRoContent.PETS.values().forEach(type ->
        event.registerEntityRenderer(type, RodentRenderer::new));
    event.registerEntityRenderer(CalsaRoContent.PLAY_BALL, PlayBallRenderer::new);
    event.registerBlockEntityRenderer(CalsaRoContent.STATION_ENTITY, StationRenderer::new);
  }

  @SubscribeEvent
  public static void reloadListeners(RegisterClientReloadListenersEvent event) {
    // Resource reloads clear the cached Bedrock resources.
    event.registerReloadListener((ResourceManagerReloadListener)
        manager -> BedrockResources.clear());
  }

  private static void clientTick(TickEvent.ClientTickEvent event) {
    // ClientTickEvent fires in both the START and END phases, so this filter runs the work once
    // per tick.
    if (event.phase == TickEvent.Phase.END) {
      JournalClient.tick(Minecraft.getInstance());
      // The property is read every tick. The gallery is asked to start only while
      // calsaro.gallery is "true".
      if (Boolean.getBoolean("calsaro.gallery")) {
        NativeGallery.startIfRequested(Minecraft.getInstance());
      }
    }
  }

  /**
   * RenderGuiEvent.Post fires after the game GUI has drawn, so the inspector is drawn after it.
   */
  private static void hud(RenderGuiEvent.Post event) {
    InspectorHud.render(event.getGuiGraphics());
  }

}
