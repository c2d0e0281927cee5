/*
 * Picks a development capture mode from system properties and, for the gallery mode, opens a paged
 * screen of rendered pets, stations and hats that saves one screenshot per page. After ten
 * consecutive idle title-screen calls it switches the GUI scale to 2 and builds every tile with
 * its pose, computed once up front. Rendering draws up to 24 tiles plus a strip of inventory
 * icons; after 90 frames it grabs a screenshot. When the screenshot callback reports success, tick
 * waits 750 ms, then moves to the next page or restores the GUI scale and stops the client.
 */
package com.calsaro.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calsaro.Catalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.client.animation.BedrockAnimator;
import com.calsaro.client.animation.MolangContext;
import com.calsaro.client.model.Pose;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Development-only real Minecraft rendering screenshots for visual QA. */
public final class NativeGallery {
    private NativeGallery() {}
    private static boolean started;
    /**
     * Reset whenever the title screen is not idle, so the gallery needs ten consecutive idle
     * calls.
     */
    private static int readyTicks;

    public static void startIfRequested(Minecraft minecraft) {
        // Properties are checked in this order; the first one that is set takes the call, and the
        // gallery itself never starts.
        if (Boolean.getBoolean("calsaro.journalReview")) {
            NativeJournalReview.tick(minecraft);
            return;
        }
        if (Boolean.getBoolean("calsaro.polishReview")) {
            NativeMotionPolishReview.startIfRequested(minecraft);
            return;
        }
        if (Boolean.getBoolean("calsaro.companionReview")) {
            NativeCompanionReview.startIfRequested(minecraft);
            return;
        }
        if (Boolean.getBoolean("calsaro.motionReview")) {
            NativeMotionReview.startIfRequested(minecraft);
            return;
        }
        if (!Boolean.getBoolean("calsaro.gallery") || started) return;
        if (!(minecraft.screen instanceof TitleScreen) || minecraft.getOverlay() != null) {
            readyTicks = 0;
            return;
        }
        // Wait a few ticks on an idle title screen before opening the gallery.
        if (++readyTicks < 10) return;
        started = true;
        // The previous scale is kept so that it can be restored on exit or when the screen is
        // removed.
        int oldScale = minecraft.options.guiScale().get();
        minecraft.options.guiScale().set(2);
        minecraft.resizeDisplay();
        minecraft.setScreen(new GalleryScreen(oldScale));
    }

    /**
     * pouch feeds rm:cheek_level, time is the animation life time in seconds, theme is a station
     * theme index and coat indexes the species variants.
     */
    private record Tile(String title, String species, String station, String hat, int pouch,
        double time, int theme, int coat) {
        Tile(String title, String species, String station, String hat, int pouch, double time) {
            // The short form defaults theme to 7, the value also used below for stations without a
            // themes list, and uses coat 0.
            this(title, species, station, hat, pouch, time, 7, 0);
        }
    }

    private static final class GalleryScreen extends Screen {
        private final List<Tile> tiles = new ArrayList<>();
        private final List<Pose> petPoses = new ArrayList<>();
        private final List<ItemStack> inventoryIcons = new ArrayList<>();
        private final int oldScale;
        private int frames;
        private int page;
        private boolean requested;
        private long capturedAt;

