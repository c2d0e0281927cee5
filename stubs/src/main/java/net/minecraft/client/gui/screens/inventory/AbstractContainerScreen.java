/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The screen of an open menu; closing it closes the menu. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Inventory playerInventory;
    protected int imageWidth = 176, imageHeight = 166, leftPos, topPos;
    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) { super(title); this.menu = menu; this.playerInventory = playerInventory; }
    public T getMenu() { return menu; }
    @Override protected void init() { leftPos = (width - imageWidth) / 2; topPos = (height - imageHeight) / 2; }
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        // Draws a plain grey panel in place of the background texture, slots and items that
        // Minecraft's screen draws through its subclass's renderBg.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        g.drawString(font, title, leftPos + 8, topPos + 6, 0x404040, false);
    }
    @Override public boolean isPauseScreen() { return false; }
    @Override public void onClose() { if (minecraft.player != null) minecraft.player.closeContainer(); super.onClose(); }
}
