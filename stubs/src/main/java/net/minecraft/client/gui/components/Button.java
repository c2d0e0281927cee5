/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    @FunctionalInterface public interface OnPress { void onPress(Button button); }
    @FunctionalInterface public interface CreateNarration { MutableComponent createNarrationMessage(Supplier<MutableComponent> message); }
    public static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    protected final OnPress onPress;
    /**
     * The narration argument is dropped, where Minecraft keeps it for narrator text.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) { super(x, y, width, height, message); this.onPress = onPress; }
    public void onPress() { onPress.onPress(this); }
    @Override public void onClick(double mx, double my) { onPress(); }
    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        if (!active || !visible || !isFocused() || key != 257 && key != 32 && key != 335) return false;
        onPress();
        return true;
    }
    @Override protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        // A plain gray fill in this stub, where Minecraft draws the button sprite.
        g.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        g.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
