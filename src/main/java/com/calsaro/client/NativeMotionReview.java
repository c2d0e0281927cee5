/*
 * Runs an in-client animation review that compares legacy and revised animations of up to six
 * species side by side, each driven by identical scripted inputs. startIfRequested waits until the
 * title screen has been shown without an overlay for ten ticks, resizes the window, forces GUI
 * scale 2 and opens ReviewScreen. Each Pair owns two animators built with the same seed and fed
 * the same queries by input(), plus a projected bounding Envelope that fits the model into its
 * panel. Preview mode advances frames from wall-clock time. Capture mode writes one PNG per render
 * after a warmup, then a manifest, then stops the client.
 */
package com.calsaro.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calsaro.Catalog;
import com.calsaro.client.animation.ActionPoseMixer;
import com.calsaro.client.animation.BedrockAnimator;
import com.calsaro.client.model.BedrockModel;
import com.calsaro.client.model.Pose;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

/** Native-client side-by-side review of legacy and revised species animations.
 *
 * <p>The preview screen plays a scripted ten-second sequence for up to six
 * species per page. Capture mode writes each frame of that sequence as a PNG
 * from the Minecraft framebuffer, followed by a manifest.</p>
 */
public final class NativeMotionReview {
    private NativeMotionReview() {}

    /**
     * Both animators in every Pair are created with this seed, so any difference between the two
     * halves comes from the definitions rather than from randomness; it is also printed in the
     * footer and the manifest.
     */
    private static final long SEED = 31L;
    private static final double DURATION = 10.0;
    private static final float CAMERA_YAW = 150f;
    private static final float CAMERA_PITCH = 18f;
    /**
     * started makes the review a one-shot per run; readyTicks counts consecutive ticks spent on
     * the title screen with no overlay.
     */
    private static boolean started;
    private static int readyTicks;

    public static void startIfRequested(Minecraft client) {
        if (!Boolean.getBoolean("calsaro.motionReview") || started) return;
        // Any tick off the title screen, or with a loading overlay, resets the count, so the ten
        // ticks must be consecutive.
        if (!(client.screen instanceof TitleScreen) || client.getOverlay() != null) {
            readyTicks = 0;
            return;
        }
        // Wait a few ticks on the title screen before starting.
        if (++readyTicks < 10) return;
        started = true;
        // The previous GUI scale and window size go to the screen, which restores them in
        // removed().
        int oldScale = client.options.guiScale().get();
        int oldWidth = client.getWindow().getWidth();
        int oldHeight = client.getWindow().getHeight();
        client.getWindow().setWindowed(
                Integer.getInteger("calsaro.motionReview.width", 1920),
                Integer.getInteger("calsaro.motionReview.height", 1080));
        client.options.guiScale().set(2);
        // Resizing applies the new window size and GUI scale before the screen is opened, so it is
        // laid out at the review size.
        client.resizeDisplay();
        client.setScreen(new ReviewScreen(oldScale, oldWidth, oldHeight));
    }

    private static boolean hamster(String species) {
        return species.equals("hamster") || species.equals("fluffy_hamster");
    }

