/*
 * Draws one journal entry page at a given position and returns the height it used. A header card
 * with a portrait or item icon sits beside the title. The body depends on the section: atlas shows
 * either food cards or equipment cards, accessories shows a recipe grid, a material list and
 * compatible species, and any other section shows the entry's pages. links is rebuilt on each draw
 * with the card rectangles from that draw, so hit tests after a draw match what was painted.
 */
package com.calsaro.client;

import com.calsaro.ui.JournalDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class JournalPageView {
	/**
	 * A clickable rectangle and the section and entry it opens. hit is half-open, so the right and
	 * bottom edges do not count.
	 */
	record Link(int x, int y, int width, int height, String section, String id) {
		boolean hit(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }
	}
	final List<Link> links = new ArrayList<>();

	private int text(GuiGraphics g, Component text, int x, int y, int w) { return JournalVisuals.text(g, text, x, y, w, 0x513C2C); }
	/**
	 * A heading adds a 7-pixel gap below its text.
	 */
	private int heading(GuiGraphics g, String key, int x, int y, int w) { return text(g, JournalScreen.t(key), x, y, w) + 7; }
	int draw(GuiGraphics g, JournalDefinition.Entry entry, String section, String detail, int x, int y, int w, int mx, int my, boolean compact) {
		// Clearing the links first keeps cards from an earlier frame from staying clickable. Hero
		// size: 28 for compact accessories, 42 for other compact pages, and 68 otherwise.
		links.clear(); var start = y; var hero = compact ? section.equals("accessories") ? 28 : 42 : 68;
		var pad = compact ? 5 : 13;
		CozyStyle.card(g, x, y, hero, hero, false);
		if (section.equals("accessories")) JournalVisuals.item(g, "calsaro:" + entry.id(), x + 3, y + 3, hero - 6);
		else JournalVisuals.portrait(g, entry.image(), x + 2, y + 2, hero - 4);
		var headingHeight = text(g, Component.translatable(entry.title()), x + hero + 11, y + pad, w - hero - 12);
		var heroHeight = pad + headingHeight;
		if (section.equals("atlas")) heroHeight += 5 + text(g, JournalScreen.t("coat_count." + entry.id()), x + hero + 11, y + heroHeight + 5, w - hero - 12);
		// The body starts below the taller of the hero card and the title column.
		y += Math.max(hero, heroHeight) + (compact ? 5 : 12);
		if (section.equals("atlas")) {
			// The "overview" detail uses the first page; any other detail uses the second, so an
			// atlas entry needs at least two pages.
			if (detail.equals("overview")) {
				y += foods(g, entry, x, y, w) + 12;
				y += text(g, Component.translatable(entry.pages().get(0)), x, y, w);
			} else {
				y += heading(g, "accessories", x, y, w);
				// Every equipment id must match an accessory, or orElseThrow fails the draw.
				var equipment = entry.strings("equipment").stream().map(id -> JournalDefinition.ACCESSORIES.stream().filter(a -> a.id().equals(id)).findFirst().orElseThrow()).toList();
				y += cards(g, equipment, true, x, y, w, mx, my) + 10;
				y += text(g, Component.translatable(entry.pages().get(1)), x, y, w);
			}
		} else if (section.equals("accessories")) {
			y += heading(g, "recipe", x, y, w);
			// 3x3 crafting grid
			for (var i = 0; i < 9; i++) {
				// i % 3 is the column and i / 3 the row, 23 pixels apart; i = 5 is drawn at (x +
				// 46, y + 23). The recipe needs nine ids, and an empty id is an empty slot.
				var sx = x + i % 3 * 23;
				var sy = y + i / 3 * 23;
				CozyStyle.card(g, sx, sy, 22, 22, false);
				var id = entry.strings("recipe").get(i);
				if (!id.isEmpty()) JournalVisuals.item(g, id, sx + 3, sy + 3, 16);
			}
			text(g, Component.literal("→"), x + 78, y + 27, 18);
			CozyStyle.card(g, x + 106, y + 9, 48, 48, false);
			JournalVisuals.item(g, "calsaro:" + entry.id(), x + 114, y + 17, 32);
			// 81 pixels clears the 69-pixel grid and the result card, which ends at y + 57.
			y += 81; y += heading(g, "materials", x, y, w);
			var counts = new LinkedHashMap<String, Integer>();
			// The map keeps first-seen order and counts repeats, so one id in three slots is
			// listed once as "3 × name".
			for (var id : entry.strings("recipe")) if (!id.isEmpty()) counts.merge(id, 1, Integer::sum);
			for (var row : counts.entrySet()) {
				JournalVisuals.item(g, row.getKey(), x, y, 18);
				// Each material row is at least 24 pixels, enough for the 18-pixel icon.
				y += Math.max(24, text(g, Component.literal(row.getValue() + " × ").append(JournalVisuals.stack(row.getKey()).getHoverName()), x + 26, y + 3, w - 27) + 7);
			}
			y += 9; y += heading(g, "compatible", x, y, w);
			// Every compatible id must resolve to a species, or orElseThrow fails the draw.
			var compatible = entry.strings("compatible").stream().map(id -> JournalDefinition.species(id).orElseThrow()).toList();
			y += cards(g, compatible, false, x, y, w, mx, my);
		} else {
			for (var key : entry.pages()) y += text(g, Component.translatable(key), x, y, w) + 14;
		}
		return y - start + 8;
	}
	// Two side-by-side cards (taming and breeding food), sized to the taller one.
	private int foods(GuiGraphics g, JournalDefinition.Entry entry, int x, int y, int w) {
		var font = Minecraft.getInstance().font; var cw = (w - 6) / 2; var height = 0;
		// A first pass measures both columns so both cards get the height of the taller one. Text
		// lines are 11 pixels each, and each food row is at least 25.
		for (var c = 0; c < 2; c++) { var key = c == 0 ? "tame" : "breed"; var h = font.split(JournalScreen.t(key + "_food"), cw - 14).size() * 11 + 14; for (var id : entry.strings(key)) h += Math.max(25, font.split(JournalVisuals.stack("minecraft:" + id).getHoverName(), cw - 38).size() * 11 + 5); height = Math.max(height, h + 7); }
		for (var c = 0; c < 2; c++) {
			var key = c == 0 ? "tame" : "breed"; var cx = x + c * (cw + 6); CozyStyle.card(g, cx, y, cw, height, false); var cy = y + 8;
			cy += text(g, JournalScreen.t(key + "_food"), cx + 7, cy, cw - 14) + 8;
			// Food ids are stored without a namespace and are prefixed with minecraft: here.
			for (var id : entry.strings(key)) { JournalVisuals.item(g, "minecraft:" + id, cx + 7, cy, 19); cy += Math.max(25, text(g, JournalVisuals.stack("minecraft:" + id).getHoverName(), cx + 31, cy + 2, cw - 38) + 5); }
		}
		return height;
	}
	// Two-column grid of clickable entry cards; each drawn card is registered as a link.
	private int cards(GuiGraphics g, List<JournalDefinition.Entry> entries, boolean items, int x, int y, int w, int mx, int my) {
		var font = Minecraft.getInstance().font; var start = y; var cw = (w - 6) / 2;
		for (var i = 0; i < entries.size(); i += 2) {
			var height = 44;
			// Cards are laid out in pairs, and each pair's row is at least 44 high or as tall as
			// its longer wrapped title.
			for (var c = 0; c < 2 && i + c < entries.size(); c++) height = Math.max(height, font.split(Component.translatable(entries.get(i + c).title()), cw - 41).size() * 11 + 14);
			for (var c = 0; c < 2 && i + c < entries.size(); c++) {
				var e = entries.get(i + c); var cx = x + c * (cw + 6);
				// Accessory cards open the accessories section; the others open atlas.
				var link = new Link(cx, y, cw, height, items ? "accessories" : "atlas", e.id()); links.add(link);
				// The card under the mouse position passed into draw is highlighted.
				CozyStyle.card(g, cx, y, cw, height, link.hit(mx, my));
				if (items) JournalVisuals.item(g, "calsaro:" + e.id(), cx + 6, y + 8, 26); else JournalVisuals.portrait(g, e.image(), cx + 4, y + 5, 31);
				text(g, Component.translatable(e.title()), cx + 37, y + 8, cw - 41);
			}
			y += height + 5;
		}
		return y - start;
	}
}
