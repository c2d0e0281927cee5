/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The screen the client starts on. */
public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.translatable("narrator.screen.title")); }
    @Override public boolean isPauseScreen() { return false; }
}
