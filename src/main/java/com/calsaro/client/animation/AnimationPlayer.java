/*
 * Keeps a clock per clip name, advances each clock by its clip's own time rule, and samples
 * weighted layers into one pose. A clock survives only while its clip appears in the layers passed
 * to step or transition. copy duplicates the clocks so the copy can advance on its own. Calling
 * transition with the old and new layer lists before step lets a switch between walk and run keep
 * its stride phase.
 */
package com.calsaro.client.animation;

import com.calsaro.client.model.Pose;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Plays weighted Bedrock clips with an independently advancing clock per clip. */
public final class AnimationPlayer {
    /**
     * The one-argument form plays the clip at full weight.
     */
    public record Layer(String animation, double weight) { public Layer(String animation) { this(animation, 1); } }

    private final BedrockAnimations animations;
    /**
     * Current time of each clip, keyed by name; a clip with no entry reads as 0.
     */
    private final Map<String, Double> clocks = new HashMap<>();

    public AnimationPlayer(BedrockAnimations animations) { this.animations = animations; }

    public void reset() { clocks.clear(); }

    public AnimationPlayer copy() {
        var copy = new AnimationPlayer(animations); copy.clocks.putAll(clocks); return copy;
    }

    /**
     * Seeds newly selected walk/run clips at the proportional stride position of
     * the gait they replace, then drops clocks of clips no longer selected.
     */
    public void transition(List<Layer> previous, List<Layer> current) {
        for (var next : current) {
            // Clips that already have a clock keep it unchanged.
            if (clocks.containsKey(next.animation)) continue;
            for (var old : previous) if (gaitPair(old.animation, next.animation)) {
                double oldLength = animations.clip(old.animation).length();
                double newLength = animations.clip(next.animation).length();
                // If either clip has zero length nothing is seeded, and the new clip starts from
                // 0.
                if (oldLength > 0 && newLength > 0)
                    clocks.put(next.animation, time(old.animation) % oldLength / oldLength * newLength);
                // Only the first matching previous layer seeds the clock.
                break;
            }
        }
        Set<String> names = new HashSet<>();
        for (var layer : current) names.add(layer.animation);
        clocks.keySet().retainAll(names);
    }

    private static boolean gaitPair(String previous, String next) {
        int oldPrefix = previous.lastIndexOf('.'), newPrefix = next.lastIndexOf('.');
        // Both names need a dot and the same text before their last dot: "a.fox.walk" pairs with
        // "a.fox.run" but not with "a.cat.run".
        if (oldPrefix < 0 || newPrefix < 0 || !previous.substring(0, oldPrefix).equals(next.substring(0, newPrefix))) return false;
        return previous.endsWith(".walk") && next.endsWith(".run") || previous.endsWith(".run") && next.endsWith(".walk");
    }

    public Map<String, Double> times() { return Map.copyOf(clocks); }

    public double time(String animation) {
        return clocks.getOrDefault(animation, 0.0);
    }

    /**
     * Throws for a name the animation set does not contain.
     */
    public boolean finished(String animation) {
        return animations.clip(animation).finished(time(animation));
    }

    public Pose step(List<Layer> layers, MolangContext context) {
        var result = new Pose(); Set<String> active = new HashSet<>();
        for (var layer : layers) {
            // Layers with zero or negative weight are skipped, so their clocks are also dropped
            // below.
            if (layer.weight <= 0) continue;
            var clip = animations.clip(layer.animation);
            // Each clip's clock advances once per step even if several layers name it; every layer
            // still applies it at its own weight.
            if (active.add(layer.animation)) clocks.put(layer.animation, clip.advance(clocks.getOrDefault(layer.animation, 0.0), context));
            clip.apply(result, clocks.get(layer.animation), context, layer.weight);
        }
        // Preserve independent clocks only for animations still contributing.
        clocks.keySet().retainAll(active);
        return result;
    }
}
