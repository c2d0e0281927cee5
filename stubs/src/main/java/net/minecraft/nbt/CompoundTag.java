/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A named map of tags; missing or mistyped keys read as zero, empty or false, as Minecraft's does. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    public byte getId() { return TAG_COMPOUND; }
    public CompoundTag copy() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v.copy())); return c; }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean contains(String key, int type) { Tag t = tags.get(key); return t != null && (t.getId() == type || type == 99 && t.getId() >= TAG_BYTE && t.getId() <= TAG_DOUBLE); }
    public void remove(String key) { tags.remove(key); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int size() { return tags.size(); }
    private void value(String key, int type, Object v) { tags.put(key, new Tag.Value((byte) type, v)); }
    private Object value(String key) { return tags.get(key) instanceof Tag.Value v ? v.value() : null; }
    private Number number(String key) { return value(key) instanceof Number n ? n : 0; }
    public void putInt(String key, int v) { value(key, TAG_INT, v); }
    public void putLong(String key, long v) { value(key, TAG_LONG, v); }
    public void putFloat(String key, float v) { value(key, TAG_FLOAT, v); }
    public void putDouble(String key, double v) { value(key, TAG_DOUBLE, v); }
    public void putByte(String key, byte v) { value(key, TAG_BYTE, v); }
    public void putShort(String key, short v) { value(key, TAG_SHORT, v); }
    public void putBoolean(String key, boolean v) { value(key, TAG_BYTE, (byte) (v ? 1 : 0)); }
    public void putString(String key, String v) { value(key, TAG_STRING, v); }
    public void putLongArray(String key, long[] v) { value(key, TAG_LONG_ARRAY, v.clone()); }
    /**
     * Stores the UUID's text under the int-array id. Minecraft stores four ints, so only this
     * class's hasUUID and getUUID read this form back.
     */
    public void putUUID(String key, UUID id) { value(key, TAG_INT_ARRAY, id.toString()); }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public byte getByte(String key) { return number(key).byteValue(); }
    public short getShort(String key) { return number(key).shortValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public String getString(String key) { return value(key) instanceof String s && tags.get(key).getId() == TAG_STRING ? s : ""; }
    public long[] getLongArray(String key) { return value(key) instanceof long[] a ? a.clone() : new long[0]; }
    public boolean hasUUID(String key) { return tags.get(key) instanceof Tag.Value v && v.getId() == TAG_INT_ARRAY && v.value() instanceof String; }
    public UUID getUUID(String key) { return UUID.fromString((String) value(key)); }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String key, int type) { return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag(); }
    /**
     * Equality compares string forms here, so an int 1 and a byte 1 under the same key count as
     * equal; Minecraft compares the tags themselves.
     */
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.toString().equals(tags.toString()); }
    @Override public int hashCode() { return tags.toString().hashCode(); }
    @Override public String toString() { return tags.toString(); }
}
