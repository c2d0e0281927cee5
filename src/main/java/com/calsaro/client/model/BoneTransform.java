/*
 * Holds one bone's position, rotation and scale offsets and combines them for animation.
 */
package com.calsaro.client.model;

public record BoneTransform(Vec3 position, Vec3 rotation, Vec3 scale) {
    public static final BoneTransform IDENTITY = new BoneTransform(Vec3.ZERO, Vec3.ZERO, Vec3.ONE);
    /**
     * Scale is added as an offset from one, so weight 0.5 of scale 2 turns 1 into 1.5.
     */
    public BoneTransform add(BoneTransform b, double weight) { return new BoneTransform(position.add(b.position.multiply(weight)), rotation.add(b.rotation.multiply(weight)), scale.add(b.scale.subtract(Vec3.ONE).multiply(weight))); }
    public BoneTransform lerp(BoneTransform b, double t) { return new BoneTransform(position.lerp(b.position, t), rotation.lerp(b.rotation, t), scale.lerp(b.scale, t)); }
}
