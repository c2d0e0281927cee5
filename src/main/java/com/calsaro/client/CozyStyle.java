/*
 * Draws the shared cream-coloured panel and card shapes and the paw icon used by the naming
 * screen. It uses plain filled rectangles and one texture blit.
 */
package com.calsaro.client;

import com.calsaro.CalsaRoContent;

import net.minecraft.client.gui.GuiGraphics;

final class CozyStyle {
    static final int INK = 0x513C2C, MUTED = 0x786248;

    static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // Two overlapping rectangles, one wider and one taller, leave notched corners that look
        // rounded; the lighter fill then covers the middle.
        g.fill(x - 1, y + 2, x + w + 1, y + h - 2, 0xFFE1CCA6);
        g.fill(x + 2, y - 1, x + w - 2, y + h + 1, 0xFFE1CCA6);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFF6EBD2);
    }

    static void card(GuiGraphics g, int x, int y, int w, int h, boolean focus) {
        // A focused card gets a green border and a pale green fill, and an unfocused one gets tan
        // tones.
        int line = focus ? 0xFF96A37B : 0xFFDFCBA3, fill = focus ? 0xFFE7EACF : 0xFFFFF5E0;
        g.fill(x, y + 2, x + w, y + h - 2, line);
        g.fill(x + 2, y, x + w - 2, y + h, line);
        g.fill(x + 1, y + 2, x + w - 1, y + h - 2, fill);
    }

    static void paw(GuiGraphics g, int x, int y, int size) {
        // Scales the whole 16 by 16 texture to a square of the given size.
        g.blit(CalsaRoContent.id("textures/ui/companion_names/paw.png"), x, y, size, size,
                0.0F, 0.0F, 16, 16, 16, 16);
    }

    private CozyStyle() {}
}
