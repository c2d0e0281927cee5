/*
 * Draws one home-page entry as a card tile with an icon, a wrapped title and a smaller hint, and
 * runs its press action like any button.
 */
package com.calsaro.client;

import com.calsaro.ui.JournalDefinition;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.util.FormattedCharSequence;

final class JournalTile extends Button {
    private final JournalDefinition.Home row;
    /**
     * The message joins the title and the hint, and the default narration reads it.
     */
    JournalTile(int x, int y, int w, int h, JournalDefinition.Home row, Button.OnPress press) { super(x, y, w, h, JournalScreen.t(row.id()).copy().append(". ").append(JournalScreen.t(row.id() + "_hint")), press, Button.DEFAULT_NARRATION); this.row = row; }
    @Override protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        int x = getX(), y = getY(); CozyStyle.card(g, x, y, width, height, isHoveredOrFocused());
        if (isFocused()) g.fill(x + 3, y + 4, x + 5, y + height - 4, 0xFFB77789);
        // An empty icon id means the row uses its portrait image; otherwise a calsaro item is
        // drawn.
        if (row.icon().isEmpty()) JournalVisuals.portrait(g, row.image(), x + 10, y + 10, 28); else JournalVisuals.item(g, "calsaro:" + row.icon(), x + 10, y + 10, 28);
        Font font = Minecraft.getInstance().font;
        // The title wraps beside the 28-pixel icon and is cut at three lines.
        List<FormattedCharSequence> lines = font.split(JournalScreen.t(row.id()), width - 52); for (int i = 0; i < Math.min(3, lines.size()); i++) g.drawString(font, lines.get(i), x + 45, y + 12 + i * 10, 0x513C2C, false);
        g.pose().pushPose(); g.pose().translate(x + 10, y + height - 34, 0.0F); g.pose().scale(.85f, .85f, 1);
        // The hint is drawn at 85% scale, so the wrap width is divided by 0.85 to fill width - 20
        // on screen.
        List<FormattedCharSequence> description = font.split(JournalScreen.t(row.id() + "_hint"), (int)((width - 20) / .85f)); for (int i = 0; i < Math.min(3, description.size()); i++) g.drawString(font, description.get(i), 0, i * 10, 0x786248, false); g.pose().popPose();
    }
}
