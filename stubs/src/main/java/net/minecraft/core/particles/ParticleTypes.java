/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType HEART = new SimpleParticleType("heart");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public record SimpleParticleType(String id) { @Override public String toString() { return id; } }
    private ParticleTypes() {}
}
