/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;
    public NativeImage(BufferedImage image) { this.image = image; }
    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
    public void writeToFile(Path path) throws IOException {
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        if (!ImageIO.write(image, "png", path.toFile())) throw new IOException("No PNG writer for " + path);
    }
    public void writeToFile(File file) throws IOException { writeToFile(file.toPath()); }
    /**
     * Empty in this stub; Minecraft's NativeImage frees its native pixel memory on close.
     */
    @Override public void close() {}
}
