/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    /** A copy of what the target holds now. */
    public static NativeImage takeScreenshot(RenderTarget target) {
        BufferedImage copy = new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(target.image(), 0, 0, null);
        return new NativeImage(copy);
    }
    /** Writes the target to gameDirectory/screenshots/name and tells the callback what happened. */
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try (NativeImage image = takeScreenshot(target)) {
            image.writeToFile(file);
            callback.accept(Component.translatable("screenshot.success", file.getName()));
        } catch (IOException e) {
            callback.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }
    private Screenshot() {}
}
