/*
 * Client-side checks run in a started Fabric client. Each test hands the name of a static method
 * to the launcher, which runs that body inside the game class loader. The bodies share one client,
 * started on first use by client(). Helpers open the journal from the book, place a lens and a
 * tamed pet in front of the player, find and press widgets by translation key, and collect the
 * last frame's vertices by texture. The bodies cover the start hooks, journal search and cover
 * choice, renaming, animated rendering, the pet screen and the inspector's line of sight.
 */
package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.calsaro.client.BedrockResources;
import com.calsaro.client.CozyNameScreen;
import com.calsaro.client.InspectorHud;
import com.calsaro.client.JournalPetScreen;
import com.calsaro.client.JournalPreferences;
import com.calsaro.client.JournalScreen;
import com.calsaro.client.PerformanceVfx;
import com.calsaro.entity.RodentEntity;
import com.calsaro.ui.JournalDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Client jobs through the Fabric client start; each body runs inside the host's game class loader. */
class ClientJobsTest {
    /**
     * Each string must match a static, no-argument method below, because the body is found by
     * name; renaming a method breaks its test.
     */
    @Test void clientStart() throws Throwable { host.Launcher.inGame(getClass(), "clientStartInGame"); }
    @Test void journalOpensFromTheBook() throws Throwable { host.Launcher.inGame(getClass(), "journalInGame"); }
    @Test void nameScreenRenamesThePet() throws Throwable { host.Launcher.inGame(getClass(), "nameScreenInGame"); }
    @Test void petVerticesFollowTheAnimation() throws Throwable { host.Launcher.inGame(getClass(), "renderInGame"); }
    @Test void profileOpensThePetScreen() throws Throwable { host.Launcher.inGame(getClass(), "petScreenInGame"); }
    @Test void inspectorStopsAtWalls() throws Throwable { host.Launcher.inGame(getClass(), "inspectorInGame"); }

    /**
     * Null until the first client() call starts the host and the client; later calls reuse it.
     */
    private static Minecraft client;
    static Minecraft client() throws Exception {
        if (client == null) { host.Host.start("fabric"); client = host.Host.startClient("fabric"); }
        // Each body begins with no screen open, whatever an earlier body left behind.
        client.setScreen(null);
        return client;
    }
    static void ticks(Minecraft mc, int n) { for (int i = 0; i < n; i++) host.Host.clientTick(mc); }

    static void clientStartInGame() throws Exception { checkClientStart(client()); }

    /** What a loader's client start hooks up: renderers, the reload listener, the end-of-tick journal hook and the HUD. */
    static void checkClientStart(Minecraft mc) {
        assertTrue(EntityRenderers.PROVIDERS.keySet().containsAll(CalsaRoContent.PETS.values()));
        assertTrue(EntityRenderers.PROVIDERS.containsKey(CalsaRoContent.PLAY_BALL));
        assertTrue(BlockEntityRenderers.PROVIDERS.containsKey(CalsaRoContent.STATION_ENTITY));
        // The generation must rise by exactly one for one reload, which shows the reload listener
        // ran once.
        int generation = BedrockResources.generation();
        mc.reloadResourcePacks();
        assertEquals(generation + 1, BedrockResources.generation());
        openJournal(mc);
        mc.setScreen(null);
        lensOnPet(mc);
        assertTrue(hudShown(mc));
        // A pitch of -60 tilts the view upward, away from the pet below, so the HUD must
        // disappear.
        mc.player.setXRot(-60);
        assertFalse(hudShown(mc));
    }

