/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package com.mojang.blaze3d.platform;

/** The window's size in pixels and the GUI scale; GUI coordinates are pixels divided by the scale. */
public class Window {
    private int width, height, guiScale = 1;
    public Window(int width, int height) { this.width = width; this.height = height; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setWindowed(int width, int height) { this.width = width; this.height = height; }
    /** Scale 0 picks the largest scale that leaves at least 320 x 240 GUI pixels, as Minecraft's "auto" does. */
    public int calculateScale(int wanted) {
        int scale = 1;
        while (scale != wanted && scale < width && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }
    public void setGuiScale(int scale) { guiScale = scale; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { int w = width / guiScale; return width % guiScale != 0 ? w + 1 : w; }
    public int getGuiScaledHeight() { int h = height / guiScale; return height % guiScale != 0 ? h + 1 : h; }
}
