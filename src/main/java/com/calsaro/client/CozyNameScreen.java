/*
 * Shows a naming dialog for an open companion-name container. It has a text field, a cancel button
 * and a save button that is active only while the menu's validator accepts the text. Saving sends
 * the typed name as a rename-item packet and then clicks button 0 on the same container, so the
 * server has the name before the click. The screen closes itself once the player's open container
 * no longer matches its id, unless it runs without a container in journal-review mode.
 */
package com.calsaro.client;

import com.calsaro.companion.CompanionNameMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.util.FormattedCharSequence;

public final class CozyNameScreen extends Screen {
    private final int containerId;
    private final String initial;
    private EditBox field;
    private JournalButton save;
    private int x;
    private int y;
    private int w;
    private int h;

    public CozyNameScreen(int id, String initial) {
        super(Component.translatable("calsaro.naming.title"));
        this.containerId = id;
        this.initial = initial;
    }

    @Override protected void init() {
        // init runs again on resize, and reusing the existing field's value keeps typed text
        // instead of resetting to initial.
        String text = field == null ? initial : field.getValue();
        // Caps the panel at 370 by 224 while keeping at least a 10-pixel side margin and an
        // 8-pixel top and bottom margin on small windows.
        w = Math.min(370, width - 20);
        h = Math.min(224, height - 16);
        x = (width - w) / 2;
        y = (height - h) / 2;
        field = new EditBox(font, x + 23, y + 101, w - 46, 25,
                Component.translatable("calsaro.naming.field"));
        field.setMaxLength(40);
        field.setBordered(false);
        field.setTextColor(CozyStyle.INK);
        field.setValue(text);
        // The save guard covers edits that happen before the button below exists.
        field.setResponder(value -> { if (save != null) save.active = CompanionNameMenu.validate(value) != null; });
        addRenderableWidget(field);
        setInitialFocus(field);
        // Two equal buttons share the width minus a 20-pixel margin on each side and a 12-pixel
        // gap.
        int bw = (w - 52) / 2;
        addRenderableWidget(new JournalButton(x + 20, y + h - 43, bw, 26, Component.translatable("gui.cancel"), b -> onClose()));
        save = addRenderableWidget(new JournalButton(x + 32 + bw, y + h - 43, bw, 26,
                Component.translatable("calsaro.naming.save"), b -> submit()));
        save.active = CompanionNameMenu.validate(text) != null;
    }

    private void submit() {
        // Ignores the request if the player has moved to a different container or the current text
        // is invalid.
        if (minecraft.player == null || minecraft.gameMode == null
                || minecraft.player.containerMenu.containerId != containerId || !save.active) return;
        minecraft.player.connection.send(new ServerboundRenameItemPacket(field.getValue()));
        minecraft.gameMode.handleInventoryButtonClick(containerId, 0);
    }

    @Override public void tick() {
        // A negative id with the journalReview system property set lets the screen stay open
        // without any matching container.
        if (containerId < 0 && Boolean.getBoolean("calsaro.journalReview")) return;
        if (minecraft.player == null || minecraft.player.containerMenu.containerId != containerId)
            minecraft.setScreen(null);
    }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        // Key 257 is Enter and 335 is keypad Enter in GLFW key codes.
        if ((key == 257 || key == 335) && save.active) { submit(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override public void onClose() {
        // Closes the container for the player as well as the screen, so the server side does not
        // keep the menu open.
        if (minecraft.player != null) minecraft.player.closeContainer();
        minecraft.setScreen(null);
    }

    /**
     * Left empty because render draws its own translucent dark overlay instead.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float partial) {}

    private void wrapped(GuiGraphics g, Component text, int px, int py, int limit, int rows, int color) {
        List<FormattedCharSequence> lines = font.split(text, limit);
        // Draws at most rows lines, 10 pixels apart, and drops any wrapped text beyond that.
        for (int i = 0; i < Math.min(rows, lines.size()); i++)
            g.drawString(font, lines.get(i), px, py + i * 10, color, false);
    }

    @Override public void render(GuiGraphics g, int mx, int my, float dt) {
        g.fill(0, 0, width, height, 0x801A251E);
        CozyStyle.panel(g, x, y, w, h);
        CozyStyle.paw(g, x + 19, y + 17, 19);
        wrapped(g, title, x + 49, y + 20, w - 69, 2, CozyStyle.INK);
        wrapped(g, Component.translatable("calsaro.naming.subtitle"), x + 20, y + 50,
                w - 40, 2, CozyStyle.MUTED);
        wrapped(g, Component.translatable("calsaro.naming.field"), x + 20, y + 80, w - 40, 2, CozyStyle.INK);
        CozyStyle.card(g, x + 19, y + 96, w - 38, 34, field.isFocused());
        // Blank text shows the cost note rather than a warning. Only non-blank text that fails
        // validation shows the invalid message.
        boolean warning = CompanionNameMenu.validate(field.getValue()) == null && !field.getValue().isBlank();
        wrapped(g, Component.translatable(warning ? "calsaro.naming.invalid" : "calsaro.naming.cost"),
                x + 20, y + 143, w - 40, 3, CozyStyle.MUTED);
        super.render(g, mx, my, dt);
    }

    @Override public boolean isPauseScreen() { return false; }
}
