/*
 * Parses the "animations" object of Bedrock animation JSON into immutable clips whose bone
 * channels are keyframe tracks of Molang expressions. Each track keeps its keys sorted by time and
 * interpolates linearly from one key's post value to the next key's pre value. Before sampling
 * bones, a clip wraps or clamps time according to its loop mode and evaluates its blend weight.
 * Non-linear lerp_mode, relative_to, malformed vectors and bad lengths are rejected at load with
 * IllegalArgumentException, and merge refuses duplicate clip names.
 */
package com.calsaro.client.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsaro.client.model.BoneTransform;
import com.calsaro.client.model.Pose;
import com.calsaro.client.model.Vec3;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Compiled Bedrock animations, including loop modes and interpolated lookup. */
public final class BedrockAnimations {
    /**
     * Only LOOP wraps time; ONCE and HOLD are treated alike by apply and finished.
     */
    public enum Loop { ONCE, LOOP, HOLD }

    /**
     * The three axis expressions are evaluated against the context on each sample, so values can
     * follow Molang variables.
     */
    private record VectorExpression(Molang.Expression x, Molang.Expression y, Molang.Expression z) {
        Vec3 evaluate(MolangContext context) { return new Vec3(x.evaluate(context), y.evaluate(context), z.evaluate(context)); }
    }
    /**
     * pre is the value used when arriving at the key from the left, and post is the value used
     * when leaving it; they are equal unless the JSON gives both.
     */
    private record Key(double time, VectorExpression pre, VectorExpression post) {}
    private static final class Track {
        final List<Key> keys;
        Track(JsonElement json) {
            var parsed = new ArrayList<Key>();
            // An object whose keys are not vector, pre or post is a timeline keyed by time
            // strings. Anything else is a single key at time 0. A non-numeric time key makes
            // parseDouble throw.
            if (json.isJsonObject() && !isVectorObject(json.getAsJsonObject())) {
                json.getAsJsonObject().entrySet().forEach(entry -> parsed.add(key(Double.parseDouble(entry.getKey()), entry.getValue())));
                parsed.sort(Comparator.comparingDouble(Key::time));
            } else parsed.add(key(0, json));
            // An empty timeline object is rejected.
            if (parsed.isEmpty()) throw new IllegalArgumentException("Empty animation channel");
            keys = List.copyOf(parsed);
        }
        Vec3 sample(double time, MolangContext context) {
            // A single key ignores time and always yields its post value.
            if (keys.size() == 1) return keys.get(0).post.evaluate(context);
            if (time < keys.get(0).time) return keys.get(0).pre.evaluate(context);
            int low = 0, high = keys.size() - 1;
            // The search ends with high at the last key whose time is at most the sample time, and
            // low one past it. With keys at 0, 1 and 2 and time 1.5, high is 1 and low is 2.
            while (low <= high) { int middle = (low + high) >>> 1; if (keys.get(middle).time <= time) low = middle + 1; else high = middle - 1; }
            Key left = keys.get(Math.max(0, high));
            // An exact key hit, or a time past the last key, returns that key's post value without
            // interpolating.
            if (left.time == time || low >= keys.size()) return left.post.evaluate(context);
            Key right = keys.get(low);
            return left.post.evaluate(context).lerp(right.pre.evaluate(context), (time - left.time) / (right.time - left.time));
        }
        double end() { return keys.get(keys.size() - 1).time; }
        private static Key key(double time, JsonElement value) {
            if (value.isJsonObject()) {
                var object = value.getAsJsonObject();
                // Only a missing or "linear" lerp_mode is accepted.
                if (object.has("lerp_mode") && !object.get("lerp_mode").getAsString().equals("linear"))
                    throw new IllegalArgumentException("Unsupported interpolation: " + object.get("lerp_mode"));
                if (object.has("vector")) value = object.get("vector");
                else if (object.has("pre") || object.has("post")) {
                    // When only one of pre or post is given, it is used for both sides.
                    var pre = object.has("pre") ? object.get("pre") : object.get("post");
                    var post = object.has("post") ? object.get("post") : pre;
                    return new Key(time, vector(pre), vector(post));
                }
            }
            var vector = vector(value); return new Key(time, vector, vector);
        }
        private static boolean isVectorObject(JsonObject object) {
            return object.has("vector") || object.has("pre") || object.has("post");
        }
    }
    /**
     * A missing channel samples as zero position, zero rotation or unit scale.
     */
    private record BoneTracks(Track position, Track rotation, Track scale) {
        BoneTransform sample(double time, MolangContext context) {
            return new BoneTransform(
                    position == null ? Vec3.ZERO : position.sample(time, context),
                    rotation == null ? Vec3.ZERO : rotation.sample(time, context),
                    scale == null ? Vec3.ONE : scale.sample(time, context));
        }
    }

    public static final class Clip {
        private final String name;
        private final Loop loop;
        private final double length;
        private final boolean override;
        private final Molang.Expression timeUpdate;
        private final Molang.Expression blendWeight;
        private final Map<String, BoneTracks> bones;

