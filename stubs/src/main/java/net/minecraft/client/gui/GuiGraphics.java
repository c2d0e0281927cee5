/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Draws fills, text, textures and items in GUI coordinates into an offscreen image, through the pose's 2D transform and the scissor. */
public class GuiGraphics {
    private static final Map<ResourceLocation, java.util.Optional<BufferedImage>> TEXTURES = new HashMap<>();
    /**
     * Text is drawn with this monospaced AWT font, not with Minecraft's own bitmap glyphs, so the
     * letters differ from the game's.
     */
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final Graphics2D target;
    private final int guiScale;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private float[] tint = {1, 1, 1, 1};

    public GuiGraphics(BufferedImage image, int guiScale) {
        target = image.createGraphics();
        target.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        target.setFont(AWT_FONT);
        this.guiScale = guiScale;
    }
    public PoseStack pose() { return pose; }
    /**
     * Does nothing in this stub, because every call draws straight into the image; Minecraft's
     * flush() draws its batched buffers.
     */
    public void flush() {}
    public void setColor(float red, float green, float blue, float alpha) { tint = new float[] {red, green, blue, alpha}; }

    private Graphics2D g() {
        Matrix4f m = pose.last().pose();
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        // Only the 2D part of the pose matrix is used: depth and any rotation out of the screen
        // plane are dropped, where Minecraft applies the full matrix.
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        Graphics2D g = (Graphics2D) target.create();
        if (!scissors.isEmpty()) g.setClip(scissors.peek());
        g.transform(t);
        return g;
    }
    private static Color color(int argb) { return new Color(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24); }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = g();
        g.setColor(color(color));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }
    /** Scissor rectangles are in GUI coordinates; a nested one is cut to the one around it. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1 * guiScale, y1 * guiScale, (x2 - x1) * guiScale, (y2 - y1) * guiScale);
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
    }
    public void disableScissor() { scissors.pop(); }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        Graphics2D g = g();
        int argb = (color >>> 24) == 0 ? color | 0xFF000000 : color;
        if (shadow) { g.setColor(color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000)); g.drawString(text, x + 1, y + 9); }
        g.setColor(color(argb));
        g.drawString(text, x, y + 8);
        g.dispose();
        return x + font.width(text);
    }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, text.text(), x, y, color, shadow); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color, true); }

    /** The part (u, v, uWidth, vHeight) of the texture, drawn stretched over the rectangle. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage image = texture(texture);
        Graphics2D g = g();
        // Only the alpha from setColor is applied, and only in blit; Minecraft's shader color
        // tints all four channels of whatever is drawn.
        if (tint[3] < 1) g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0, tint[3])));
        // A missing texture becomes a solid magenta box here, not Minecraft's magenta and black
        // checkerboard.
        if (image == null) { g.setColor(Color.MAGENTA); g.fillRect(x, y, width, height); }
        else {
            double sx = image.getWidth() / (double) textureWidth, sy = image.getHeight() / (double) textureHeight;
            g.drawImage(image, x, y, x + width, y + height, (int) (u * sx), (int) (v * sy), (int) ((u + uWidth) * sx), (int) ((v + vHeight) * sy), null);
        }
        g.dispose();
    }
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }
    /** An item as its 16x16 item texture (textures/item/<id>.png, or the block texture for a block item). */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation item = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png");
        ResourceLocation block = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/block/" + id.getPath() + ".png");
        // Items are drawn as flat textures, where Minecraft renders the item model, which is 3D
        // for most blocks.
        blit(texture(item) != null || texture(block) == null ? item : block, x, y, 16, 16, 0, 0, 16, 16, 16, 16);
    }

    /** The texture read from the client's resources once (a missing one is remembered too); null when there is none. */
    static BufferedImage texture(ResourceLocation id) {
        return TEXTURES.computeIfAbsent(id, key -> Minecraft.getInstance().getResourceManager().getResource(key).map(r -> {
            try (var in = r.open()) { return ImageIO.read(in); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        })).orElse(null);
    }
}
