/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: typed characters are appended up to the maximum length, backspace removes the last. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, textColor = 0xE0E0E0, uneditableColor = 0x707070;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;
    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); this.font = font; }
    public String getValue() { return value; }
    public void setValue(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; if (responder != null) responder.accept(value); }
    public void setMaxLength(int length) { maxLength = length; if (value.length() > length) setValue(value); }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { textColor = color; }
    public void setTextColorUneditable(int color) { uneditableColor = color; }
    public void setHint(Component hint) { this.hint = hint; }
    @Override public boolean charTyped(char c, int modifiers) {
        // Characters are only appended at the end: this stub has no cursor or selection, unlike
        // Minecraft's field.
        if (!active || !isFocused() || c < ' ' || value.length() >= maxLength) return false;
        setValue(value + c);
        return true;
    }
    /**
     * Only backspace at the end is handled; Minecraft's field also moves the cursor, selects,
     * deletes forward and handles copy and paste.
     */
    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        if (!active || !isFocused() || key != 259 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }
    @Override public void onClick(double mx, double my) { setFocused(true); }
    @Override protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        if (bordered) g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, 0xFFA0A0A0);
        if (bordered) g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int ty = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) g.drawString(font, hint, getX() + 4, ty, 0x707070, false);
        else g.drawString(font, font.plainSubstrByWidth(value, width - 8) + (isFocused() ? "_" : ""), getX() + 4, ty, active ? textColor : uneditableColor, false);
    }
}