    /**
     * Turns a catalog key into a display label, for example "fluffy_hamster" becomes "Fluffy
     * hamster"; the key must be non-empty, because charAt(0) throws on an empty string.
     */
    private static String label(String key) {
        String spaced = key.replace('_', ' ');
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    /**
     * Boundaries 1, 2.5, 4, 5, 7, 8 and 9 s match the edges array in drawTimeline, so the header
     * text and the highlighted timeline segment agree.
     */
    private static String phase(double t) {
        if (t < 1.0) return "IDLE";
        if (t < 2.5) return "WALK / 0.32 m/s";
        if (t < 4.0) return "RUN / 1.60 m/s";
        if (t < 5.0) return "STOP + LOOK";
        if (t < 7.0) return "ACTION";
        if (t < 8.0) return "RETURN TO IDLE";
        if (t < 9.0) return "AIRBORNE";
        return "LAND + SETTLE";
    }

    private static double speed(double t) {
        return t >= 1.0 && t < 2.5 ? 0.32 : (t >= 2.5 && t < 4.0 ? 1.60 : 0.0);
    }

    /**
     * Integral of speed(t): walking covers 0.32 m/s for up to 1.5 s and running 1.60 m/s for up to
     * 1.5 s. At t = 3.0 this gives 1.5 * 0.32 + 0.5 * 1.60 = 1.28; from t = 4 on it stays at 2.88.
     */
    private static double distance(double t) {
        return Math.max(0.0, Math.min(t, 2.5) - 1.0) * 0.32
                + Math.max(0.0, Math.min(t, 4.0) - 2.5) * 1.60;
    }

    /**
     * Only hamsters get explicit action clips: wheel from 5 to 6 s, drink from 6 to 7 s and the
     * airborne launch from 8 to 9 s. Other species get an empty name and rely on the rm:activity
     * property set in input().
     */
    private static String action(String species, double t) {
        if (hamster(species) && t >= 8.0 && t < 9.0)
            return "animation.rm.accessory_airborne_launch." + species;
        if (t < 5.0 || t >= 7.0) return "";
        if (hamster(species))
            return t < 6.0 ? "animation.rm.accessory_wheel." + species
                    : "animation.rm.accessory_drink." + species;
        return "";
    }

    /**
     * Non-hamsters alternate Sniff and Groom by panel index, matching activity 1 and 2 in input();
     * sugar gliders get their own labels from 8 s on, and every other case falls back to the phase
     * name.
     */
    private static String actionLabel(String species, double t, int index) {
        if (t >= 5.0 && t < 7.0) {
            if (hamster(species)) return t < 6.0 ? "Wheel / full pouches" : "Drink / blink + pouches";
            return index % 2 == 0 ? "Sniff" : "Groom";
        }
        if (hamster(species) && t >= 8.0 && t < 9.0) return "Launch / full pouches";
        if (species.equals("sugar_glider") && t >= 8.0) return t < 9.0 ? "Deploy + glide" : "Land + fold";
        return phase(t);
    }

    /**
     * Writes the same scripted query and property values into an animator's context; it must run
     * before each step() so both animators see identical inputs for time t.
     */
    private static void input(BedrockAnimator animator, String species, double t, double dt, int index) {
        boolean action = hamster(species) && t >= 5.0 && t < 7.0;
        boolean launch = hamster(species) && t >= 8.0 && t < 9.0;
        // During the 4–5 s look phase the head target sweeps one full sine cycle of ±55 degrees;
        // at t = 4.25 it reaches 55.
        double yaw = t >= 4.0 && t < 5.0 ? 55.0 * Math.sin((t - 4.0) * Math.PI * 2.0) : 0.0;
        int activity = 0;
        if (t >= 5.0 && t < 7.0 && !hamster(species))
            activity = index % 2 == 0 ? 1 : 2;
        // time_stamp counts 20 Hz ticks, for example t = 2.53 gives 50. is_on_ground drops to 0
        // only during 8–9 s, and is_riding is raised only while a hamster plays its 5–7 s action.
        animator.context()
                .query("life_time", t).query("delta_time", dt)
                .query("time_stamp", Math.floor(t * 20.0))
                .query("ground_speed", speed(t)).query("modified_move_speed", speed(t))
                .query("modified_distance_moved", distance(t))
                .query("target_x_rotation", t >= 4.0 && t < 5.0 ? -15.0 : 0.0)
                .query("target_y_rotation", yaw)
                .query("is_on_ground", t >= 8.0 && t < 9.0 ? 0.0 : 1.0)
                .query("is_sitting", 0.0).query("is_riding", action ? 1.0 : 0.0)
                .query("is_in_water", 0.0).query("is_in_lava", 0.0).query("is_baby", 0.0)
                .query("variant", 0.0)
                .property("rm:activity", activity)
                .property("rm:cheek_level", hamster(species) ? 3.0 : 0.0)
                .property("rm:chewing", 0.0)
                .property("rm:toy_airborne", launch ? 1.0 : 0.0)
                .property("rm:active", 1.0).property("rm:fill", 4.0);
    }

    /**
     * Holds one species' legacy (before) and revised (after) animators, the action mixer for the
     * revised side, the latest pose of each, and an envelope computed once at construction.
     */
    private static final class Pair {
        final String species; final int index; final BedrockModel model; final Envelope envelope = new Envelope();
        BedrockAnimator before, after; ActionPoseMixer mixer;
        Pose beforePose = new Pose(), afterPose = new Pose();

        Pair(String species, int index) {
            this.species = species; this.index = index;
            model = BedrockResources.model(Catalog.str(Catalog.species(species), "geometry", ""));
            reset();
            // The envelope covers the rest pose plus both animators' poses at 301 samples (30 fps
            // over 0–10 s), so the framing stays fixed for the whole sequence.
            envelope.include(model, new Pose());
            for (int frame = 0; frame <= 300; frame++) {
                sample(frame / 30.0, frame == 0 ? 0.0 : 1.0 / 30.0);
                envelope.include(model, beforePose);
                envelope.include(model, afterPose);
            }
            // Sampling advances animator state, so the animators are rebuilt and sampled at t = 0;
            // without this the review would begin from the end state of the envelope pass.
            reset(); sample(0.0, 0.0);
        }

        /**
         * Creates fresh animators and a fresh mixer; restart relies on this so no accumulated
         * animation or blend state carries into a replay.
         */
        void reset() {
            BedrockAnimator.Definition definition = BedrockResources.definition(species);
            before = definition.createLegacy(SEED);
            after = definition.create(SEED);
            mixer = new ActionPoseMixer();
        }

        void sample(double t, double dt) {
            input(before, species, t, dt, index); input(after, species, t, dt, index);
            Pose legacyBase = before.step(), base = after.step();
            String action = action(species, t);
            Pose legacyAction = null, improvedAction = null;
            if (!action.isEmpty()) {
                // Converts absolute time into time within the active segment: t = 5.2 gives 0.2
                // into the wheel clip, t = 6.4 gives 0.4 into drink, and t = 8.3 gives 0.3 into
                // the launch clip.
                double actionTime = t - (t >= 8.0 ? 8.0 : (t < 6.0 ? 5.0 : 6.0));
                legacyAction = BedrockResources.clip(action, actionTime, before.context());
                improvedAction = BedrockResources.clip(action, actionTime, after.context());
            }
            // The legacy side simply replaces its base pose with the action clip whenever one is
            // active.
            beforePose = legacyAction == null ? legacyBase : legacyAction;
            // The cheek clip is sampled at absolute time t rather than segment time, and exists
            // only for hamsters.
            Pose cheek = hamster(species)
                    ? BedrockResources.clip("animation.rm." + species + ".cheek_food", t, after.context()) : null;
            // The revised side lets the mixer combine base pose, action clip, the blink detail and
            // the cheek clip, using dt for its blending.
            afterPose = mixer.step(action, base, improvedAction, after.detail("blink"), cheek, dt);
        }
    }

    /**
     * Tracks the extents of every rendered vertex after rotating by the camera yaw about Y and
     * then the pitch about X, the same order drawAnimal applies, so the range of x1 and y1 is the
     * model's on-screen width and height in model units.
     */
    private static final class Envelope {
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        void include(BedrockModel model, Pose pose) {
            double yaw = Math.toRadians(CAMERA_YAW), pitch = Math.toRadians(CAMERA_PITCH);
            model.render(pose, bone -> true, (x, y, z, u, v, nx, ny, nz) -> {
                double x1 = Math.cos(yaw) * x + Math.sin(yaw) * z;
                double z1 = -Math.sin(yaw) * x + Math.cos(yaw) * z;
                double y1 = Math.cos(pitch) * y - Math.sin(pitch) * z1;
                minX = Math.min(minX, x1); maxX = Math.max(maxX, x1);
                minY = Math.min(minY, y1); maxY = Math.max(maxY, y1);
            });
        }
    }

    private static final class ReviewScreen extends Screen {
        final List<Pair> pairs = new ArrayList<>();
        final int oldScale, oldWidth, oldHeight;
        /**
         * fps is clamped to 1–120 and defaults to 60, so the default capture has 600 frames,
         * indices 0 to 599.
         */
        final int fps = Math.max(1, Math.min(120, Integer.getInteger("calsaro.motionReview.fps", 60)));
        final int totalFrames = (int) (DURATION * fps);
        final int page = Math.max(1, Integer.getInteger("calsaro.motionReview.page", 1));
        final boolean capture = Boolean.getBoolean("calsaro.motionReview.capture");
        final Path output;
        /**
         * frame is the timeline index, warmup counts renders since the last overlay, and
         * previewAccumulator holds real seconds not yet turned into frames.
         */
        int frame, warmup; boolean complete, paused; long lastPreviewNanos; double previewAccumulator;

        ReviewScreen(int scale, int width, int height) {
            super(Component.literal("Paws & Claws / Motion review"));
            oldScale = scale; oldWidth = width; oldHeight = height;
            List<String> selected = new ArrayList<>();
            String requested = System.getProperty("calsaro.motionReview.species", "").trim();
            if (requested.isEmpty()) {
                // Pages are six consecutive species in catalog key order, so page 2 starts at
                // index 6; a page past the end throws.
                List<String> all = new ArrayList<>(Catalog.SPECIES.keySet());
                int start = (page - 1) * 6;
                if (start >= all.size()) throw new IllegalArgumentException("Motion review page is outside the species catalog: " + page);
                selected.addAll(all.subList(start, Math.min(start + 6, all.size())));
            } else {
                // An explicit comma-separated list overrides paging: names are trimmed, unknown
                // ones throw and duplicates are dropped, while page is still used for the default
                // output folder and the footer.
                for (String part : requested.split(",")) {
                    String species = part.trim();
                    if (!Catalog.SPECIES.containsKey(species))
                        throw new IllegalArgumentException("Unknown review species: " + species);
                    if (!selected.contains(species)) selected.add(species);
                }
            }
            if (selected.isEmpty() || selected.size() > 6)
                throw new IllegalArgumentException("Motion review needs 1 to 6 species per page");
            for (int i = 0; i < selected.size(); i++) pairs.add(new Pair(selected.get(i), i));
            Path fallback = Minecraft.getInstance().gameDirectory.toPath()
                    .resolve("screenshots/native-motion/page-" + page);
            // Without an output property, frames go under the game directory in
            // screenshots/native-motion/page-N; the path is made absolute and normalized.
            output = Path.of(System.getProperty("calsaro.motionReview.output", fallback.toString()))
                    .toAbsolutePath().normalize();
            if (capture) {
                try {
                    Files.createDirectories(output);
                    try (Stream<Path> existing = Files.list(output)) {
                        // Refuses any folder that already has frame-NNNN.png files, so two
                        // captures never mix their sequences.
                        if (existing.anyMatch(p -> p.getFileName().toString().matches("frame-\\d+\\.png")))
                            throw new IllegalStateException("Motion review output already contains frames; choose a fresh output: " + output);
                    }
                } catch (IOException e) { throw new IllegalStateException("Cannot create motion review output: " + output, e); }
            }
        }

        @Override public boolean isPauseScreen() { return false; }
        /**
         * After a finished capture the client stops unless the exit property is exactly "false".
         */
        @Override public void tick() {
            if (complete && capture && !System.getProperty("calsaro.motionReview.exit", "true").equals("false"))
                minecraft.stop();
        }

        @Override public void removed() {
            minecraft.options.guiScale().set(oldScale);
            // The window size is put back only in preview mode; a capture keeps its capture size.
            if (!capture) minecraft.getWindow().setWindowed(oldWidth, oldHeight);
            minecraft.resizeDisplay();
        }

        @Override public void onClose() { minecraft.setScreen(new TitleScreen()); }

        @Override public boolean keyPressed(int key, int scan, int modifiers) {
            // The numbers are GLFW key codes: 256 is Escape, 32 Space, 82 R and 262 the right
            // arrow. During capture every key except Escape is swallowed so input cannot disturb
            // the sequence.
            if (capture) return key == 256 ? super.keyPressed(key, scan, modifiers) : true;
            if (key == 32) { paused = !paused; return true; }
            if (key == 82) { restart(); return true; }
            // Stepping also pauses, so the single frame stays on screen.
            if (key == 262) { paused = true; advance(); return true; }
            return super.keyPressed(key, scan, modifiers);
        }

        void restart() {
            frame = 0;
            previewAccumulator = 0.0;
            for (Pair pair : pairs) { pair.reset(); pair.sample(0.0, 0.0); }
        }

        void advance() {
            // At the last frame the timeline wraps to frame 0 with freshly rebuilt animators
            // instead of going past DURATION.
            if (frame + 1 >= totalFrames) { restart(); return; }
            frame++;
            for (Pair pair : pairs) pair.sample(frame / (double) fps, 1.0 / fps);
        }

        @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Preview playback starts only after the same 30-render warmup. Elapsed time per
            // render is capped at 0.10 s so a stall cannot trigger a burst of frames, and
            // lastPreviewNanos is updated even while paused so resuming does not jump.
            if (!capture && warmup >= 30) {
                long now = System.nanoTime();
                if (lastPreviewNanos != 0L && !paused)
                    previewAccumulator += Math.min(0.10, (now - lastPreviewNanos) / 1_000_000_000.0);
                lastPreviewNanos = now;
                // Each full 1/fps of accumulated time advances exactly one frame, with the
                // remainder kept for the next render.
                while (previewAccumulator >= 1.0 / fps) {
                    previewAccumulator -= 1.0 / fps;
                    advance();
                }
            }
            double t = frame / (double) fps;
            g.fill(0, 0, width, height, 0xFF101B24);
            g.drawString(font, "PAWS & CLAWS  /  MOTION STUDY", 16, 12, 0xFFF4EDDB, false);
            g.drawString(font, "Same model, camera, lighting and seed  |  Java native GPU", 16, 25, 0xFF9CABB7, false);
            String time = String.format(Locale.ROOT, "%05.2f / %.2f s   %s", t, DURATION, phase(t));
            g.drawString(font, time, width - font.width(time) - 16, 13, 0xFFC1EACB, false);

            // A single pair gets one column, otherwise two, and the number of rows is rounded up.
            // With a 960x540 GUI and five pairs, cards are (960 - 28 - 9) / 2 = 461 wide and (540
            // - 47 - 57 - 18) / 3 = 139 tall.
            int cols = pairs.size() == 1 ? 1 : 2;
            int rows = (pairs.size() + cols - 1) / cols;
            int pad = 14, gap = 9, top = 47, bottom = 57;
            int cardW = (width - pad * 2 - gap * (cols - 1)) / cols;
            int cardH = (height - top - bottom - gap * (rows - 1)) / rows;
            for (int i = 0; i < pairs.size(); i++) {
                Pair pair = pairs.get(i);
                int x = pad + (i % cols) * (cardW + gap);
                int y = top + (i / cols) * (cardH + gap);
                drawPair(g, pair, t, x, y, cardW, cardH);
            }
            drawTimeline(g, t);
            g.flush();
            // A loading overlay resets warmup, so capture waits 30 clean renders after the overlay
            // disappears.
            if (minecraft.getOverlay() != null) { warmup = 0; return; }
            if (warmup++ < 30 || complete) return;
            if (capture) {
                // The frame is saved before advancing, so frame-N.png shows time N / fps; the last
                // frame writes the manifest and sets complete, which stops further saves.
                saveFrame();
                if (frame + 1 >= totalFrames) { complete = true; saveManifest(); }
                else advance();
            }
        }

        private void drawPair(GuiGraphics g, Pair pair, double t, int x, int y, int w, int h) {
            g.fill(x, y, x + w, y + h, 0xFF1B2B37);
            g.fill(x, y, x + w, y + 19, 0xFF293E4D);
            g.drawString(font, label(pair.species), x + 8, y + 6, 0xFFF0E7D4, false);
            String action = actionLabel(pair.species, t, pair.index);
            g.drawString(font, action, x + w - font.width(action) - 8, y + 6, 0xFFB5C8D3, false);
            int half = w / 2;
            g.fill(x + half, y + 22, x + half + 1, y + h - 4, 0xFF435462);
            g.drawString(font, "BEFORE", x + 8, y + 25, 0xFFDCAA98, false);
            g.drawString(font, "AFTER", x + half + 8, y + 25, 0xFFA9D7B1, false);
            String controller = "controller.animation.rm." + pair.species;
            // A missing controller state is shown as "default".
            String beforeState = pair.before.states().getOrDefault(controller, "default");
            String afterState = pair.after.states().getOrDefault(controller, "default");
            g.drawString(font, "Legacy / " + beforeState, x + 8, y + h - 13, 0xFF8E9DA7, false);
            g.drawString(font, "Revised / " + afterState, x + half + 8, y + h - 13, 0xFF8E9DA7, false);
            drawAnimal(g, pair, pair.beforePose, x, y + 37, half, h - 54);
            drawAnimal(g, pair, pair.afterPose, x + half, y + 37, w - half, h - 54);
        }

        private void drawAnimal(GuiGraphics g, Pair pair, Pose pose, int x, int y, int w, int h) {
            Envelope e = pair.envelope;
            // Fits the envelope into the panel minus 26 px horizontal and 8 px vertical margin,
            // then keeps 90%; 0.05 guards against zero extents. Extents of 1.0 by 0.6 in a 230 by
            // 85 panel give min(204, 128.3) * 0.9 ≈ 115.5.
            double scale = Math.min((w - 26) / Math.max(0.05, e.maxX - e.minX),
                    (h - 8) / Math.max(0.05, e.maxY - e.minY)) * 0.90;
            // Centers the envelope in the panel; y is added because screen y grows downward while
            // model y grows upward. The ground line is drawn where the model origin lands.
            double cx = x + w * 0.5 - (e.minX + e.maxX) * 0.5 * scale;
            double cy = y + h * 0.5 + (e.minY + e.maxY) * 0.5 * scale;
            int ground = (int) Math.round(cy);
            g.fill(x + 12, ground, x + w - 12, ground + 1, 0xFF52616B);
            // The 2D fills are flushed first so they sit underneath the 3D model drawn next.
            g.flush();

            PoseStack ps = g.pose();
            ps.pushPose();
            ps.translate(cx, cy, 150.0);
            // Negative Y scale flips model up onto screen up; pitch is applied after yaw to the
            // vertices, matching Envelope.include.
            ps.scale((float) scale, (float) -scale, (float) scale);
            ps.mulPose(Axis.XP.rotationDegrees(CAMERA_PITCH));
            ps.mulPose(Axis.YP.rotationDegrees(CAMERA_YAW));
            RenderSystem.enableDepthTest();
            Lighting.setupForEntityInInventory();
            MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
            JsonObject spec = Catalog.species(pair.species);
            // Always uses the first variant's texture.
            String texture = spec.getAsJsonArray("variants").get(0).getAsJsonObject().get("texture").getAsString();
            MeshDraw.draw(pair.model, pose, b -> true, BedrockResources.location(texture), ps, buffers, LightTexture.FULL_BRIGHT, false);
            // The batch is ended while the pose stack, lighting and depth test are still set for
            // this model; lighting is then switched back for later GUI drawing.
            buffers.endBatch();
            ps.popPose();
            Lighting.setupFor3DItems();
            RenderSystem.disableDepthTest();
        }

        private void drawTimeline(GuiGraphics g, double t) {
            // The same edges as phase(), with segment widths proportional to time; a label is
            // drawn only if it fits inside its segment with 4 px to spare.
            double[] edges = {0, 1.0, 2.5, 4.0, 5.0, 7.0, 8.0, 9.0, 10.0};
            String[] labels = {"IDLE", "WALK", "RUN", "TURN", "ACTION", "RETURN", "AIR", "LAND"};
            int x = 15, y = height - 44, w = width - 30;
            for (int i = 0; i < labels.length; i++) {
                int a = x + (int) (w * edges[i] / DURATION);
                int b = x + (int) (w * edges[i + 1] / DURATION) - 2;
                boolean active = t >= edges[i] && t < edges[i + 1];
                g.fill(a, y, b, y + 15, active ? 0xFF426B65 : 0xFF263D4A);
                if (b - a > font.width(labels[i]) + 4)
                    g.drawCenteredString(font, labels[i], (a + b) / 2, y + 4, active ? 0xFFE8F2E3 : 0xFF91A6B0);
            }
            int cursor = x + (int) (w * t / DURATION);
            g.fill(cursor, y - 3, cursor + 2, y + 17, 0xFFF0D59D);
            String footer = "Scripted native render, no world simulation  |  " + SharedConstants.getCurrentVersion().getName()
                    + "  |  seed " + SEED + "  |  " + fps + " fps  |  page " + page;
            g.drawString(font, footer, 15, height - 19, 0xFF8399A4, false);
            String controls = capture ? "PNG sequence" : "SPACE pause   R replay   RIGHT step";
            g.drawString(font, controls, width - font.width(controls) - 15, height - 19, 0xFFA7B8BE, false);
        }

        private void saveFrame() {
            // Names files by zero-padded frame index, matching filename_pattern in the manifest.
            Path path = output.resolve(String.format(Locale.ROOT, "frame-%04d.png", frame));
            try (NativeImage image = Screenshot.takeScreenshot(minecraft.getMainRenderTarget())) {
                image.writeToFile(path);
            } catch (IOException e) { throw new IllegalStateException("Motion frame could not be written: " + path, e); }
            // Progress is printed once per second of timeline, that is every fps frames.
            if (frame % fps == 0)
                System.out.println("CALSARO_NATIVE_MOTION_FRAME=" + frame + "/" + totalFrames + " " + path);
        }

        /**
         * Written once after the last frame; width and height come from the main render target, so
         * they are the pixel size of the saved PNGs.
         */
        private void saveManifest() {
            JsonObject manifest = new JsonObject();
            manifest.addProperty("evidence", "Scripted native Minecraft client/GPU rendering; no world gameplay simulation");
            manifest.addProperty("minecraft", SharedConstants.getCurrentVersion().getName());
            manifest.addProperty("frames", totalFrames);
            manifest.addProperty("fps", fps);
            manifest.addProperty("seconds", DURATION);
            manifest.addProperty("width", minecraft.getMainRenderTarget().width);
            manifest.addProperty("height", minecraft.getMainRenderTarget().height);
            manifest.addProperty("seed", SEED);
            manifest.addProperty("page", page);
            manifest.addProperty("before", "Definition.createLegacy; direct replacement for toy actions");
            manifest.addProperty("after", "Definition.create; ActionPoseMixer preserving blink and cheek detail");
            manifest.addProperty("filename_pattern", "frame-%04d.png");
            JsonArray species = new JsonArray();
            for (Pair pair : pairs) species.add(pair.species);
            manifest.add("species", species);
            manifest.addProperty("action_note", "Hamsters switch wheel to drink at 6 s, return at 7 s, and use airborne_launch at 8-9 s with full pouches; poses shown in place without a physical station or flight physics.");
            try {
                Files.writeString(output.resolve("manifest.json"), new GsonBuilder().setPrettyPrinting().create().toJson(manifest) + "\n");
            } catch (IOException e) { throw new IllegalStateException("Cannot write motion review manifest", e); }
            System.out.println("CALSARO_NATIVE_MOTION_COMPLETE=" + output + " frames=" + totalFrames);
        }
    }
}