    /** Puts the companion book in hand once its cooldown from an earlier use has run out. */
    static void holdBook(Minecraft mc) {
        var book = CalsaRoContent.ITEMS.get("companion_book");
        // The server is ticked up to 100 times while the cooldown lasts; the book is equipped
        // either way once the loop ends.
        for (int i = 0; i < 100 && mc.player.getCooldowns().isOnCooldown(book); i++) mc.player.getServer().tickServer();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(book));
    }

    static JournalScreen openJournal(Minecraft mc) {
        holdBook(mc);
        mc.player.gameMode.useItem(mc.player, mc.level, mc.player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Two client ticks pass before mc.screen is checked, giving the screen opened by the use
        // time to be in place.
        ticks(mc, 2);
        return assertInstanceOf(JournalScreen.class, mc.screen);
    }

    /** The player holds the lens and looks down at a tamed pet 1.6 blocks ahead. */
    static RodentEntity lensOnPet(Minecraft mc) {
        var player = mc.player;
        // Centres the player in its block with yaw 0 and pitch 45, so it faces +Z looking down
        // toward where the pet is then put.
        player.moveTo(Math.floor(player.getX()) + 0.5, player.getY(), Math.floor(player.getZ()) + 0.5, 0, 45);
        RodentEntity pet = ServerJobsTest.tamed(player, "hamster");
        pet.moveTo(player.getX(), player.getY(), player.getZ() + 1.6, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CalsaRoContent.ITEMS.get("companion_lens")));
        return pet;
    }

    /** Draws a frame with no screen open: anything besides the cleared sky colour is the HUD. */
    static boolean hudShown(Minecraft mc) {
        mc.renderFrame(1, 0, 0);
        var image = mc.getMainRenderTarget().image();
        // Every pixel is compared with the top-left one, which is taken as the sky; the scan stops
        // at the first difference, so this relies on the HUD never covering that corner.
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) if (image.getRGB(x, y) != image.getRGB(0, 0)) return true;
        return false;
    }

    static void journalInGame() throws Exception {
        Minecraft mc = client();
        assertTrue(JournalPreferences.choose("rat"));
        // An unknown id is refused before anything is written, so the rat saved just above stays
        // the cover.
        assertFalse(JournalPreferences.choose("dragon"));
        JournalScreen journal = openJournal(mc);
        press(journal, "rm.journal.change_species");
        type(journal, "fluffy");
        assertEquals(List.of("entity.calsaro.fluffy_hamster"), entries(journal));
        press(journal, "entity.calsaro.fluffy_hamster");
        // Using the cover saves it through JournalPreferences, so cover() reads fluffy_hamster
        // back from the file and the rat choice is replaced.
        press(journal, "rm.journal.use_cover");
        assertEquals("fluffy_hamster", JournalPreferences.cover());
        // Whether the text is appended to "fluffy" or typed alone, "zzz" matches no species, so
        // the list must be empty.
        type(journal, "zzz");
        assertEquals(List.of(), entries(journal));
    }

    /** The translation key of a widget's message; empty for anything else. */
    static String key(Object child) {
        // Non-widget children and widgets whose message is plain text give the empty string, so
        // they never match a real key.
        return child instanceof AbstractWidget w && w.getMessage().getContents() instanceof TranslatableContents t ? t.getKey() : "";
    }
    static AbstractWidget widget(Screen screen, String key) {
        // Takes the first match in child order and fails with an AssertionError naming the key
        // when none is found.
        return screen.children().stream().filter(c -> key(c).equals(key)).map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no widget " + key));
    }
    static void press(Screen screen, String key) {
        AbstractWidget w = widget(screen, key);
        // Clicks the widget's centre through the screen with button 0, so the screen's own click
        // routing chooses the widget.
        screen.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }
    /** Clicks the search box, then types into it. */
    static void type(Screen screen, String text) {
        EditBox search = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
        // A click just inside the box's corner gives it focus, so the typed characters reach it.
        screen.mouseClicked(search.getX() + 1, search.getY() + 1, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }
    /** The atlas entries the list shows. */
    static List<String> entries(Screen screen) {
        var titles = JournalDefinition.SPECIES.stream().map(JournalDefinition.Entry::title).toList();
        // Keeps only children whose key is a species title, in child order, which leaves out the
        // other translated buttons.
        return screen.children().stream().map(ClientJobsTest::key).filter(titles::contains).toList();
    }

    static void petScreenInGame() throws Exception {
        Minecraft mc = client();
        ServerJobsTest.tamed(mc.player, "rat"); // the tamed rat the nearby page lists
        JournalScreen journal = openJournal(mc);
        press(journal, "rm.journal.nearby");
        ticks(mc, 10); // the book's cooldown runs out while the page is read
        press(journal, "entity.calsaro.rat");
        ticks(mc, 2);
        JournalPetScreen screen = assertInstanceOf(JournalPetScreen.class, mc.screen);
        // The last card of the third row is the guide: the server opens the book's guide, which the journal replaces.
        int x = (screen.width - 9 * 22 - 24) / 2, y = (screen.height - 3 * 22 - 76) / 2;
        // Column 8, row 2 starts at x+12+8*22, y+44+2*22; adding 5 lands inside the 20-pixel card,
        // which is slot 2*9+8 = 26.
        screen.mouseClicked(x + 12 + 8 * 22 + 5, y + 44 + 2 * 22 + 5, 0);
        ticks(mc, 2);
        assertInstanceOf(JournalScreen.class, mc.screen);
    }

    static void inspectorInGame() throws Exception {
        Minecraft mc = client();
        RodentEntity pet = lensOnPet(mc);
        assertSame(pet, InspectorHud.target(mc));
        BlockPos wall = BlockPos.containing(mc.player.getX(), mc.player.getY(), mc.player.getZ() + 1);
        mc.level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        // Stone one block ahead lies between the player and the pet 1.6 blocks away, so the lens
        // finds no target and the HUD is not drawn.
        assertNull(InspectorHud.target(mc));
        assertFalse(hudShown(mc));
        // The wall is removed so later bodies that share this world find the space clear.
        mc.level.setBlock(wall, Blocks.AIR.defaultBlockState(), 3);
    }

    static void nameScreenInGame() throws Exception {
        Minecraft mc = client();
        RodentEntity pet = ServerJobsTest.tamed(mc.player, "hamster");
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.NAME_TAG));
        mc.player.interactOn(pet, InteractionHand.MAIN_HAND);
        ticks(mc, 2);
        CozyNameScreen screen = assertInstanceOf(CozyNameScreen.class, mc.screen);
        assertEquals("Cancel", widget(screen, "gui.cancel").getMessage().getString());
        // Key 257 is GLFW's Enter; pressed with an empty box, it must leave the pet unnamed.
        screen.keyPressed(257, 0, 0);
        assertFalse(pet.hasCustomName());
        for (char c : "Pip".toCharArray()) screen.charTyped(c, 0);
        screen.keyPressed(257, 0, 0);
        assertEquals("Pip", pet.getCustomName().getString());
        // The name now shows above the pet, framed by the paw.
        var paw = CalsaRoContent.id("textures/ui/companion_names/paw.png");
        ticks(mc, 1);
        // One tick lets the name tag render; any vertex drawn with the paw texture shows its frame
        // was drawn.
        assertFalse(vertices(mc, paw).isEmpty());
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
        // Resting and walking frames must emit the same number of vertices, so the same model is
        // drawn, but at other positions, so the animation moved it.
        assertEquals(resting.size(), walking.size());
        assertNotEquals(resting, walking);
        // A treat makes the pet do a trick, whose timed event sets off particles drawn with the performance texture.
        // It comes before the station below, which would draw the pet to it and keep it too busy for tricks.
        pet.getNavigation().stop();
        pet.setPos(mc.player.getX() + 1.5, mc.player.getY(), mc.player.getZ());
        ticks(mc, 2);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CalsaRoContent.ITEMS.get("companion_treat")));
        // The total is taken before the treat because the map may already hold counts from earlier
        // work; only growth is checked.
        long emitted = PerformanceVfx.emissions.values().stream().mapToLong(Long::longValue).sum();
        mc.player.interactOn(pet, InteractionHand.MAIN_HAND);
        ticks(mc, 10);
        assertTrue(PerformanceVfx.emissions.values().stream().mapToLong(Long::longValue).sum() > emitted);
        assertFalse(vertices(mc, CalsaRoContent.id("textures/particle/paws_performance.png")).isEmpty());
        // A station and a play ball are drawn from their own bedrock models too.
        mc.level.setBlock(BlockPos.containing(mc.player.getX() - 2, mc.player.getY(), mc.player.getZ()), CalsaRoContent.STATIONS.get("exercise_wheel").defaultBlockState(), 3);
        var ball = CalsaRoContent.PLAY_BALL.create(mc.level);
        ball.setPos(mc.player.getX(), mc.player.getY(), mc.player.getZ() - 2);
        mc.level.addFreshEntity(ball);
        ticks(mc, 1);
        // The play ball's texture is also read from a station entry named play_ball, the same way
        // as the wheel's.
        for (String station : List.of("exercise_wheel", "play_ball")) {
            assertFalse(vertices(mc, BedrockResources.location(Catalog.station(station).get("texture").getAsString())).isEmpty(), station);
        }
    }

    /** The vertices the last frame emitted with the pet's texture. */
    static List<MultiBufferSource.Vertex> vertices(Minecraft mc, RodentEntity pet) {
        // Uses the texture that the pet's own renderer reports, then filters as below.
        return vertices(mc, mc.getEntityRenderDispatcher().getRenderer(pet).getTextureLocation(pet));
    }

    /** The vertices the last frame emitted with the texture. */
    static List<MultiBufferSource.Vertex> vertices(Minecraft mc, ResourceLocation texture) {
        // Keeps the entries of the last batch whose key has exactly this texture and joins their
        // vertices in stream order; an unused texture gives an empty list.
        return mc.renderBuffers().bufferSource().lastBatch().entrySet().stream().filter(e -> e.getKey().texture().equals(texture)).flatMap(e -> e.getValue().stream()).toList();
    }
}
