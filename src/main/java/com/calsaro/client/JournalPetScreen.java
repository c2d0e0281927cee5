/*
 * The pet's inventory screen (the companion book's profile menu) drawn in the journal's style: a
 * cream panel with the pet's portrait and name, and the menu's slots as cards holding their item
 * icons. Clicking a card clicks that slot of the open menu, so the server runs its command; the
 * hovered card's item name is shown under the grid.
 */
package com.calsaro.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;

public final class JournalPetScreen extends AbstractContainerScreen<ChestMenu> {
    private static final int CELL = 22, COLUMNS = 9;
    private final String species;
    private int x, y, w, h;

    public JournalPetScreen(ChestMenu menu, Inventory inventory, Component title, String species) {
        super(menu, inventory, title);
        this.species = species;
    }

    @Override protected void init() {
        w = COLUMNS * CELL + 24;
        h = menu.getRowCount() * CELL + 76;
        x = (width - w) / 2;
        y = (height - h) / 2;
    }

    /** The pet's name: the second argument of the profile marker title, or the whole title. */
    private Component name() {
        return title.getContents() instanceof TranslatableContents marker && marker.getArgs().length == 2 && marker.getArgs()[1] instanceof Component pet ? pet : title;
    }

    private int slotAt(double mx, double my) {
        int column = (int) Math.floor((mx - x - 12) / CELL), row = (int) Math.floor((my - y - 44) / CELL);
        return column < 0 || column >= COLUMNS || row < 0 || row >= menu.getRowCount() ? -1 : row * COLUMNS + column;
    }

    @Override public void render(GuiGraphics g, int mx, int my, float partial) {
        g.fill(0, 0, width, height, 0x801A251E);
        CozyStyle.panel(g, x, y, w, h);
        JournalVisuals.portrait(g, species, x + 10, y + 8, 28);
        JournalVisuals.text(g, name(), x + 44, y + 16, w - 54, CozyStyle.INK);
        int hovered = slotAt(mx, my);
        for (int i = 0; i < menu.getRowCount() * COLUMNS; i++) {
            int cx = x + 12 + i % COLUMNS * CELL, cy = y + 44 + i / COLUMNS * CELL;
            CozyStyle.card(g, cx, cy, CELL - 2, CELL - 2, i == hovered);
            var stack = menu.getSlot(i).getItem();
            if (!stack.isEmpty()) { g.pose().pushPose(); g.pose().translate(cx + 2, cy + 2, 0); g.renderItem(stack, 0, 0); g.pose().popPose(); }
        }
        if (hovered >= 0 && menu.getSlot(hovered).hasItem())
            JournalVisuals.text(g, menu.getSlot(hovered).getItem().getHoverName(), x + 12, y + h - 26, w - 24, CozyStyle.MUTED);
    }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        int slot = slotAt(mx, my);
        if (slot < 0 || minecraft.player == null || minecraft.gameMode == null) return super.mouseClicked(mx, my, button);
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot, button, ClickType.PICKUP, minecraft.player);
        return true;
    }
}