        GalleryScreen(int oldScale) {
            super(Component.literal("Paws & Claws native rendering QA"));
            this.oldScale = oldScale;
            CalsaRoContent.ITEMS.forEach((id, item) -> {
                // Spawn eggs and pet_cannon are left out of the icon strip.
                if (!id.endsWith("_spawn_egg") && !id.equals("pet_cannon")) inventoryIcons.add(new ItemStack(item));
            });
            // Tile order: one per species, hand-picked showcases, every coat of every species,
            // every theme of every station, then every hat; petPoses is filled in the same order,
            // so its indexes match.
            for (String animal : Catalog.SPECIES.keySet()) tiles.add(new Tile(label(animal), animal, "", "", 0, 1.25));
            tiles.add(new Tile("Hat + full pouches", "hamster", "", "hat_explorer", 3, 1.25));
            tiles.add(new Tile("Exercise wheel", "hamster", "exercise_wheel", "", 0, 0.80));
            tiles.add(new Tile("Cushion bed", "fluffy_hamster", "cushion_bed", "", 0, 1.25));
            tiles.add(new Tile("Water bottle", "hamster", "water_bottle", "", 0, 1.25));
            tiles.add(new Tile("Seed bowl", "hamster", "seed_bowl", "", 0, 0.80));
            tiles.add(new Tile("Gated pet hide", "mouse", "pet_carrier", "", 0, 1.25));
            tiles.add(new Tile("Seesaw", "hamster", "seesaw", "", 0, 0.80));
            tiles.add(new Tile("Trampoline", "mouse", "trampoline", "", 0, 0.35));
            tiles.add(new Tile("Gnaw toy", "hamster", "gnaw_toy", "", 0, 1.00));
            tiles.add(new Tile("Play ball", "hamster", "play_ball", "", 0, 0.80));
            tiles.add(new Tile("Soft hammock", "rat", "hammock", "", 0, 1.25));
            tiles.add(new Tile("Dust bath", "chinchilla", "dust_bath", "", 0, 1.25));
            tiles.add(new Tile("Branch perch", "squirrel", "branch_perch", "", 0, 1.25));
            for (String animal : Catalog.SPECIES.keySet()) {
                JsonArray variants = Catalog.species(animal).getAsJsonArray("variants");
                for (int coat = 0; coat < variants.size(); coat++) tiles.add(new Tile(label(animal) + " / "
                        + variants.get(coat).getAsJsonObject().get("key").getAsString(), animal, "", "", 0, 1.25, 7, coat));
            }
            for (String id : Catalog.STATIONS.keySet()) {
                JsonObject station = Catalog.station(id);
                // A station tile shows the first species the station lists.
                String animal = station.getAsJsonArray("species").get(0).getAsString();
                // A station without themes produces a single tile titled "base" with theme 7.
                int colours = station.has("themes") ? station.getAsJsonArray("themes").size() : 1;
                for (int color = 0; color < colours; color++) tiles.add(new Tile(label(id) + " / "
                    + (colours == 1 ? "base" : station.getAsJsonArray("themes").get(color).getAsString()), animal,
                    id, "", 0, 0.80, colours == 1 ? 7 : color, 0));
            }
            for (String hat : Catalog.HATS.keySet()) tiles.add(new Tile(label(hat), "hamster", "", hat, 0, 1.25));
            for (Tile tile : tiles) {
                // This context is only used for station clips; plain tiles use their animator's
                // own context.
                MolangContext context = new MolangContext(31L).query("life_time", tile.time)
                    .query("is_on_ground", 1).property("rm:cheek_level", tile.pouch).property("rm:active", 1).property("rm:fill", 4);
                Pose pose;
                // A plain tile gets a fresh animator with seed 31 stepped once, so each card shows
                // one frozen frame.
                if (tile.station.isEmpty()) {
                    BedrockAnimator animator = BedrockResources.definition(tile.species).create(31L);
                    animator.context().query("life_time", tile.time).query("delta_time", 0.05)
                        .query("is_on_ground", 1).property("rm:cheek_level", tile.pouch);
                    pose = animator.step();
                }
                else pose = BedrockResources.clip(Catalog.str(Catalog.station(tile.station), "animationPrefix", "") + tile.species, tile.time, context);
                petPoses.add(pose);
            }
        }

        @Override public boolean isPauseScreen() { return false; }

