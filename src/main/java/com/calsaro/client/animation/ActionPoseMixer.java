/*
 * Combines an action pose with gaze, blink and expression channels, and cross-fades whenever the
 * action key changes. step runs once per frame and keeps the last output, the snapshot being
 * blended from, and the elapsed time and length of the current transition. One mixer therefore
 * belongs to one animated subject, and it must see that subject's frames in order. Transitions
 * last 0.10 to 0.18 seconds along a smootherstep curve, and the root translation is taken from the
 * target except around companion actions.
 */
package com.calsaro.client.animation;

import com.calsaro.client.model.BoneTransform;
import com.calsaro.client.model.Pose;
import com.calsaro.client.model.Vec3;

import java.util.Objects;

/** Applies the override/overlay policy to action, blinking and expression channels. */
public final class ActionPoseMixer {
    /**
     * Action key last seen; an empty string stands for no action.
     */
    private String key = "";
    /**
     * last is the pose returned by the previous call; from is the snapshot being blended out, or
     * null when no transition is running.
     */
    private Pose last, from;
    /**
     * Seconds since the last key change, and the length of that transition.
     */
    private double elapsed = 1, duration;
    /**
     * When true, root translation is blended like any other bone; when false, the target's root
     * position is kept.
     */
    private boolean blendFreeRoot;

    /**
     * Same as the full step without a gaze channel.
     */
    public Pose step(String actionKey, Pose base, Pose action, Pose blink, Pose expression, double deltaSeconds) {
        return step(actionKey, base, action, blink, expression, null, deltaSeconds);
    }

    /**
     * Layers gaze, blink and expression channels onto an action pose and blends
     * between consecutive actions. Gaze is weighted by the kind of action.
     */
    public Pose step(String actionKey, Pose base, Pose action, Pose blink, Pose expression, Pose look, double deltaSeconds) {
        String next = actionKey == null ? "" : actionKey;
        // With no action, the base pose is used as is and no channel is layered onto it.
        Pose performed = action == null ? base : action.copy();
        if (action != null) {
            if (look != null) {
                // Gaze strength comes from the key's last segment and is 0 for non-companion keys.
                double weight = attentionWeight(next);
                // Only the rotation of look's gaze bone is used, added as a non-override layer
                // with zero position and unit scale.
                if (weight > 0) performed.add("gaze", new BoneTransform(Vec3.ZERO,
                        look.get("gaze").rotation(), Vec3.ONE), weight, false);
            }
            // If the action animates any eye_ bone, blinking is skipped so the authored eye motion
            // is left alone.
            boolean authoredEyes = action.bones().keySet().stream().anyMatch(bone -> bone.startsWith("eye_"));
            if (blink != null && !authoredEyes) {
                blink.bones().forEach((bone, target) -> {
                    var current = performed.get(bone);
                    // Blink can only shrink scale, axis by axis: a current scale of 1 with a blink
                    // target of 0.1 becomes 0.1.
                    performed.set(bone, new BoneTransform(current.position(), current.rotation(), min(current.scale(), target.scale())));
                });
            }
            if (expression != null) expression.bones().forEach((bone, target) -> {
                var current = performed.get(bone);
                // Expression can only enlarge scale, axis by axis, through max.
                performed.set(bone, new BoneTransform(current.position(), current.rotation(), max(current.scale(), target.scale())));
            });
        }
        // On the first call there is nothing to blend from, so the layered pose is returned
        // directly.
        if (last == null) { key = next; return last = performed; }
        if (!Objects.equals(key, next)) {
            // Root translation blends freely when entering a companion action or when leaving one
            // for no action.
            blendFreeRoot = next.contains(".companion.") || next.isEmpty() && key.contains(".companion.");
            from = last.copy(); elapsed = 0;
            if (key.contains("twirl")) {
                // Wrap the outgoing root yaw so it blends the short way to the target.
                var fromRoot = from.get("root"); var toRoot = performed.get("root");
                double delta = fromRoot.rotation().y() - toRoot.rotation().y();
                // From yaw 350 to target yaw 10 gives delta 340 and floor(520/360) = 1, so aligned
                // = 10 + 340 - 360 = -10, a 20-degree blend instead of 340.
                double aligned = toRoot.rotation().y() + delta - Math.floor((delta + 180.0) / 360.0) * 360.0;
                from.set("root", new BoneTransform(fromRoot.position(),
                        new Vec3(fromRoot.rotation().x(), aligned,
                                fromRoot.rotation().z()), fromRoot.scale()));
            }
            // Airborne targets blend in 0.10 s, clearing the action blends in 0.18 s, and every
            // other change blends in 0.16 s.
            duration = next.contains("airborne") ? 0.10 : next.isEmpty() ? 0.18 : 0.16; key = next;
        }
        // Each call advances by at most 0.1 s and never backwards, so a long frame gap cannot skip
        // a transition.
        elapsed += Math.max(0, Math.min(0.1, deltaSeconds));
        if (from == null || elapsed >= duration) { from = null; return last = performed; }
        // Smootherstep 6t^5 - 15t^4 + 10t^3: t = 0.25 gives about 0.104, and t = 0.5 gives 0.5.
        double t = elapsed / duration, blendValue = t * t * t * (t * (t * 6 - 15) + 10);
        last = Pose.blend(from, performed, blendValue);
        if (!blendFreeRoot) {
            // Keep the target action's root translation for ordinary transitions.
            var blended = last.get("root");
            last.set("root", new BoneTransform(performed.get("root").position(), blended.rotation(), blended.scale()));
        }
        return last;
    }

    /**
     * Only keys containing ".companion." get gaze. The weight is chosen by the text after the last
     * dot, so "x.companion.nuzzle" gives 0.8.
     */
    private static double attentionWeight(String action) {
        if (!action.contains(".companion.")) return 0.0;
        return switch (action.substring(action.lastIndexOf('.') + 1)) {
            case "wave", "affection" -> 1.0;
            case "nuzzle" -> 0.8;
            case "carry" -> 0.45;
            case "forage", "popcorn" -> 0.25;
            case "dig" -> 0.15;
            default -> 0.0;
        };
    }

    private static Vec3 min(Vec3 left, Vec3 right) {
        return new Vec3(Math.min(left.x(), right.x()), Math.min(left.y(), right.y()), Math.min(left.z(), right.z()));
    }
    private static Vec3 max(Vec3 left, Vec3 right) {
        return new Vec3(Math.max(left.x(), right.x()), Math.max(left.y(), right.y()), Math.max(left.z(), right.z()));
    }
}
