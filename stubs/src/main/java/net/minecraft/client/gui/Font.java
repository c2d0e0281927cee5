/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Minecraft's text metrics: every character is 6 pixels wide (5 of glyph and one of space) and a line is 9 high. */
public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    public int width(String text) { return text.length() * CHAR_WIDTH; }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.text()); }
    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int width) { return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH))); }
    /** Wraps the text at spaces into lines no wider than width (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, width / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) { if (line.length() > 0) { lines.add(FormattedCharSequence.forward(line.toString())); line.setLength(0); } lines.add(FormattedCharSequence.forward(word.substring(0, perLine))); word = word.substring(perLine); }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) { lines.add(FormattedCharSequence.forward(line.toString())); line.setLength(0); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
    /** Emits one textured quad per character of the text into the buffers; returns the x after the text. */
    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        var consumer = buffers.getBuffer(RenderType.text(ResourceLocation.withDefaultNamespace("font/default")));
        String s = text.getString();
        for (int i = 0; i < s.length(); i++) {
            float left = x + i * CHAR_WIDTH, u = (s.charAt(i) % 16) / 16f, v = (s.charAt(i) / 16 % 16) / 16f;
            float[][] corners = {{left, y, u, v}, {left, y + 8, u, v + 1 / 16f}, {left + 5, y + 8, u + 1 / 16f, v + 1 / 16f}, {left + 5, y, u + 1 / 16f, v}};
            for (float[] c : corners) consumer.addVertex(pose, c[0], c[1], 0).setColor(color >> 16 & 255, color >> 8 & 255, color & 255, 255).setUv(c[2], c[3]).setLight(light);
        }
        return (int) x + width(s);
    }
}
