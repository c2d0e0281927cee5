/*
 * Static helpers that push vertices straight into a buffer source: a full-texture quad, a Bedrock
 * model in a given pose, and a centred tinted quad over part of a texture. Each one takes the
 * current top of the pose stack, so callers position and scale the matrices before calling. Each
 * one leaves flushing to the caller's buffer source.
 */
package com.calsaro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.calsaro.client.model.BedrockModel;
import com.calsaro.client.model.Pose;

import java.util.function.Predicate;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Small immediate-mode helpers for drawing textured quads and Bedrock models. */
final class MeshDraw {
    private MeshDraw() {}

    /** A full-texture quad in the XY plane, facing +Z. */
    static void quad(ResourceLocation texture, PoseStack matrices, MultiBufferSource buffers, int light,
        float left, float bottom, float right, float top) {
        // The no-cull cutout type keeps the quad visible from behind as well as from the front.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        PoseStack.Pose last = matrices.last();
        // Corners run counter-clockwise from bottom-left, so the bottom edge gets v = 1 and the
        // top edge gets v = 0, which keeps the texture upright in the XY plane.
        float[][] verts = new float[][]{
            {left, bottom, 0.0F, 1.0F}, {right, bottom, 1.0F, 1.0F},
            {right, top, 1.0F, 0.0F}, {left, top, 0.0F, 0.0F}};
        for (float[] vertex : verts) {
            // Colour is opaque white and the overlay is NO_OVERLAY, so the texture appears as-is;
            // the normal passes through the same pose so lighting follows the matrix.
            consumer.addVertex(last.pose(), vertex[0], vertex[1], 0.0F)
                .setColor(255, 255, 255, 255).setUv(vertex[2], vertex[3]).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(last, 0.0F, 0.0F, 1.0F);
        }
    }

    /** Renders the visible bones of a model in the given pose, cutout or translucent. */
    static void draw(BedrockModel model, Pose pose, Predicate<String> visible,
        ResourceLocation texture, PoseStack matrices, MultiBufferSource buffers, int light, boolean translucent) {
        VertexConsumer consumer = buffers.getBuffer(
            translucent ? RenderType.entityTranslucent(texture) : RenderType.entityCutoutNoCull(texture));
        PoseStack.Pose last = matrices.last();
        // The model calls this lambda once per vertex with position, UV and normal; each vertex is
        // transformed by the pose captured when draw was called.
        model.render(pose, visible, (x, y, z, u, v, nx, ny, nz) -> consumer.addVertex(last.pose(), x, y, z)
            .setColor(255, 255, 255, 255).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(last, nx, ny, nz));
    }

    /** A tinted, centred translucent quad sampling a sub-rectangle (u0, v0, du, dv) of the texture. */
    static void performanceQuad(PoseStack matrices, MultiBufferSource buffers, String texture, int light,
        float halfWidth, float halfHeight, float u0, float v0, float du, float dv,
        float red, float green, float blue, float alpha) {
        VertexConsumer consumer = buffers.getBuffer(
            RenderType.entityTranslucent(BedrockResources.location(texture)));
        PoseStack.Pose last = matrices.last();
        // The quad is centred on the origin. For example, u0 = 0.25, v0 = 0, du = 0.25 and dv =
        // 0.5 give a bottom-left UV of (0.25, 0.5) and a top-right UV of (0.5, 0), so the
        // sub-rectangle is not flipped.
        float[][] vertices = new float[][]{
            {-halfWidth, -halfHeight, u0, v0 + dv}, {halfWidth, -halfHeight, u0 + du, v0 + dv},
            {halfWidth, halfHeight, u0 + du, v0}, {-halfWidth, halfHeight, u0, v0}};
        for (float[] vertex : vertices) {
            consumer.addVertex(last.pose(), vertex[0], vertex[1], 0.0F)
                .setColor(red, green, blue, alpha).setUv(vertex[2], vertex[3])
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0.0F, 0.0F, 1.0F);
        }
    }
}
