/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.resources.language;

/** The chosen language; it takes effect on the next resource reload. */
public class LanguageManager {
    private String selected = "en_us";
    public void setSelected(String code) { selected = code; }
    public String getSelected() { return selected; }
}
