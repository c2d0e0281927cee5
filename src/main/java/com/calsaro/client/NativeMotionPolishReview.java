/*
 * Plays nine companion actions for a baseline animation set and the current set side by side in
 * one running client, and writes every frame to disk. startIfRequested waits for an idle title
 * screen, sizes the window and opens the review screen, which advances one frame per render call.
 * Each page shows three actions: the left column uses baseline clips driven by the legacy mixer,
 * and the right column uses current clips with the current mixer. Three four-second pages at 60
 * frames per second give 720 saved frames before the client stops.
 */
package com.calsaro.client;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calsaro.Catalog;
import com.calsaro.client.animation.ActionPoseMixer;
import com.calsaro.client.animation.BedrockAnimations;
import com.calsaro.client.animation.BedrockAnimator;
import com.calsaro.client.animation.LegacyCompanionPoseMixer;
import com.calsaro.client.animation.MolangContext;
import com.calsaro.client.model.Pose;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

/** Renders the baseline and current motion side by side in the same running client and camera. */
public final class NativeMotionPolishReview {
	/**
	 * started makes the review open only once; ready counts qualifying calls and delays opening
	 * until the tenth.
	 */
	private static boolean started;
	private static int ready;
	public static void startIfRequested(Minecraft mc) {
		if (started || !(mc.screen instanceof TitleScreen) || mc.getOverlay() != null) return;
		// Wait a few title-screen ticks before replacing the screen.
		if (++ready < 10) return;
		started = true;
		mc.getWindow().setWindowed(1440, 1080);
		mc.options.guiScale().set(2);
		mc.resizeDisplay();
		mc.setScreen(new Review());
	}

	private static final class Review extends Screen {
		private static final String[] SPECIES = {"hamster", "rat", "fluffy_hamster", "guinea_pig", "gerbil", "sugar_glider", "capybara", "hamster", "hamster"};
		private static final String[] KEYS = {"wave", "twirl", "affection", "popcorn", "forage", "carry", "nuzzle", "dig", "run"};
		private static final String[] LABELS = {"Saludo / apoyo y pausa", "Giro / pasos y centro", "Caricia / mirada y orejas", "Salto / anticipacion y recogida", "Forrajeo / olfatear, elegir, recoger", "Al llevarlo / respiracion", "Acercamiento / inclinar y esperar", "Escarbar / tres paladas desiguales", "Carrera / 1,35 bloques por segundo"};
		/**
		 * Two animators per action, indexed i * 2 + col, so each column keeps its own animation
		 * state while both share the seed 41 + i.
		 */
		private final BedrockAnimator[] animators = new BedrockAnimator[18];
		private final ActionPoseMixer[] mixers = new ActionPoseMixer[9];
		private final LegacyCompanionPoseMixer[] beforeMixers = new LegacyCompanionPoseMixer[9];
		private final BedrockAnimations before;
		private final Path output;
		/**
		 * Starts negative so thirty warm-up frames render at time zero without being saved.
		 */
		private int frame = -30;

		Review() {
			super(Component.literal("Paws & Claws \u00b7 Comparacion de movimiento"));
			// Both system properties must be set: output receives the frames, and before names a
			// folder holding the two baseline animation files. A failed read or folder creation
			// aborts construction.
			output = Path.of(System.getProperty("calsaro.polishReview.output"));
			Path baseline = Path.of(System.getProperty("calsaro.polishReview.before"));
			try (Reader r = Files.newBufferedReader(baseline.resolve("companions.animation.json")); Reader h = Files.newBufferedReader(baseline.resolve("hamster.animation.json"))) {
				before = BedrockAnimations.load(r).merge(BedrockAnimations.load(h));
				Files.createDirectories(output);
			} catch (IOException exception) { throw new IllegalStateException(exception); }
			for (int i = 0; i < 9; i++) { for (int col = 0; col < 2; col++) animators[i * 2 + col] = BedrockResources.definition(SPECIES[i]).create(41 + i); mixers[i] = new ActionPoseMixer(); beforeMixers[i] = new LegacyCompanionPoseMixer(); }
		}

		@Override public boolean isPauseScreen() { return false; }

