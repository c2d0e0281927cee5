/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public String languageCode = "en_us";
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    public OptionInstance<Integer> guiScale() { return guiScale; }
}
