/*
 * Loads one geometry from a Bedrock model JSON document and draws it under a Pose. At load, each
 * cube is baked into textured quads in model space, with its own pivot rotation applied and its
 * UVs divided by the texture size. Each render, locator or bonePoint call rebuilds every bone's
 * matrix: the pose's transform is combined with the rest rotation about the bone pivot and chained
 * onto the parent's matrix, and results are cached within the call. Output positions are divided
 * by 16, and each quad gets a flat normal from its first three posed corners.
 */
package com.calsaro.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public final class BedrockModel {
    /**
     * Holds a face's four model-space corners and eight normalized u,v values, one pair per corner
     * in the same order.
     */
    private record Quad(Vec3[] vertices, float[] uv) {}
    /**
     * Holds the rest pivot and rotation, the baked quads and the locator offsets; parent is null
     * for a root bone.
     */
    private record Bone(String name, String parent, Vec3 pivot, Vec3 rotation, List<Quad> quads,
            Map<String, Vec3> locators) {}

    private final String identifier;
    private final int textureWidth;
    private final int textureHeight;
    private final List<Bone> bones;
    private final Map<String, Bone> byName;

    private BedrockModel(JsonObject geometry) {
        JsonObject description = geometry.getAsJsonObject("description");
        this.identifier = description.get("identifier").getAsString();
        this.textureWidth = description.get("texture_width").getAsInt();
        this.textureHeight = description.get("texture_height").getAsInt();
        // Both sizes divide every UV in bakeCube, so zero or negative values are rejected.
        if (textureWidth <= 0 || textureHeight <= 0) throw new IllegalArgumentException("Invalid texture size: " + identifier);
        this.bones = new ArrayList<>(); this.byName = new LinkedHashMap<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject source = element.getAsJsonObject(); String name = source.get("name").getAsString();
            List<Quad> quads = new ArrayList<>();
            // Only cube geometry is baked, so these mesh kinds fail the whole load.
            if (source.has("poly_mesh") || source.has("texture_meshes"))
                throw new IllegalArgumentException("Unsupported non-cube mesh in " + identifier + "/" + name);
            if (source.has("cubes")) for (JsonElement cube : source.getAsJsonArray("cubes")) bakeCube(cube.getAsJsonObject(), source, quads);
            Map<String, Vec3> locators = new LinkedHashMap<>();
            if (source.has("locators")) source.getAsJsonObject("locators").entrySet().forEach(entry -> {
                JsonElement value = entry.getValue();
                // A locator is either a bare three-number array or an object whose offset array is
                // read; an object without offset becomes the zero vector.
                locators.put(entry.getKey(), vector(value.isJsonObject() ? value.getAsJsonObject().get("offset") : value, Vec3.ZERO));
            });
            Bone bone = new Bone(name, source.has("parent") ? source.get("parent").getAsString() : null,
                    vector(source.get("pivot"), Vec3.ZERO), vector(source.get("rotation"), Vec3.ZERO), List.copyOf(quads),
                    Map.copyOf(locators));
            // A repeated name fails construction, since lookup by name could reach only one of the
            // two bones.
            if (byName.put(name, bone) != null) throw new IllegalArgumentException("Duplicate bone: " + name);
            bones.add(bone);
        }
        // Posing once with an empty Pose resolves every parent chain, so missing parents and
        // cycles fail at load instead of on first render; the result is discarded.
        matrices(new Pose());
    }

    public static BedrockModel load(Reader reader) { return load(reader, null); }

    /**
     * With a null identifier the first geometry in the array is used; otherwise the first whose
     * description identifier matches is used.
     */
    public static BedrockModel load(Reader reader, String identifier) {
        JsonArray geometries = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("minecraft:geometry");
        if (geometries == null || geometries.isEmpty()) throw new IllegalArgumentException("Missing minecraft:geometry");
        for (JsonElement element : geometries) {
            JsonObject geometry = element.getAsJsonObject();
            if (identifier == null || identifier.equals(geometry.getAsJsonObject("description").get("identifier").getAsString()))
                return new BedrockModel(geometry);
        }
        throw new IllegalArgumentException("Geometry not found: " + identifier);
    }

    public String identifier() { return identifier; }
    public int textureWidth() { return textureWidth; }
    public int textureHeight() { return textureHeight; }
    public Set<String> boneNames() { return Collections.unmodifiableSet(byName.keySet()); }
    public int quadCount() { return bones.stream().mapToInt(b -> b.quads.size()).sum(); }

    public void render(Pose pose, VertexSink sink) {
        render(pose, ignored -> true, sink);
    }

    /**
     * A hidden bone only drops its own quads; all matrices are still built, so its children keep
     * following it.
     */
    public void render(Pose pose, Predicate<String> visibleBone, VertexSink sink) {
        Map<String, Affine> matrices = matrices(pose);
        for (Bone bone : bones) {
            if (!visibleBone.test(bone.name)) continue;
            Affine matrix = matrices.get(bone.name);
            for (Quad quad : bone.quads) {
                // Normal is taken from the transformed face; degenerate faces are skipped.
                Vec3 a = matrix.point(quad.vertices[0]), b = matrix.point(quad.vertices[1]), c = matrix.point(quad.vertices[2]);
                Vec3 normal = b.subtract(a).cross(c.subtract(a)).normal();
                // A flat cube with no inflate, such as size (4,4,0), has east, west, up and down
                // faces whose cross product is zero, so those faces emit nothing.
                if (normal.length() < 1.0e-8) continue;
                Vec3[] viewGeometry = new Vec3[] {a, b, c, matrix.point(quad.vertices[3])};
                for (int i = 0; i < 4; i++) {
                    Vec3 p = viewGeometry[i];
                    // Dividing by 16 converts model units into the same units that locator and
                    // bonePoint return; the normal is not scaled.
                    sink.vertex((float) (p.x() / 16), (float) (p.y() / 16), (float) (p.z() / 16),
                            quad.uv[i * 2], quad.uv[i * 2 + 1], (float) normal.x(), (float) normal.y(), (float) normal.z());
                }
            }
        }
    }

    /**
     * Bones are searched in declaration order and the first bone defining the name wins; every
     * call rebuilds all bone matrices for the given pose.
     */
    public Optional<Vec3> locator(String name, Pose pose) {
        Map<String, Affine> matrices = matrices(pose);
        for (Bone bone : bones) {
            Vec3 local = bone.locators.get(name);
            if (local != null) return Optional.of(matrices.get(bone.name).point(local).multiply(1d / 16d));
        }
        return Optional.empty();
    }

    /** Transforms a model-space point by the bone's posed matrix and scales it to block units. */
    public Vec3 bonePoint(String bone, Vec3 modelPoint, Pose pose) {
        Affine transform = matrices(pose).get(bone);
        if (transform == null) throw new IllegalArgumentException("Unknown bone " + bone);
        return transform.point(modelPoint).multiply(1d / 16d);
    }

    /**
     * result doubles as a memo so each bone is posed once per call, and active holds the bones on
     * the chain currently being resolved.
     */
    private Map<String, Affine> matrices(Pose pose) {
        Map<String, Affine> result = new HashMap<>(); Set<String> active = new HashSet<>();
        for (Bone bone : bones) matrix(bone.name, pose, result, active);
        return result;
    }

    /**
     * Resolves a bone's matrix depth-first through its parents. If A's parent is B and B's parent
     * is A, both enter active, the recursion reaches A again, add returns false, and a cycle error
     * is thrown.
     */
    private Affine matrix(String name, Pose pose, Map<String, Affine> result, Set<String> active) {
        Affine cached = result.get(name);
        if (cached != null) return cached;
        Bone bone = byName.get(name);
        // Top-level calls pass known names, so a miss here is a parent reference that names no
        // bone.
        if (bone == null) throw new IllegalArgumentException("Missing parent bone " + name + " in " + identifier);
        if (!active.add(name)) throw new IllegalArgumentException("Bone cycle at " + name + " in " + identifier);
        BoneTransform animation = pose.get(name);
        // Pose rotation is added to the rest rotation, while pose position and scale act about the
        // rest pivot; a bone absent from the Pose gets the identity transform.
        Affine local = Affine.transform(bone.pivot, bone.rotation.add(animation.rotation()), animation.position(), animation.scale());
        // The parent sits on the left, so the child's local transform applies first and the result
        // then moves with the parent.
        if (bone.parent != null) local = matrix(bone.parent, pose, result, active).multiply(local);
        active.remove(name); result.put(name, local); return local;
    }

    private void bakeCube(JsonObject source, JsonObject bone, List<Quad> output) {
        Vec3 origin = vector(source.get("origin"), Vec3.ZERO), size = vector(source.get("size"), Vec3.ZERO);
        // The cube's inflate overrides the bone's, which defaults to 0, and grows the box on every
        // side. For example, origin 0, size 2 and inflate 0.5 span -0.5 to 2.5, while UV sizes
        // still use the uninflated size.
        double inflate = number(source, "inflate", number(bone, "inflate", 0));
        double x0 = origin.x() - inflate, y0 = origin.y() - inflate, z0 = origin.z() - inflate;
        double x1 = origin.x() + size.x() + inflate, y1 = origin.y() + size.y() + inflate, z1 = origin.z() + size.z() + inflate;
        // Each face's corner order pairs with the UV corners (u1,v1), (u2,v1), (u2,v2), (u1,v2)
        // set at the end, and the insertion order here sets the order in which quads are emitted.
        Map<String, Vec3[]> faces = new LinkedHashMap<>();
        faces.put("north", vertices(x0, y1, z0, x1, y1, z0, x1, y0, z0, x0, y0, z0));
        faces.put("south", vertices(x1, y1, z1, x0, y1, z1, x0, y0, z1, x1, y0, z1));
        faces.put("east", vertices(x0, y1, z1, x0, y1, z0, x0, y0, z0, x0, y0, z1));
        faces.put("west", vertices(x1, y1, z0, x1, y1, z1, x1, y0, z1, x1, y0, z0));
        faces.put("up", vertices(x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0));
        faces.put("down", vertices(x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1));
        JsonElement uv = source.get("uv");
        if (uv == null) throw new IllegalArgumentException("Cube missing UV in " + identifier);
        Map<String, double[]> rectangles = new HashMap<>();
        // An array is box UV: the six rectangles are unfolded from one u,v corner using the cube
        // size. For uv [0,0] and size (4,6,2), north is {2,2,4,6}, up is {2,0,4,2}, and down is
        // {6,2,4,-2}, whose negative height flips it vertically.
        if (uv.isJsonArray()) {
            double u = uv.getAsJsonArray().get(0).getAsDouble(), v = uv.getAsJsonArray().get(1).getAsDouble();
            double width = size.x(), height = size.y(), depth = size.z();
            rectangles.put("west", new double[] {u, v + depth, depth, height});
            rectangles.put("north", new double[] {u + depth, v + depth, width, height});
            rectangles.put("east", new double[] {u + depth + width, v + depth, depth, height});
            rectangles.put("south", new double[] {u + 2 * depth + width, v + depth, width, height});
            rectangles.put("up", new double[] {u + depth, v, width, depth});
            rectangles.put("down", new double[] {u + depth + width, v + depth, width, -depth});
        } else {
            // Per-face UV gives each face a start and an optional uv_size. Faces not listed get no
            // rectangle and are skipped, and an unknown face name fails.
            uv.getAsJsonObject().entrySet().forEach(entry -> {
                String face = entry.getKey();
                if (!faces.containsKey(face)) throw new IllegalArgumentException("Unknown cube face " + face);
                JsonObject data = entry.getValue().getAsJsonObject();
                JsonArray start = data.getAsJsonArray("uv"), custom = data.getAsJsonArray("uv_size");
                boolean horizontalFace = face.equals("up") || face.equals("down");
                boolean sideFace = face.equals("north") || face.equals("south");
                // The default size is x by z for up and down, x by y for north and south, and z by
                // y for east and west.
                double defaultWidth = horizontalFace || sideFace ? size.x() : size.z();
                double defaultHeight = horizontalFace
                        ? size.z() : size.y();
                rectangles.put(face, new double[] {start.get(0).getAsDouble(), start.get(1).getAsDouble(),
                        custom == null ? defaultWidth : custom.get(0).getAsDouble(),
                        custom == null ? defaultHeight : custom.get(1).getAsDouble()});
            });
        }
        // The cube's own pivot rotation is baked into the vertices here, so bone matrices later
        // act on already rotated geometry.
        Affine cube = Affine.transform(vector(source.get("pivot"), Vec3.ZERO), vector(source.get("rotation"), Vec3.ZERO), Vec3.ZERO, Vec3.ONE);
        // A cube's mirror flag overrides the bone's; mirroring swaps only u1 and u2, flipping each
        // face horizontally.
        boolean mirrored = source.has("mirror") ? source.get("mirror").getAsBoolean() : bone.has("mirror") && bone.get("mirror").getAsBoolean();
        for (Map.Entry<String, Vec3[]> entry : faces.entrySet()) {
            double[] rect = rectangles.get(entry.getKey());
            if (rect == null) continue;
            Vec3[] world = entry.getValue();
            // Each face array comes new from vertices, so rewriting it in place touches no other
            // cube.
            for (int i = 0; i < world.length; i++) world[i] = cube.point(world[i]);
            // Pixel rectangles become 0 to 1 coordinates; for example, x 8 on a 64-wide texture is
            // u 0.125.
            double u1 = rect[0] / textureWidth, v1 = rect[1] / textureHeight;
            double u2 = (rect[0] + rect[2]) / textureWidth, v2 = (rect[1] + rect[3]) / textureHeight;
            if (mirrored) { double swap = u1; u1 = u2; u2 = swap; }
            output.add(new Quad(world, new float[] {(float) u1, (float) v1, (float) u2, (float) v1, (float) u2, (float) v2, (float) u1, (float) v2}));
        }
    }

    private static Vec3[] vertices(double... p) {
        return new Vec3[] {new Vec3(p[0], p[1], p[2]), new Vec3(p[3], p[4], p[5]), new Vec3(p[6], p[7], p[8]), new Vec3(p[9], p[10], p[11])};
    }

    /**
     * An absent or JSON null value gives the default; anything other than an array of exactly
     * three numbers throws.
     */
    static Vec3 vector(JsonElement raw, Vec3 defaultValue) {
        if (raw == null || raw.isJsonNull()) return defaultValue;
        JsonArray values = raw.getAsJsonArray();
        if (values.size() != 3) throw new IllegalArgumentException("Expected three vector values: " + raw);
        return new Vec3(values.get(0).getAsDouble(), values.get(1).getAsDouble(), values.get(2).getAsDouble());
    }

    /**
     * A missing key gives the default; a present value that is not a number throws.
     */
    private static double number(JsonObject source, String name, double defaultValue) { return source.has(name) ? source.get(name).getAsDouble() : defaultValue; }
}
