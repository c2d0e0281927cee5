/*
 * Maps bone names to transforms, with identity as the default, and builds poses by weighted
 * addition or by blending two poses.
 */
package com.calsaro.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Pose {
    private final Map<String, BoneTransform> bones = new LinkedHashMap<>();
    public BoneTransform get(String bone) { return bones.getOrDefault(bone, BoneTransform.IDENTITY); }
    public void set(String bone, BoneTransform transform) { bones.put(bone, transform); }
    /**
     * With replace the bone starts from identity, discarding earlier layers.
     */
    public void add(String bone, BoneTransform delta, double weight, boolean replace) { BoneTransform base = replace ? BoneTransform.IDENTITY : get(bone); set(bone, base.add(delta, weight)); }
    public Map<String, BoneTransform> bones() { return Map.copyOf(bones); }
    public Pose copy() { Pose p=new Pose(); p.bones.putAll(bones); return p; }
    public void add(Pose other, double weight) { other.bones.forEach((bone, transform) -> add(bone, transform, weight, false)); }
    public static Pose blend(Pose from, Pose to, double progress) {
        Pose result=new Pose(); from.bones.forEach((bone, a) -> result.set(bone, a.lerp(to.get(bone), progress)));
        // Bones only in to are blended from identity, and bones only in from blend toward identity
        // through to.get.
        to.bones.forEach((bone, b) -> { if(!from.bones.containsKey(bone)) result.set(bone, BoneTransform.IDENTITY.lerp(b, progress)); });
        return result;
    }
}