        @Override public void tick() {
            // Nothing happens until a capture callback has set capturedAt and 750 ms have passed;
            // setting calsaro.gallery.exit to "false" leaves the last page on screen.
            if (capturedAt > 0 && System.currentTimeMillis() - capturedAt > 750
                && !"false".equals(System.getProperty("calsaro.gallery.exit", "true"))) {
                // With 50 tiles, pages 0, 1 and 2 are shown; after page 2, 3 * 24 = 72 is at least
                // 50, so the client stops.
                if ((page + 1) * 24 < tiles.size()) {
                    page++;
                    // Clearing these counters lets the next page wait another 90 frames and take
                    // its own screenshot.
                    frames = 0;
                    requested = false;
                    capturedAt = 0;
                }
                else {
                    minecraft.options.guiScale().set(oldScale);
                    minecraft.stop();
                }
            }
        }

        @Override public void removed() { minecraft.options.guiScale().set(oldScale); minecraft.resizeDisplay(); }

        @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(0, 0, width, height, 0xFF14252A);
            graphics.drawString(font, "PAWS & CLAWS", 18, 13, 0xFFF6EBCB, false);
            graphics.drawString(font, "JAVA / NATIVE RENDERING", 18, 27, 0xFF86C9C0, false);
            String version = "Minecraft " + SharedConstants.getCurrentVersion().getName() + "  |  original geometry + pixel atlases";
            graphics.drawString(font, version, width - font.width(version) - 18, 16, 0xFFB4C4C0, false);
            int columns = 6, rows = 4, gap = 7, margin = 15;
            // With a width of 720, (720 - 160) / 22 = 25 icons fit per row; 30 icons then take 2
            // rows and iconHeight = 44.
            int iconsPerRow = Math.max(1, Math.min(inventoryIcons.size(), (width - 160) / 22));
            int iconRows = (inventoryIcons.size() + iconsPerRow - 1) / iconsPerRow;
            int iconHeight = iconRows * 20 + 4;
            int cardWidth = (width - margin * 2 - gap * (columns - 1)) / columns;
            // The 64 units reserved here cover the header and footer text, and the icon strip
            // takes the rest of the bottom.
            int cardHeight = (height - 64 - iconHeight - gap * (rows - 1)) / rows;
            for (int i = page * 24; i < Math.min(tiles.size(), (page + 1) * 24); i++) {
                Tile tile = tiles.get(i);
                // The cell is the tile's position within the current page, 0 to 23, laid out row
                // by row across six columns.
                int cell = i - page * 24;
                int x = margin + cell % columns * (cardWidth + gap);
                int y = 45 + cell / columns * (cardHeight + gap);
                graphics.fill(x, y, x + cardWidth, y + cardHeight, 0xFF20373B);
                graphics.fill(x, y + cardHeight - 17, x + cardWidth, y + cardHeight, 0xFF294449);
                drawTile(graphics, tile, petPoses.get(i), x, y, cardWidth, cardHeight);
                graphics.drawCenteredString(font, tile.title, x + cardWidth / 2, y + cardHeight - 12, 0xFFEFE7CE);
            }
            int iconTop = height - 12 - iconHeight;
            graphics.drawString(font, inventoryIcons.size() + " INVENTORY ICONS", 18, iconTop + 4, 0xFF86C9C0, false);
            RenderSystem.enableDepthTest();
            // Icons start at x 145, to the right of the count label, spaced 22 by 20.
            for (int i = 0; i < inventoryIcons.size(); i++) graphics.renderItem(inventoryIcons.get(i), 145 + i % iconsPerRow * 22, iconTop + i / iconsPerRow * 20);
            graphics.flush();
            RenderSystem.disableDepthTest();
            // The page count rounds up: (n + 23) / 24.
            graphics.drawString(font, "Page " + (page + 1) + " / " + ((tiles.size() + 23) / 24) + "  /  "
                + tiles.size() + " studies  /  actual client GPU pipeline", 18, height - 12, 0xFF8CAAA7, false);
            graphics.flush();
            // Ninety frames of settling come before capture; requested limits each page to one
            // grab.
            if (++frames >= 90 && !requested && minecraft.getOverlay() == null) {
                requested = true;
                String name = page == 0 ? "paws-claws-native-gallery.png"
                    : "paws-claws-native-gallery-" + (page + 1) + ".png";
                // Screenshot.grab writes into the game directory's screenshots folder; the
                // callback hops to the client thread, throws if the file is missing, and only then
                // sets capturedAt for tick.
                Screenshot.grab(minecraft.gameDirectory, name, minecraft.getMainRenderTarget(), message -> minecraft.execute(() -> {
                    Path output = minecraft.gameDirectory.toPath().resolve("screenshots").resolve(name);
                    if (!Files.isRegularFile(output)) throw new IllegalStateException("Native gallery screenshot failed: " + message.getString());
                    System.out.println("CALSARO_NATIVE_GALLERY_CAPTURE=" + output.toAbsolutePath());
                    capturedAt = System.currentTimeMillis();
                }));
            }
        }

