/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out one vertex consumer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** One emitted vertex: position, colour (ARGB), texture coordinates, overlay, light and normal. */
    record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {}

    /** Keeps the vertices of each render type until endBatch; there is no 3D renderer behind it, the last batch stays readable. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> open = new LinkedHashMap<>();
        private Map<RenderType, List<Vertex>> lastBatch = Map.of();
        @Override public VertexConsumer getBuffer(RenderType type) { return new Recorder(open.computeIfAbsent(type, t -> new ArrayList<>())); }
        public void endBatch() { if (!open.isEmpty()) { lastBatch = new LinkedHashMap<>(open); open.clear(); } }
        /** The vertices of the batch that endBatch closed last. */
        public Map<RenderType, List<Vertex>> lastBatch() { return lastBatch; }
    }

    final class Recorder implements VertexConsumer {
        private final List<Vertex> out;
        Recorder(List<Vertex> out) { this.out = out; }
        private Vertex last() { return out.get(out.size() - 1); }
        private VertexConsumer replace(Vertex v) { out.set(out.size() - 1, v); return this; }
        @Override public VertexConsumer addVertex(float x, float y, float z) { out.add(new Vertex(x, y, z, -1, 0, 0, 0, 0, 0, 1, 0)); return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { Vertex v = last(); return replace(new Vertex(v.x(), v.y(), v.z(), a << 24 | r << 16 | g << 8 | b, v.u(), v.v(), v.overlay(), v.light(), v.nx(), v.ny(), v.nz())); }
        @Override public VertexConsumer setUv(float u, float w) { Vertex v = last(); return replace(new Vertex(v.x(), v.y(), v.z(), v.color(), u, w, v.overlay(), v.light(), v.nx(), v.ny(), v.nz())); }
        @Override public VertexConsumer setOverlay(int overlay) { Vertex v = last(); return replace(new Vertex(v.x(), v.y(), v.z(), v.color(), v.u(), v.v(), overlay, v.light(), v.nx(), v.ny(), v.nz())); }
        @Override public VertexConsumer setLight(int light) { Vertex v = last(); return replace(new Vertex(v.x(), v.y(), v.z(), v.color(), v.u(), v.v(), v.overlay(), light, v.nx(), v.ny(), v.nz())); }
        @Override public VertexConsumer setNormal(float x, float y, float z) { Vertex v = last(); return replace(new Vertex(v.x(), v.y(), v.z(), v.color(), v.u(), v.v(), v.overlay(), v.light(), x, y, z)); }
    }
}
