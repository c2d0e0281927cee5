/*
 * Waits until the client sits idle on the title screen, fixes the window and GUI scale, and opens
 * a screen that draws six animated species cards, each showing a social gesture. Each frame
 * advances one animator and one pose mixer per card by a fixed 1/60 second, overlays gesture and
 * cheek clips, draws the model, and writes the whole screen to a numbered PNG. After 45 warm-up
 * frames it saves frames 0 to 359 and then stops the client.
 */
package com.calsaro.client;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calsaro.Catalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.client.animation.ActionPoseMixer;
import com.calsaro.client.animation.BedrockAnimator;
import com.calsaro.client.animation.MolangContext;
import com.calsaro.client.model.Pose;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Dev-only Minecraft-client capture for the social gestures; every rendered frame
 * is written out as a PNG.
 */
public final class NativeCompanionReview {
    /**
     * Set once the capture screen is opened; it keeps later calls from opening it again.
     */
    private static boolean started;
    /**
     * Counts calls that found an idle title screen; it is never reset, so the ten calls need not
     * be consecutive.
     */
    private static int ready;
    private NativeCompanionReview() {}

    public static void startIfRequested(Minecraft mc) {
        if (started || !(mc.screen instanceof TitleScreen) || mc.getOverlay() != null) return;
        if (++ready < 10) return;
        started = true;
        // A fixed window size and GUI scale give every run the same frame size and card layout.
        mc.getWindow().setWindowed(1440, 900);
        mc.options.guiScale().set(2);
        mc.resizeDisplay();
        mc.setScreen(new Review());
    }

    private static final class Review extends Screen {
        /**
         * SPECIES, KEYS and LABELS are parallel arrays indexed by card number 0 to 5.
         */
        private static final String[] SPECIES = {"hamster", "fluffy_hamster", "guinea_pig",
            "rat", "gerbil", "sugar_glider"};
        private static final String[] KEYS = {"wave", "affection", "popcorn",
            "nuzzle", "dig", "carry"};
        private static final String[] LABELS = {"Saludo", "Caricia", "Saltito · pose aérea",
            "Se acerca a un compañero", "Escarbar antes de recoger", "Paseo en la cesta · pose"};
        /**
         * One animator and one mixer per card; their state carries over from frame to frame.
         */
        private final BedrockAnimator[] animators = new BedrockAnimator[6];
        private final ActionPoseMixer[] mixers = new ActionPoseMixer[6];
        private final Path output = Path.of(System.getProperty("calsaro.companionReview.output",
            "build/companion-review"));
        /**
         * Negative frames are warm-up frames: they are rendered with t clamped to 0 but not saved.
         */
        private int frame = -45;

        Review() {
            super(Component.literal("Paws & Claws · Gestos de convivencia"));
            for (int i = 0; i < 6; i++) {
                // Each card gets its own seed, 31 to 36.
                animators[i] = BedrockResources.definition(SPECIES[i]).create(31L + i);
                mixers[i] = new ActionPoseMixer();
            }
            // A directory that cannot be created aborts construction of the screen.
            try { Files.createDirectories(output); } catch (IOException e) { throw new IllegalStateException(e); }
        }

