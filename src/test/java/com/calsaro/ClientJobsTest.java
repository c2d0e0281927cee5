package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.calsaro.client.BedrockResources;
import com.calsaro.client.CozyNameScreen;
import com.calsaro.client.JournalPreferences;
import com.calsaro.client.JournalScreen;
import com.calsaro.entity.RodentEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Client jobs through the Fabric client start; each body runs inside the host's game class loader. */
class ClientJobsTest {
    @Test void clientStart() throws Throwable { host.Launcher.inGame(getClass(), "clientStartInGame"); }
    @Test void journalOpensFromTheBook() throws Throwable { host.Launcher.inGame(getClass(), "journalInGame"); }
    @Test void nameScreenRenamesThePet() throws Throwable { host.Launcher.inGame(getClass(), "nameScreenInGame"); }
    @Test void petVerticesFollowTheAnimation() throws Throwable { host.Launcher.inGame(getClass(), "renderInGame"); }

    private static Minecraft client;
    static Minecraft client() throws Exception {
        if (client == null) { host.Host.start("fabric"); client = host.Host.startClient("fabric"); }
        client.setScreen(null);
        return client;
    }
    static void ticks(Minecraft mc, int n) { for (int i = 0; i < n; i++) host.Host.clientTick(mc); }

    static void clientStartInGame() throws Exception {
        Minecraft mc = client();
        assertTrue(EntityRenderers.PROVIDERS.keySet().containsAll(CalsaRoContent.PETS.values()));
        assertTrue(EntityRenderers.PROVIDERS.containsKey(CalsaRoContent.PLAY_BALL));
        assertTrue(BlockEntityRenderers.PROVIDERS.containsKey(CalsaRoContent.STATION_ENTITY));
        assertEquals(1, mc.hudListeners.size());
        int generation = BedrockResources.generation();
        mc.reloadResourcePacks();
        assertEquals(generation + 1, BedrockResources.generation());
    }

    static void journalInGame() throws Exception {
        Minecraft mc = client();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CalsaRoContent.ITEMS.get("companion_book")));
        mc.player.gameMode.useItem(mc.player, mc.level, mc.player.getMainHandItem(), InteractionHand.MAIN_HAND);
        ticks(mc, 2);
        assertInstanceOf(JournalScreen.class, mc.screen);
        assertTrue(JournalPreferences.choose("rat"));
        assertEquals("rat", JournalPreferences.cover());
        assertFalse(JournalPreferences.choose("dragon"));
    }

    static void nameScreenInGame() throws Exception {
        Minecraft mc = client();
        RodentEntity pet = ServerJobsTest.tamed(mc.player, "hamster");
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.NAME_TAG));
        mc.player.interactOn(pet, InteractionHand.MAIN_HAND);
        ticks(mc, 2);
        CozyNameScreen screen = assertInstanceOf(CozyNameScreen.class, mc.screen);
        screen.keyPressed(257, 0, 0);
        assertFalse(pet.hasCustomName());
        for (char c : "Pip".toCharArray()) screen.charTyped(c, 0);
        screen.keyPressed(257, 0, 0);
        assertEquals("Pip", pet.getCustomName().getString());
    }

    static void renderInGame() throws Exception {
        Minecraft mc = client();
        RodentEntity pet = ServerJobsTest.tamed(mc.player, "gerbil");
        pet.setPos(mc.player.getX() + 2, mc.player.getY(), mc.player.getZ());
        ticks(mc, 3);
        List<MultiBufferSource.Vertex> resting = vertices(mc, pet);
        assertFalse(resting.isEmpty());
        pet.getNavigation().moveTo(mc.player.getX() + 8, mc.player.getY(), mc.player.getZ() + 6, 1.2);
        ticks(mc, 6);
        List<MultiBufferSource.Vertex> walking = vertices(mc, pet);
        assertEquals(resting.size(), walking.size());
        assertNotEquals(resting, walking);
    }

    /** The vertices the last frame emitted with the pet's texture. */
    static List<MultiBufferSource.Vertex> vertices(Minecraft mc, RodentEntity pet) {
        var texture = mc.getEntityRenderDispatcher().getRenderer(pet).getTextureLocation(pet);
        return mc.renderBuffers().bufferSource().lastBatch().entrySet().stream().filter(e -> e.getKey().texture().equals(texture)).flatMap(e -> e.getValue().stream()).toList();
    }
}
