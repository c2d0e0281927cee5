/*
 * Shows a stats panel for the rodent the player is looking at while the main hand holds the
 * companion lens item. render checks the client state, target picks the rodent with a look ray,
 * draw turns the entity into seven percentages and seven "known" flags, and drawValues paints
 * them. KEYS, COLORS and both arrays built in draw are index-aligned: index 0 is health, and the
 * other six are read with careValue.
 */
package com.calsaro.client;

import com.calsaro.CalsaRoContent;
import com.calsaro.entity.RodentEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;

public final class InspectorHud {
	/**
	 * Row order of the panel. draw treats index 0 (health) and index 6 (trust) specially, and
	 * drawValues indexes COLORS with the same index, so both arrays must stay the same length and
	 * order.
	 */
	private static final String[] KEYS = {"health", "food", "water", "rest", "fun", "clean", "trust"};
	/**
	 * Packed 0xRRGGBB fill colors, split into float channels when a bar is tinted.
	 */
	private static final int[] COLORS = {0xC97176, 0xC29848, 0x709CAE, 0x9B89AB, 0x889D62, 0x70A697, 0xBD8590};

	/**
	 * For example, "panel" becomes calsaro:textures/ui/companion_hud/panel.png.
	 */
	public static ResourceLocation art(String name) {
		return ResourceLocation.fromNamespaceAndPath("calsaro", "textures/ui/companion_hud/" + name + ".png");
	}

	// Nearest visible rodent within 6 blocks along the look ray that is not hidden behind a block.
	public static RodentEntity target(Minecraft mc) {
		if (mc.player == null || mc.level == null) return null;
		var start = mc.player.getEyePosition();
		var end = start.add(mc.player.getViewVector(1).scale(6));
		// The first solid block on the ray sets the starting squared distance, so a rodent behind
		// a wall is rejected.
		var block = mc.level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
		var best = (RodentEntity) null;
		var distance = start.distanceToSqr(block.getLocation());
		// The search box is the player's box stretched along the 6-block ray and grown by 1, so
		// every rodent the ray could cross is a candidate.
		for (var candidate : mc.level.getEntities(mc.player, mc.player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1), entity -> entity instanceof RodentEntity && entity.isAlive() && !entity.isInvisible())) {
			// Growing the hitbox by 0.07 makes small rodents easier to hit; clip yields the point
			// where the ray enters the box.
			var touched = candidate.getBoundingBox().inflate(0.07).clip(start, end);
			// Each accepted hit lowers the limit, so the nearest rodent is kept; with <=, a rodent
			// at exactly the block's distance still counts.
			if (touched.isPresent() && start.distanceToSqr(touched.get()) <= distance) {
				best = (RodentEntity) candidate;
				distance = start.distanceToSqr(touched.get());
			}
		}
		return best;
	}

	public static void render(GuiGraphics g) {
		var mc = Minecraft.getInstance();
		if (mc.player == null || mc.screen != null || mc.options.hideGui || !mc.player.isAlive() || mc.player.isSpectator() || !mc.player.getMainHandItem().is(CalsaRoContent.ITEMS.get("companion_lens"))) return;
		var pet = target(mc);
		// The panel is 188 wide, so this leaves an 8-pixel right margin; at a scaled width of 480,
		// x is 284.
		if (pet != null) draw(g, pet, mc.getWindow().getGuiScaledWidth() - 196, 10);
	}

	public static void draw(GuiGraphics g, RodentEntity pet, int x, int y) {
		var mc = Minecraft.getInstance();
		var values = new int[7];
		var known = new boolean[7];
		// Checked in order: untamed gives wild, care disabled gives paused, owned by the local
		// player gives own, and anything else gives friend. The result is the suffix of a
		// translation key.
		String status = !pet.isTame() ? "wild" : pet.careValue("enabled") == 0 ? "paused" : mc.player != null && pet.isOwnedBy(mc.player) ? "own" : "friend";
		for (var i = 0; i < 7; i++) {
			// Health is a percentage, so 7 of 10 health gives 70. Care values are used raw and
			// clamped to 0–100 when drawn.
			values[i] = i == 0 ? Math.round(pet.getHealth() * 100 / pet.getMaxHealth()) : pet.careValue(KEYS[i]);
			// Health is always shown and trust whenever tamed; the other stats only when tamed and
			// care is enabled. Unknown rows get no fill and a dash.
			known[i] = i == 0 || pet.isTame() && (i == 6 || pet.careValue("enabled") != 0);
		}
		drawValues(g, pet.species(), pet.getDisplayName().getString(), status, values, known, x, y);
	}

	static void drawValues(GuiGraphics g, String species, String name, String status, int[] values, boolean[] known, int x, int y) {
		var font = Minecraft.getInstance().font;
		g.blit(art("panel"), x, y, 0, 0, 188, 146, 188, 146);
		g.blit(ResourceLocation.fromNamespaceAndPath("calsaro", "textures/ui/journal_cozy/portraits/" + species + ".png"), x + 9, y + 9, 30, 30, 0, 0, 256, 256, 256, 256);
		g.drawString(font, font.plainSubstrByWidth(name, 123), x + 44, y + 10, 0x513C2C, false);
		g.drawString(font, Component.translatable("calsaro.lens." + status), x + 45, y + 29, 0x52633E, false);
		for (var i = 0; i < KEYS.length; i++) {
			var key = KEYS[i];
			// Rows are 13 pixels apart, so the seventh starts at y + 125, inside the 146-high
			// panel.
			var ry = y + 47 + i * 13;
			var value = Mth.clamp(values[i], 0, 100);
			g.blit(art("icon_" + key), x + 10, ry, 10, 10, 0, 0, 16, 16, 16, 16);
			// The push/pop pair limits the 0.78 scale to this label.
			g.pose().pushPose();
			g.pose().translate(x + 23, ry + 2, 0);
			g.pose().scale(0.78F, 0.78F, 1);
			g.drawString(font, Component.translatable("calsaro.lens." + key), 0, 0, 0x513C2C, false);
			g.pose().popPose();
			g.blit(art("bar_track"), x + 75, ry + 2, 0, 0, 73, 7, 73, 7);
			if (known[i]) {
				var color = COLORS[i];
				// The tint colors the fill texture and is reset to white afterwards, so later
				// blits stay untinted.
				g.setColor(((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F, (color & 255) / 255F, 1);
				// The inner track is 71 pixels, so 50% gives round(35.5) = 36. A zero width is
				// skipped.
				var filled = Math.round(71 * value / 100F);
				if (filled > 0) g.blit(art("bar_fill"), x + 76, ry + 3, 0, 0, filled, 5, 71, 5);
				g.setColor(1, 1, 1, 1);
			}
			var number = known[i] ? value + "%" : "–";
			// The text is right-aligned so that it ends at x + 176.
			g.drawString(font, number, x + 176 - font.width(number), ry + 1, 0x6E5946, false);
		}
	}

	private InspectorHud() {}
}