        @Override public boolean isPauseScreen() { return false; }
        @Override public void render(GuiGraphics g, int mx, int my, float partial) {
            // Stopping at 360 leaves frames 0 to 359 saved, six seconds at 60 frames per second.
            if (frame >= 360) { minecraft.stop(); return; }
            double t = Math.max(0, frame) / 60.0;
            // Time repeats in 3-second cycles, and the gesture plays between 0.30 and 2.60 of each
            // cycle; frame 200 gives t of about 3.333, local of about 0.333, so the clip is
            // sampled at about 0.033.
            double local = t % 3.0;
            boolean active = local >= 0.30 && local < 2.60;
            g.fill(0, 0, width, height, 0xFF182B30);
            g.drawString(font, "PAWS & CLAWS / VIDA EN COMPANIA", 18, 15, 0xFFF5E9BF, false);
            g.drawString(font, "Clips reales en el cliente Minecraft · la física y las interacciones se prueban por separado",
                18, 30, 0xFF9FC5BB, false);
            // With a 720 by 450 scaled screen, cardW = (720 - 36 - 18) / 3 = 222 and cardH = (450
            // - 108 - 9) / 2 = 166, laid out in three columns and two rows.
            int gap = 9, cardW = (width - 18 * 2 - gap * 2) / 3, cardH = (height - 108 - gap) / 2;
            for (int i = 0; i < 6; i++) {
                int x = 18 + i % 3 * (cardW + gap), y = 49 + i / 3 * (cardH + gap);
                g.fill(x, y, x + cardW, y + cardH, 0xFF244044);
                g.fill(x, y + cardH - 24, x + cardW, y + cardH, 0xFF305351);
                // After the first cycle the first and fifth cards switch to their follow-up gestures.
                String key = i == 0 && t >= 3.0 ? "twirl" : i == 4 && t >= 3.0 ? "forage" : KEYS[i];
                g.drawCenteredString(font, i == 0 && t >= 3.0 ? "Giro" : (i == 4 && t >= 3.0 ? "Recoleccion" : LABELS[i]),
                    x + cardW / 2, y + cardH - 16, 0xFFF5E9BF);
                // The card background and label are flushed before the model is drawn through a
                // separate buffer source.
                g.flush();
                BedrockAnimator a = animators[i];
                MolangContext c = a.context();
                // The model is fed a stationary, grounded state with a fixed 1/60 delta; only the
                // first two cards get cheek level 3.
                c.query("life_time", t).query("delta_time", 1.0 / 60.0).query("is_on_ground", 1)
                    .query("ground_speed", 0).property("rm:activity", 0).property("rm:cheek_level", i < 2 ? 3 : 0);
                Pose base = a.step();
                // The clip time is measured from the start of the active window; outside the
                // window no gesture pose is passed.
                Pose gesture = active ? BedrockResources.clip("animation.rm.companion." + key, local - 0.30, c) : null;
                Pose cheek = i < 2 ? BedrockResources.clip("animation.rm." + SPECIES[i] + ".cheek_food", t, c) : null;
                // Outside the window the mixer gets an empty key together with a null gesture.
                Pose pose = mixers[i].step(active ? key : "", base, gesture, a.detail("blink"), cheek, 1.0 / 60.0);
                PoseStack m = g.pose();
                m.pushPose();
                // The origin sits at the bottom centre of the card, 35 units above its edge, with
                // z 130 for depth.
                m.translate(x + cardW * 0.5, y + cardH - 35, 130);
                // For the 222 by 166 card, the scale is min(144.3, 156.4) = 144.3; cards 4 and 5
                // are shrunk further by their own factors.
                float scale = Math.min(cardW * 0.65f, (cardH - 30) * 1.15f);
                if (i == 4) scale *= 0.68f;
                if (i == 5) scale *= 0.65f;
                // Negating Y turns the model's upward axis into the GUI's downward screen Y.
                m.scale(scale, -scale, scale);
                m.mulPose(Axis.XP.rotationDegrees(15));
                m.mulPose(Axis.YP.rotationDegrees(148));
                RenderSystem.enableDepthTest();
                Lighting.setupForEntityInInventory();
                MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
                JsonObject species = Catalog.species(SPECIES[i]);
                String texture = species.getAsJsonArray("variants").get(0).getAsJsonObject().get("texture").getAsString();
                MeshDraw.draw(BedrockResources.model(Catalog.str(species, "geometry", "")), pose, b -> true,
                    BedrockResources.location(texture), m, buffers, LightTexture.FULL_BRIGHT, false);
                // The batch is ended while this card's matrix is still pushed, and entity lighting
                // is then swapped back for item lighting.
                buffers.endBatch();
                m.popPose();
                Lighting.setupFor3DItems();
                RenderSystem.disableDepthTest();
            }
            int n = 0;
            // A footer row of four items, 174 units apart, each with its translated name.
            for (String key : new String[]{"companion_book", "companion_whistle", "carry_basket", "companion_treat"}) {
                int x = 20 + n * 174;
                g.renderItem(new ItemStack(CalsaRoContent.ITEMS.get(key)), x, height - 34);
                g.drawString(font, Component.translatable("item.calsaro." + key), x + 22, height - 28, 0xFFD5E2CC, false);
                n++;
            }
            g.flush();
            // Files are named with four digits, for example frame-0042.png.
            if (frame >= 0) {
                try (NativeImage image = Screenshot.takeScreenshot(minecraft.getMainRenderTarget())) {
                    image.writeToFile(output.resolve(String.format("frame-%04d.png", frame)));
                } catch (IOException error) { throw new IllegalStateException(error); }
            }
            // This prints only at frames 0, 60, ..., 300, because no warm-up frame is a multiple
            // of 60.
            if (frame % 60 == 0) System.out.println("CALSARO_COMPANION_REVIEW_FRAME=" + frame);
            frame++;
        }
    }
}