        private Clip(String name, JsonObject object) {
            this.name = name;
            var loopElement = object.get("loop");
            // Boolean true gives LOOP, the string "hold_on_last_frame" gives HOLD, and anything
            // else, including false, gives ONCE.
            loop = loopElement != null && loopElement.isJsonPrimitive() && loopElement.getAsJsonPrimitive().isBoolean() && loopElement.getAsBoolean()
                    ? Loop.LOOP : loopElement != null && loopElement.getAsString().equals("hold_on_last_frame") ? Loop.HOLD : Loop.ONCE;
            override = object.has("override_previous_animation") && object.get("override_previous_animation").getAsBoolean();
            timeUpdate = object.has("anim_time_update") ? expression(object.get("anim_time_update")) : null;
            blendWeight = object.has("blend_weight") ? expression(object.get("blend_weight")) : Molang.constant(1.0);
            var parsedBones = new LinkedHashMap<String, BoneTracks>();
            double inferred = 0;
            if (object.has("bones")) for (var boneEntry : object.getAsJsonObject("bones").entrySet()) {
                var bone = boneEntry.getValue().getAsJsonObject();
                if (bone.has("relative_to")) throw new IllegalArgumentException("relative_to is not supported in " + name);
                var position = track(bone, "position"); var rotation = track(bone, "rotation"); var scale = track(bone, "scale");
                // The inferred length is the latest key time across every track of every bone.
                for (var track : new Track[]{position, rotation, scale}) if (track != null) inferred = Math.max(inferred, track.end());
                parsedBones.put(boneEntry.getKey(), new BoneTracks(position, rotation, scale));
            }
            bones = Collections.unmodifiableMap(parsedBones);
            // An explicit animation_length takes precedence over the inferred one.
            length = object.has("animation_length") ? object.get("animation_length").getAsDouble() : inferred;
            if (!Double.isFinite(length) || length < 0) throw new IllegalArgumentException("Invalid animation length in " + name);
        }

        public String name() { return name; }
        public double length() { return length; }
        public Loop loop() { return loop; }
        /**
         * A looping or zero-length clip never finishes.
         */
        public boolean finished(double time) { return loop != Loop.LOOP && length > 0 && time >= length; }

        /**
         * query.anim_time is set to the old time before anim_time_update is evaluated. Without
         * that expression, the time advances by query.delta_time. The result is never negative.
         */
        double advance(double previous, MolangContext context) {
            context.query("anim_time", previous);
            return Math.max(0.0, timeUpdate == null ? previous + context.get("query.delta_time") : timeUpdate.evaluate(context));
        }

        public Pose sample(double time, MolangContext context) {
            var pose = new Pose(); apply(pose, time, context, 1.0); return pose;
        }
        void apply(Pose output, double time, MolangContext context, double layerWeight) {
            // With length 2, time 5 becomes 1 for LOOP and 2 for ONCE or HOLD; a zero-length clip
            // passes time through.
            double effective = length > 0 ? (loop == Loop.LOOP ? time % length : Math.min(time, length)) : time;
            context.query("anim_time", effective);
            // blend_weight is evaluated after anim_time holds the effective time, so it can vary
            // over the clip.
            double weight = layerWeight * blendWeight.evaluate(context);
            bones.forEach((bone, tracks) -> output.add(bone, tracks.sample(effective, context), weight, override));
        }
    }

    private final Map<String, Clip> clips;
    private BedrockAnimations(Map<String, Clip> clips) { this.clips = Collections.unmodifiableMap(clips); }
    public static BedrockAnimations empty() { return new BedrockAnimations(new LinkedHashMap<>()); }

    public static BedrockAnimations load(Reader reader) {
        var clips = new LinkedHashMap<String, Clip>();
        var root = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("animations");
        if (root == null) throw new IllegalArgumentException("Missing animations object");
        // Clip order follows the JSON, and any invalid clip aborts the whole load.
        root.entrySet().forEach(entry -> clips.put(entry.getKey(), new Clip(entry.getKey(), entry.getValue().getAsJsonObject())));
        return new BedrockAnimations(clips);
    }

    public BedrockAnimations merge(BedrockAnimations other) {
        // Clips with the same name are rejected rather than replaced.
        var merged = new LinkedHashMap<String, Clip>(clips);
        // A non-null putIfAbsent result means the name already existed. Neither source set is
        // changed, since a new map is built.
        other.clips.forEach((name, clip) -> { if (merged.putIfAbsent(name, clip) != null) throw new IllegalArgumentException("Duplicate animation " + name); });
        return new BedrockAnimations(merged);
    }

    public Set<String> names() { return clips.keySet(); }
    public Clip clip(String name) {
        Clip clip = clips.get(name);
        if (clip == null) throw new IllegalArgumentException("Unknown animation " + name);
        return clip;
    }

    private static Track track(JsonObject object, String channel) {
        return object.has(channel) ? new Track(object.get(channel)) : null;
    }
    static Molang.Expression expression(JsonElement json) {
        // Numbers and booleans become constants, with true as 1 and false as 0; anything else is
        // compiled as a Molang string.
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) return Molang.constant(json.getAsDouble());
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean())
            return Molang.constant(json.getAsBoolean() ? 1.0 : 0.0);
        return Molang.compile(json.getAsString());
    }
    private static VectorExpression vector(JsonElement json) {
        if (json.isJsonObject() && json.getAsJsonObject().has("vector")) json = json.getAsJsonObject().get("vector");
        // A scalar, or a one-element array, is copied to all three axes; arrays of any other size
        // than three, such as two, are rejected.
        if (!json.isJsonArray()) { var value = expression(json); return new VectorExpression(value, value, value); }
        var values = json.getAsJsonArray();
        if (values.size() == 1) { var value = expression(values.get(0)); return new VectorExpression(value, value, value); }
        if (values.size() != 3) throw new IllegalArgumentException("Invalid animation vector " + json);
        return new VectorExpression(expression(values.get(0)), expression(values.get(1)), expression(values.get(2)));
    }
}
