/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceKey<?> registry, ResourceLocation id) { return new ResourceKey<>(registry.location(), id); }
    public static <T> ResourceKey<T> createRegistryKey(ResourceLocation id) { return new ResourceKey<>(new ResourceLocation("minecraft", "root"), id); }
}
