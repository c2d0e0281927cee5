/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat text: a literal or a translation key with arguments, plus appended siblings. */
public interface Component {
    String key();
    Object[] args();
    List<Component> siblings();
    static MutableComponent literal(String text) { return new MutableComponent(null, text, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, null, args); }
    static MutableComponent empty() { return literal(""); }
    /** The English text, keys resolved through the language table when one is loaded. */
    String getString();
    default net.minecraft.network.chat.contents.ComponentContents getContents() {
        return key() != null ? new net.minecraft.network.chat.contents.TranslatableContents(key(), args()) : new net.minecraft.network.chat.contents.PlainTextContents(getString());
    }
    default MutableComponent copy() { return ((MutableComponent) this).plainCopy(); }
    static String describe(Object o) { return o instanceof Component c ? c.getString() : String.valueOf(o); }
    static List<Object> argList(Object[] args) { return new ArrayList<>(Arrays.asList(args)); }
}
