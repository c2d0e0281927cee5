/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.level.pathfinder;

/** A walker that also swims: water cells are places to be. */
public class AmphibiousNodeEvaluator extends WalkNodeEvaluator {
    private final boolean prefersShallowSwimming;
    public AmphibiousNodeEvaluator(boolean prefersShallowSwimming) { this.prefersShallowSwimming = prefersShallowSwimming; canFloat = true; }
    public boolean prefersShallowSwimming() { return prefersShallowSwimming; }
}
