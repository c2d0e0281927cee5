/*
 * Mixes a companion's base, action, blink and cheek poses and eases between actions whenever the
 * action key changes. The fade starts from the last output, with a duration chosen by the new key,
 * and keeps the root position fixed to the target.
 */
package com.calsaro.client.animation;

import com.calsaro.client.model.BoneTransform;
import com.calsaro.client.model.Pose;
import com.calsaro.client.model.Vec3;

import java.util.Objects;

public final class LegacyCompanionPoseMixer {
    private String key = "";
    private Pose last, from;
    private double elapsed = 1, duration;
    public Pose step(String actionKey, Pose base, Pose action, Pose blink, Pose cheeks, double dt) {
        // Blink scales can only shrink bones (per-axis min) and cheek scales can only grow them
        // (max); both overlay only an action pose, never the base.
        String next = actionKey == null ? "" : actionKey; Pose target = action == null ? base : action.copy();
        if (action != null) {
            if (blink != null) blink.bones().forEach((bone, b) -> { var a = target.get(bone); target.set(bone, new BoneTransform(a.position(), a.rotation(), min(a.scale(), b.scale()))); });
            if (cheeks != null) cheeks.bones().forEach((bone, b) -> { var a = target.get(bone); target.set(bone, new BoneTransform(a.position(), a.rotation(), max(a.scale(), b.scale()))); });
        }
        // The first call returns the target with no fade.
        if (last == null) { key = next; return last = target; }
        // Leaving a twirl: unwrap the root yaw to the equivalent angle nearest the target
        if (!Objects.equals(key, next)) { from = last.copy(); elapsed = 0; if (key.contains("twirl")) { var r=from.get("root"); var to=target.get("root"); double y=to.rotation().y()+(r.rotation().y()-to.rotation().y()+540)%360-180; from.set("root", new BoneTransform(r.position(), new Vec3(r.rotation().x(), y, r.rotation().z()), r.scale())); } duration = next.contains("airborne") ? .1 : next.isEmpty() ? .18 : .16; key = next; }
        // Each step adds at most 0.1 seconds, so one long frame cannot skip a whole fade.
        elapsed += Math.max(0, Math.min(.1, dt));
        // Smootherstep weight; at t=0.25 it is 0.015625·6.625 ≈ 0.1035. Root position is taken
        // from the target and only rotation and scale are blended.
        if (from != null && elapsed < duration) { double t = elapsed/duration, w = t*t*t*(t*(t*6-15)+10); last = Pose.blend(from, target, w); var root=last.get("root"); last.set("root", new BoneTransform(target.get("root").position(), root.rotation(), root.scale())); }
        else { last = target; from = null; }
        return last;
    }
    private static Vec3 min(Vec3 a, Vec3 b) { return new Vec3(Math.min(a.x(),b.x()),Math.min(a.y(),b.y()),Math.min(a.z(),b.z())); }
    private static Vec3 max(Vec3 a, Vec3 b) { return new Vec3(Math.max(a.x(),b.x()),Math.max(a.y(),b.y()),Math.max(a.z(),b.z())); }
}
