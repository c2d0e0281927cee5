/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.core;

public interface Holder<T> {
    T value();
    static <T> Holder<T> direct(T value) { return () -> value; }
}
