/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    void setSeed(long seed);
    int nextInt(); int nextInt(int bound); float nextFloat(); double nextDouble(); boolean nextBoolean(); double nextGaussian(); long nextLong();
    default int nextInt(int lo, int hi) { return lo + nextInt(hi - lo); }
    default int nextIntBetweenInclusive(int lo, int hi) { return lo + nextInt(hi - lo + 1); }
    default double triangle(double centre, double spread) { return centre + spread * (nextDouble() - nextDouble()); }
    static RandomSource create() { return create(new Random().nextLong()); }
    static RandomSource create(long seed) {
        // Backed by java.util.Random, which allows calls from several threads, while the game's
        // legacy source throws when it detects concurrent use.
        Random r = new Random(seed);
        return new RandomSource() {
            public void setSeed(long seed) { r.setSeed(seed); }
            public int nextInt() { return r.nextInt(); }
            public int nextInt(int bound) { return r.nextInt(bound); }
            public float nextFloat() { return r.nextFloat(); }
            public double nextDouble() { return r.nextDouble(); }
            public boolean nextBoolean() { return r.nextBoolean(); }
            public double nextGaussian() { return r.nextGaussian(); }
            public long nextLong() { return r.nextLong(); }
        };
    }
}
