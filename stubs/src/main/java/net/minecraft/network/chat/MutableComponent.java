/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class MutableComponent implements Component {
    /** The language table (key to pattern); the client fills it from lang/en_us.json. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String key, text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;
    MutableComponent(String key, String text, Object[] args) { this.key = key; this.text = text; this.args = args; }
    public String key() { return key; }
    public Object[] args() { return args; }
    public List<Component> siblings() { return siblings; }
    public Style getStyle() { return style; }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    /**
     * Ignores the formats and leaves the style as it was, unlike Minecraft, which applies each
     * formatting to the style.
     */
    public MutableComponent withStyle(Object... formats) { return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    public MutableComponent withColor(int colour) { style = style.withColor(colour); return this; }
    public MutableComponent plainCopy() { MutableComponent c = new MutableComponent(key, text, args); c.siblings.addAll(siblings); c.style = style; return c; }
    public String getString() {
        String own;
        if (key == null) own = text;
        else {
            String pattern = LANGUAGE.getOrDefault(key, key);
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) shown[i] = Component.describe(args[i]);
            try { own = String.format(pattern.replace("%s", "%s"), shown); } catch (RuntimeException e) { own = pattern; }
        }
        StringBuilder b = new StringBuilder(own);
        siblings.forEach(s -> b.append(s.getString()));
        return b.toString();
    }
    @Override public String toString() { return key != null ? key + java.util.Arrays.toString(args) : text; }
    /**
     * Equality here ignores style; Minecraft's components also compare their styles.
     */
    @Override public boolean equals(Object o) { return o instanceof MutableComponent m && m.toString().equals(toString()) && m.siblings.equals(siblings); }
    @Override public int hashCode() { return toString().hashCode(); }
    public record Style(int colour, boolean bold) {
        public static final Style EMPTY = new Style(-1, false);
        public Style withColor(int c) { return new Style(c, bold); }
        public Style withBold(Boolean b) { return new Style(colour, b != null && b); }
    }
}
