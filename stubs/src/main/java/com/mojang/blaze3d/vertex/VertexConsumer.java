/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes the vertices a renderer emits, one attribute call after another. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int red, int green, int blue, int alpha);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setOverlay(int overlay);
    VertexConsumer setLight(int light);
    VertexConsumer setNormal(float x, float y, float z);
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        var p = pose.transformPosition(new org.joml.Vector3f(x, y, z));
        return addVertex(p.x, p.y, p.z);
    }
    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
    }
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        var n = pose.normal().transform(new org.joml.Vector3f(x, y, z));
        return setNormal(n.x, n.y, n.z);
    }
}