        private void drawTile(GuiGraphics graphics, Tile tile, Pose pose, int x, int y, int w, int h) {
            // Pending GUI draws are flushed first so the card background is already submitted
            // before the model.
            graphics.flush();
            PoseStack matrices = graphics.pose();
            matrices.pushPose();
            matrices.translate(x + w * 0.5, y + h - 22, 150);
            // Stations use a smaller scale so the station and its pet fit the card together.
            float scale = tile.station.isEmpty() ? Math.min(w * 0.74f, (h - 28) * 1.15f)
                : Math.min(w * 0.62f, (h - 28) * 0.65f);
            matrices.scale(scale, -scale, scale);
            matrices.mulPose(Axis.XP.rotationDegrees(18));
            matrices.mulPose(Axis.YP.rotationDegrees(150));
            RenderSystem.enableDepthTest();
            Lighting.setupForEntityInInventory();
            MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
            if (!tile.station.isEmpty()) {
                // Tile time is converted from seconds to ticks at 20 per second.
                StationRenderer.draw(tile.station, tile.theme, 4, true, (float) (tile.time * 20.0), 0.6,
                    matrices, buffers, LightTexture.FULL_BRIGHT);
                JsonArray seat = Catalog.station(tile.station).getAsJsonArray("seat");
                // Moving to the seat before the adult scale keeps the seat offset in station
                // units.
                matrices.translate(seat.get(0).getAsDouble(), seat.get(1).getAsDouble(), seat.get(2).getAsDouble());
            }
            JsonObject species = Catalog.species(tile.species);
            float adult = (float) Catalog.num(species, "adult_scale", 1.0);
            matrices.scale(adult, adult, adult);
            String texture = species.getAsJsonArray("variants").get(tile.coat).getAsJsonObject().get("texture").getAsString();
            MeshDraw.draw(BedrockResources.model(Catalog.str(species, "geometry", "")), pose,
                b -> true, BedrockResources.location(texture), matrices, buffers, LightTexture.FULL_BRIGHT, false);
            // The headwear geometry uses the pet's pose; bones named hat_ are hidden except the
            // hat's own bone, so only one hat shows.
            if (!tile.hat.isEmpty()) {
                JsonObject hat = Catalog.HATS.get(tile.hat);
                String bone = hat.get("bone").getAsString();
                MeshDraw.draw(BedrockResources.model(species.get("headwear_geometry").getAsString()), pose,
                    b -> !b.startsWith("hat_") || b.equals(bone), BedrockResources.location(hat.get("texture").getAsString()),
                    matrices, buffers, LightTexture.FULL_BRIGHT, false);
            }
            // The batch is ended before popping so every vertex above was written under this
            // tile's matrices.
            buffers.endBatch();
            matrices.popPose();
            Lighting.setupFor3DItems();
            RenderSystem.disableDepthTest();
        }

        /**
         * Turns underscores into spaces and capitalises the first letter, so "guinea_pig" becomes
         * "Guinea pig"; an empty id throws at charAt(0).
         */
        private static String label(String id) {
            String words = id.replace('_', ' ');
            return Character.toUpperCase(words.charAt(0)) + words.substring(1);
        }
    }
}
