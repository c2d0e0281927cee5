/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

/** The frame the client draws into: here an offscreen image of the window's size. */
public class RenderTarget {
    public int width, height;
    private BufferedImage image;
    public RenderTarget(int width, int height) { resize(width, height); }
    public void resize(int width, int height) { this.width = width; this.height = height; image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }
    public BufferedImage image() { return image; }
}
