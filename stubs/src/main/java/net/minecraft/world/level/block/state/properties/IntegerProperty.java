/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer> {
    private final Collection<Integer> values;
    private IntegerProperty(String name, int min, int max) { super(name); values = IntStream.rangeClosed(min, max).boxed().toList(); }
    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }
    public Collection<Integer> getPossibleValues() { return values; }
}
