/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Set;

/** A named tag; the stand-in keeps its members in the tag itself. */
public record TagKey<T>(String location, Set<Object> members) {
    public static <T> TagKey<T> named(String location) { return new TagKey<>(location, new HashSet<>()); }
    public boolean contains(Object value) { return members.contains(value); }
}
