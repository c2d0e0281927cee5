/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
    static FormattedCharSequence forward(String s) { return () -> s; }
}