		@Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
			if (frame >= 720) { minecraft.stop(); return; }
			// Example: frame 300 gives t 5.0 s, local 1.0 s and page 1, which shows actions 3 to 5
			// (popcorn, forage, carry).
			double t = Math.max(0, frame) / 60.0;
			double local = t % 4.0;
			int page = Math.min(2, (int) (t / 4.0));
			g.fill(0, 0, width, height, 0xFF142B2E);
			g.drawString(font, "PAWS & CLAWS / MOVIMIENTO CON INTENCION", 18, 13, 0xFFF4E7B9, false);
			g.drawString(font, "Cliente Minecraft \u00b7 60 fps \u00b7 misma camara, especie y reloj", 18, 27, 0xFF99BDB5, false);
			g.drawCenteredString(font, "ANTES / 1.10.0", width / 4, 44, 0xFFD3BCA9);
			g.drawCenteredString(font, "AHORA / 1.10.1", width * 3 / 4, 44, 0xFFBEE09A);
			// With a 1440x1080 window at GUI scale 2 the screen is 720 by 540, so cw is 337 and ch
			// is 142.
			int gap = 10, cw = (width - 36 - gap) / 2, ch = (height - 94 - gap * 2) / 3;
			for (int row = 0; row < 3; row++) for (int col = 0; col < 2; col++) {
				int i = page * 3 + row;
				int x = 18 + col * (cw + gap), y = 60 + row * (ch + gap);
				String key = KEYS[i], species = SPECIES[i];
				g.fill(x, y, x + cw, y + ch, 0xFF244346);
				g.fill(x, y + ch - 19, x + cw, y + ch, col == 0 ? 0xFF3E4A47 : 0xFF36554B);
				g.drawCenteredString(font, LABELS[i], x + cw / 2, y + ch - 13, 0xFFECE2BC);
				// Flushes the 2D fills so the model is drawn over them.
				g.flush();
				BedrockAnimator a = animators[i * 2 + col];
				MolangContext c = a.context();
				// Each action starts 0.35 s into its four-second cycle and plays for n seconds;
				// popcorn at local 1.0 has actionTime 0.65, which is below 1.8, so it is active.
				double actionTime = Math.max(0.0, local - 0.35);
				c.query("life_time", t).query("delta_time", 1.0 / 60.0).query("is_on_ground", 1.0).query("ground_speed", key.equals("run") ? 1.35 : 0.0).query("target_y_rotation", 7.0).query("target_x_rotation", -3.0).property("rm:activity", 0.0).property("rm:cheek_level", species.contains("hamster") ? 3.0 : 0.0);
				Pose base = a.step();
				double n = key.equals("twirl") ? 2.2 : key.equals("affection") || key.equals("carry") ? 2.0 : key.equals("nuzzle") ? 1.75 : key.equals("dig") ? 1.4 : key.equals("forage") ? 1.7 : 1.8;
				boolean active = local >= 0.35 && actionTime < n;
				Pose pose;
				if (key.equals("run")) {
					// Playback rate is 1.35 times factor, then capped: the baseline gets about
					// 9.16, capped to 1.984, and the current column gets 2.678, under its 3.720
					// cap.
					double factor = col == 0 ? 6.7873684 : 1.984;
					double cap = col == 0 ? 1.984 : 3.720;
					double phase = t * Math.min(cap, 1.35 * factor);
					pose = (col == 0 ? before : BedrockResources.animations()).clip("animation.rm.hamster.run").sample(phase, c);
					pose.add(a.detail("blink"), 1.0);
				} else {
					// Baseline ids are shared across species, while current ids include the
					// species name.
					String id = col == 0 ? "animation.rm.companion." + key : "animation.rm." + species + ".companion." + key;
					Pose action = active ? (col == 0 ? before : BedrockResources.animations()).clip(id).sample(actionTime, c) : null;
					Pose cheek = species.contains("hamster") ? BedrockResources.clip("animation.rm." + species + ".cheek_food", t, c) : null;
					// When the action is inactive, an empty id and a null action go to the mixer;
					// only the current mixer also takes the look detail.
					pose = col == 0 ? beforeMixers[i].step(active ? id : "", base, action, a.detail("blink"), cheek, 1.0 / 60.0) : mixers[i].step(active ? id : "", base, action, a.detail("blink"), cheek, a.detail("look"), 1.0 / 60.0);
				}
				PoseStack m = g.pose();
				m.pushPose();
				// Anchors the model slightly left of centre, 25 units above the cell bottom (just
				// over the 19-unit label strip), at depth 130 in front of the 2D layer.
				m.translate(x + cw * 0.49, y + ch - 25, 130);
				float scale = (ch - 22) * 1.5f;
				if (species.equals("capybara")) scale *= 0.59f;
				if (species.equals("gerbil")) scale *= 0.72f;
				// Negative y turns the model upright because GUI y grows downward; ch 142 gives a
				// base scale of 180.
				m.scale(scale, -scale, scale);
				m.mulPose(Axis.XP.rotationDegrees(13));
				m.mulPose(Axis.YP.rotationDegrees(page == 2 ? 133 : 145));
				RenderSystem.enableDepthTest();
				Lighting.setupForEntityInInventory();
				MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
				JsonObject cat = Catalog.species(species);
				// Always uses the first variant's texture.
				String texture = cat.getAsJsonArray("variants").get(0).getAsJsonObject().get("texture").getAsString();
				MeshDraw.draw(BedrockResources.model(Catalog.str(cat, "geometry", "")), pose, b -> true, BedrockResources.location(texture), m, buffers, 0xF000F0, false);
				// Draws the batch before the lighting and depth state are reset below.
				buffers.endBatch();
				m.popPose();
				Lighting.setupFor3DItems();
				RenderSystem.disableDepthTest();
			}
			g.drawString(font, "Galeria de poses; salto fisico, contactos y proximidad se verifican por separado.", 18, height - 15, 0xFFA3BDB4, false);
			g.flush();
			// Warm-up frames are not saved, and frame 0 becomes frame-0000.png.
			if (frame >= 0) try (NativeImage shot = Screenshot.takeScreenshot(minecraft.getMainRenderTarget())) {
				shot.writeToFile(output.resolve("frame-%04d.png".formatted(frame)));
			} catch (IOException exception) { throw new IllegalStateException(exception); }
			// Progress marker every 120 frames, which is two seconds of review time.
			if (frame % 120 == 0) System.out.println("CALSARO_POLISH_FRAME=" + frame);
			frame++;
		}
	}

	private NativeMotionPolishReview() { }
}
