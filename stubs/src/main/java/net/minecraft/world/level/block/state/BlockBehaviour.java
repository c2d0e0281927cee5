/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected BlockBehaviour(Properties properties) { this.properties = properties; }
    public static class Properties {
        float destroyTime, explosionResistance; SoundType sound = SoundType.STONE; boolean occlusion = true, dynamicShape; public boolean collision = true, air;
        public static Properties of() { return new Properties(); }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties sound(SoundType s) { sound = s; return this; }
        public Properties noOcclusion() { occlusion = false; return this; }
        public Properties dynamicShape() { dynamicShape = true; return this; }
        public Properties noCollission() { collision = false; occlusion = false; return this; }
        /**
         * Here air() also turns collision and occlusion off, while Minecraft's air() only marks
         * the block as air.
         */
        public Properties air() { air = true; return noCollission(); }
        public float destroyTime() { return destroyTime; }
        public SoundType soundType() { return sound; }
    }
}
