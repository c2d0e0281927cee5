/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;
    byte getId();
    Tag copy();
    /** A plain value (number, string, array) held as a tag. */
    record Value(byte getId, Object value) implements Tag {
        public Tag copy() { return new Value(getId, value instanceof long[] a ? a.clone() : value); }
        @Override public String toString() { return value instanceof long[] a ? java.util.Arrays.toString(a) : String.valueOf(value); }
    }
}
