/*
 * Drives an automated capture pass over journal pages from the client tick. Once the title screen
 * is idle, it fixes the window, switches the language to Spanish and reloads resources. After
 * that, each 30-tick slot opens one page and takes a screenshot of it at tick 25 of the slot. The
 * seven pages are shown at GUI scale 2 and then again at scale 3, and the client stops after
 * fourteen slots.
 */
package com.calsaro.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

/** Builds the reference journal pages in a real client and saves their actual rendering. */
public final class NativeJournalReview {
	/**
	 * Counts only ticks after setup with no overlay, so the resource reload started during setup
	 * does not eat into the first slot.
	 */
	private static int ticks;
	private static Screen current;
	private static boolean initialized;
	private static final String[][] PAGES = {
		{"home", ""}, {"atlas", ""}, {"species", "hamster"}, {"chapter", "first"},
		{"chapter", "care"}, {"lens", ""}, {"name", ""}
	};

	public static void tick(Minecraft mc) {
		// Read on every tick; with the property unset the method does nothing at all.
		if (!Boolean.getBoolean("calsaro.journalReview")) return;
		if (!initialized) {
			if (mc.screen instanceof TitleScreen && mc.getOverlay() == null) {
				// Fixed window size and GUI scale so every capture has the same layout.
				mc.getWindow().setWindowed(1280, 720);
				mc.options.guiScale().set(2);
				mc.resizeDisplay();
				initialized = true;
				mc.getLanguageManager().setSelected("es_es");
				mc.options.languageCode = "es_es";
				mc.reloadResourcePacks();
			}
			return;
		}
		// The reload started during setup shows an overlay, and slots wait here until it is gone.
		if (mc.getOverlay() != null) return;
		// Example: ticks 250 gives step 8, scale index 1 and page 1, which is the atlas page at
		// GUI scale 3, saved as scale3-1-atlas.png.
		int step = ticks / 30;
		int scale = step / PAGES.length;
		int pageIndex = step % PAGES.length;
		// Slots 0 to 13 cover both scales, and slot 14 ends the run.
		if (scale >= 2) { mc.stop(); return; }
		if (ticks % 30 == 0) {
			mc.options.guiScale().set(scale == 0 ? 2 : 3);
			mc.resizeDisplay();
			String kind = PAGES[pageIndex][0];
			if (kind.equals("lens")) current = new LensReview();
			else if (kind.equals("name")) current = new CozyNameScreen(-1, "Avellana");
			else current = new JournalScreen();
			mc.setScreen(current);
			// The page kind and its argument are applied after setScreen, so the screen has
			// already been initialised when they take effect.
			if (current instanceof JournalScreen journal) journal.reviewPage(kind, PAGES[pageIndex][1]);
		}
		// Five ticks before the next slot, which gives the page time to render before capture.
		if (ticks % 30 == 25) {
			try {
				// Output goes to a fixed folder split by the calsaro.review.loader property,
				// which defaults to client; any write failure aborts the run.
				Path dir = Path.of("D:/SampleStudio/paws-claws-java/docs/parity-1.14.5/native-journal/" + System.getProperty("calsaro.review.loader", "client"));
				Files.createDirectories(dir);
				try (NativeImage image = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
					image.writeToFile(dir.resolve("scale" + (scale + 2) + "-" + pageIndex + "-" + PAGES[pageIndex][0] + ".png"));
				}
			} catch (Exception exception) { throw new IllegalStateException(exception); }
		}
		ticks++;
	}

	private NativeJournalReview() { }

	private static final class LensReview extends Screen {
		LensReview() { super(Component.literal("Lens layout fixture")); }
		/**
		 * Left empty so only the flat fill below forms the backdrop.
		 */
		@Override public void renderBackground(GuiGraphics g, int mx, int my, float partial) { }
		@Override public void render(GuiGraphics g, int mx, int my, float dt) {
			g.fill(0, 0, width, height, 0xFF5F7165);
			g.drawString(font, "Native client layout fixture / health, food, water, rest, fun, clean, trust", 10, 15, 0xFFF2D9, false);
			InspectorHud.drawValues(g, "hamster", "Avellana", "own", new int[] { 75, 0, 20, 80, 70, 100, 0 }, new boolean[] { true, true, true, true, true, true, true }, width - 196, 42);
			// One warning icon per need along the bottom edge.
			for (int i = 0; i < 6; i++) {
				String name = new String[] { "health", "food", "water", "rest", "fun", "clean" }[i];
				// Icons are 22 pixels square and 25 apart, so the sixth one sits at x 137.
				g.blit(InspectorHud.art(name + "_warning"), 12 + i * 25, height - 35, 0.0F, 0.0F, 22, 22, 22, 22);
			}
			super.render(g, mx, my, dt);
		}
	}
}
