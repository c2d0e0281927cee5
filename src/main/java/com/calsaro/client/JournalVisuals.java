/*
 * Provides static helpers used by journal widgets: item icons looked up by registry id, portrait
 * textures scaled into a square, and wrapped text that reports how tall it drew.
 */
package com.calsaro.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

final class JournalVisuals {
    static ItemStack stack(String id) { return new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation(id))); }
    static void item(GuiGraphics g, String id, int x, int y, int size) {
        // Item icons are drawn at 16 pixels, so scaling by size / 16 fills the requested size; 28
        // gives a scale of 1.75.
        g.pose().pushPose(); g.pose().translate(x, y, 0); g.pose().scale(size / 16f, size / 16f, 1f); g.renderItem(stack(id), 0, 0); g.pose().popPose();
    }
    static void portrait(GuiGraphics g, String id, int x, int y, int size) {
        // The whole 256x256 portrait texture is squeezed into a size-by-size square.
        g.blit(new ResourceLocation("calsaro", "textures/ui/journal_cozy/portraits/" + id + ".png"), x, y, size, size, 0, 0, 256, 256, 256, 256);
    }
    static int text(GuiGraphics g, Component text, int x, int y, int width, int color) {
        // The wrap width never drops below 10, even for narrow or negative widths.
        Font font = Minecraft.getInstance().font; List<FormattedCharSequence> lines = font.split(text, Math.max(10, width));
        // Lines are 11 pixels apart and the returned height lets callers stack content below; 4
        // lines return 44.
        for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i), x, y + i * 11, color, false); return lines.size() * 11;
    }
    private JournalVisuals() { }
}
