/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A full-window screen: its widgets get the input first and are drawn after the background. */
public abstract class Screen implements GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    protected Screen(Component title) { this.title = title; }
    public Component getTitle() { return title; }

    /** Called when the screen opens and on every resize: it forgets its widgets and builds them again. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft; this.font = minecraft.font; this.width = width; this.height = height;
        clearWidgets();
        focused = null;
        init();
    }
    protected void init() {}
    public void tick() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        for (Renderable r : List.copyOf(renderables)) r.render(g, mouseX, mouseY, partial);
    }
    /**
     * One translucent fill in this stub, where Minecraft draws a textured or blurred menu
     * background.
     */
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) { g.fill(0, 0, width, height, 0xC0101010); }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) { renderables.add(widget); children.add(widget); return widget; }
    protected <T extends GuiEventListener> T addWidget(T widget) { children.add(widget); return widget; }
    protected void removeWidget(GuiEventListener widget) { children.remove(widget); if (widget instanceof Renderable r) renderables.remove(r); if (focused == widget) focused = null; }
    protected void clearWidgets() { children.clear(); renderables.clear(); }
    public List<? extends GuiEventListener> children() { return children; }

    public GuiEventListener getFocused() { return focused; }
    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }
    protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }
    @Override public void setFocused(boolean value) {}
    @Override public boolean isFocused() { return true; }

    /** Whether a Control key is held; the host's input sets it. */
    public static boolean hasControlDown() { return Minecraft.getInstance().controlDown; }

    @Override public boolean mouseClicked(double x, double y, int button) {
        for (GuiEventListener child : List.copyOf(children)) if (child.mouseClicked(x, y, button)) { setFocused(child); if (button == 0) dragging = true; return true; }
        return false;
    }
    @Override public boolean mouseReleased(double x, double y, int button) { dragging = false; return focused != null && focused.mouseReleased(x, y, button); }
    @Override public boolean mouseDragged(double x, double y, int button, double dx, double dy) { return dragging && focused != null && focused.mouseDragged(x, y, button, dx, dy); }
    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        for (GuiEventListener child : List.copyOf(children)) if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, horizontal, vertical)) return true;
        return false;
    }
    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        // Escape always closes the screen here; Minecraft first checks shouldCloseOnEsc and also
        // moves focus with Tab and the arrow keys.
        if (key == 256) { onClose(); return true; }
        return focused != null && focused.keyPressed(key, scan, modifiers);
    }
    @Override public boolean charTyped(char c, int modifiers) { return focused != null && focused.charTyped(c, modifiers); }
}
