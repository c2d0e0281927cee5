/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace, path;
    /**
     * Accepts any namespace and path without checking their characters; Minecraft rejects invalid
     * ones with an exception.
     */
    public ResourceLocation(String namespace, String path) { this.namespace = namespace; this.path = path; }
    public ResourceLocation(String id) { this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.contains(":") ? id.substring(id.indexOf(':') + 1) : id); }
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    public static ResourceLocation parse(String id) { return new ResourceLocation(id); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }
    public static ResourceLocation tryParse(String id) { return id == null || !id.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+") ? null : new ResourceLocation(id); }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public ResourceLocation withPath(String path) { return new ResourceLocation(namespace, path); }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
