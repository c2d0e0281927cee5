/*
 * Draws a journal button as a card with an optional portrait or item icon, a wrapped label and a
 * tooltip. item, portrait and selected return the button so they can be chained when it is built,
 * and blocked supplies tooltip text. renderWidget recomputes icon size, line wrapping and tooltip
 * on every frame.
 */
package com.calsaro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class JournalButton extends Button {
	private ResourceLocation picture;
	private String item;
	private Component reason;
	private boolean selected;

	JournalButton item(String id) {
		this.item = id;
		return this;
	}
	JournalButton selected(boolean value) {
		this.selected = value;
		// A selected button is inactive, so it cannot be pressed again; the text color check still
		// keeps its label dark.
		this.active = !value;
		return this;
	}
	void blocked(Component text) {
		this.reason = text;
	}

	JournalButton(int x, int y, int width, int height, Component label, OnPress press) {
		super(x, y, width, height, label, press, DEFAULT_NARRATION);
	}

	JournalButton portrait(String id) {
		this.picture = ResourceLocation.fromNamespaceAndPath("calsaro", "textures/ui/journal_cozy/portraits/" + id + ".png");
		return this;
	}

	@Override
	protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
		var x = getX();
		var y = getY();
		var focus = isHoveredOrFocused();
		// The card is highlighted when selected, or when hovered or focused while active.
		CozyStyle.card(g, x, y, width, height, selected || focus && active);
		if (selected || isFocused()) {
			g.fill(x + 3, y + 4, x + 5, y + height - 4, 0xFFB77789);
		}
		// Without a picture or an item the icon takes no space; otherwise it is height minus 6,
		// capped at 30 (height 24 gives 18). A picture is drawn in preference to an item.
		var icon = picture == null && item == null ? 0 : Math.min(30, height - 6);
		if (picture != null) g.blit(picture, x + 5, y + 2, icon, icon, 0, 0, 256, 256, 256, 256);
		else if (item != null) JournalVisuals.item(g, item, x + 5, y + 3, icon);
		var font = Minecraft.getInstance().font;
		var lines = font.split(getMessage(), Math.max(8, width - 16 - icon));
		// Lines are 9 pixels apart and at least one is drawn; height 24 gives (24 - 8) / 9 = 1
		// line.
		var capacity = Math.max(1, (height - 8) / 9);
		var n = Math.min(capacity, lines.size());
		// This centers the drawn lines vertically in the button.
		var ty = y + (height - n * 9) / 2;
		// Blocked reason wins; otherwise show the full label when it does not fit.
		setTooltip(reason != null ? Tooltip.create(reason) : lines.size() > capacity ? Tooltip.create(getMessage()) : null);
		for (var i = 0; i < n; i++) {
			g.drawString(font, lines.get(i), x + 8 + icon, ty + i * 9, active || selected ? 0x513C2C : 0xAFA18A, false);
		}
	}
}
