/*
 * Spawns and draws short-lived particle quads for one pet, driven by timed events in the clips of
 * a performance JSON resource. update turns each event its clock reports as crossed into a seeded
 * burst of particles at a model locator, placed in world space. draw then moves each particle
 * along a closed-form drag and gravity path and renders it as a textured, tinted quad, far to
 * near. Parsed JSON and per-effect curves are static and reloaded when the resource generation
 * changes; the particle list, clock and last time belong to one instance. emissions and renders
 * are shared counters keyed by effect name and by "quad".
 */
package com.calsaro.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calsaro.client.animation.PerformanceClock;
import com.calsaro.client.animation.PerformanceCurve;
import com.calsaro.client.model.BedrockModel;
import com.calsaro.client.model.Pose;
import com.calsaro.client.model.Vec3;
import com.calsaro.entity.RodentEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.StreamSupport;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;

public final class PerformanceVfx {
  /**
   * Parsed resource, cached together with the resource generation it was read for.
   */
  private static JsonObject data;
  private static int generation = -1;
  /**
   * Running totals of spawned particles per effect name, kept in sorted key order.
   */
  public static final Map<String, Long> emissions = new TreeMap<>();
  public static final Map<String, Long> renders = new TreeMap<>();
  /**
   * Spawn-time state in world coordinates with velocity already rotated and scaled; draw derives
   * the current position from this and the elapsed time.
   */
  private record Speck(JsonObject effect, double start, double life, double x, double y, double z, double vx, double vy, double vz, double scale, double spin) {}

  private final List<Speck> particles = new ArrayList<>();
  private final PerformanceClock clock = new PerformanceClock();
  /**
   * Time of the last accepted update in seconds, or -1 before the first one.
   */
  private double lastAge = -1;

  /**
   * Reads a JSON array of numbers under key into a double array.
   */
  private static double[] array(JsonObject e, String key) { return StreamSupport.stream(e.getAsJsonArray(key).spliterator(), false).mapToDouble(JsonElement::getAsDouble).toArray(); }
  private record Visual(PerformanceCurve size, PerformanceCurve alpha, double width, double height, double[] endColor) {}
  /**
   * Keyed by object identity, so each effect object gets its curves built once; cleared on reload
   * because the new JSON has new objects.
   */
  private static final Map<JsonObject, Visual> visualCache = new IdentityHashMap<>();
  private static Visual visual(JsonObject e) {
    return visualCache.computeIfAbsent(e, k -> new Visual(new PerformanceCurve(array(e, "size_curve")), new PerformanceCurve(array(e, "alpha_curve")),
        arrayValue(e, "aspect", 0), arrayValue(e, "aspect", 1), array(e, "end_color")));
  }
  private static JsonObject data() {
    // Reparses when nothing is loaded yet or when the resource generation no longer matches the
    // one cached.
    if (data == null || generation != BedrockResources.generation()) {
      try (BufferedReader reader = Minecraft.getInstance().getResourceManager()
          .getResource(BedrockResources.location("calsaro:performance.json")).orElseThrow().openAsReader()) {
        data = JsonParser.parseReader(reader).getAsJsonObject();
        visualCache.clear(); generation = BedrockResources.generation();
      } catch (IOException exception) { throw new IllegalStateException("Paws performance resources", exception); }
    }
    return data;
  }
  private static double number(JsonObject o, String key) { return o.get(key).getAsDouble(); }
  private static double arrayValue(JsonObject o, String key, int i) { return o.getAsJsonArray(key).get(i).getAsDouble(); }
  /**
   * Uniform value in [-radius, radius).
   */
  private static double rand(Random random, double radius) { return (random.nextDouble() * 2 - 1) * radius; }
  public void update(RodentEntity pet, BedrockModel model, Pose pose, Map<String, Double> active, float partial, float yaw, double scale) {
    // Game time in seconds including the partial tick.
    double now = (pet.level().getGameTime() + partial) / 20.0;
    // A jump of more than 0.26 s either way clears particles and clock state. A small step back
    // returns without work, so a repeated frame spawns nothing twice. With lastAge 10.0: now 10.05
    // goes on, 9.9 returns, 10.5 resets.
    if (now < lastAge - 0.26 || now - lastAge > 0.26) { particles.clear(); clock.clear(); } else if (now < lastAge) return; lastAge = now;
    particles.removeIf(p -> now - p.start >= p.life);
    // 1024 is 32 squared, so no new particles are spawned beyond 32 blocks from the camera; live
    // ones still expire above.
    if (Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().distanceToSqr(pet.position()) > 1024) return;
    JsonObject clips = data().getAsJsonObject("clips"), effects = data().getAsJsonObject("effects");
    for (var entry : active.entrySet()) {
      if (!clips.has(entry.getKey())) continue;
      JsonObject clip = clips.getAsJsonObject(entry.getKey()); JsonArray ev = clip.getAsJsonArray("events");
      for (int i = 0; i < ev.size(); i++) {
        JsonObject e = ev.get(i).getAsJsonObject(); String id = entry.getKey() + "#" + i;
        // Each value t the clock yields for this event id is treated as one crossing and gives one
        // burst.
        for (double t : clock.crossed(id, entry.getValue(), number(clip, "length"), clip.get("loop").getAsBoolean(), List.of(number(e, "time")))) {
          String name = e.get("effect").getAsString(); JsonObject def = effects.getAsJsonObject(name);
          Vec3 anchor = model.locator(e.get("locator").getAsString(), pose).orElseThrow();
          // Same 180 - yaw turn about Y as the body, applied to the model-space anchor; at yaw 180
          // the angle is 0, so co is 1, si is 0 and the anchor is unchanged.
          double angle = Math.toRadians(180 - yaw), co = Math.cos(angle), si = Math.sin(angle);
          double px = Mth.lerp(partial, pet.xo, pet.getX()) + (anchor.x() * co + anchor.z() * si) * scale;
          double py = Mth.lerp(partial, pet.yo, pet.getY()) + anchor.y() * scale;
          double pz = Mth.lerp(partial, pet.zo, pet.getZ()) + (-anchor.x() * si + anchor.z() * co) * scale;
          // Seed built from the pet UUID, the event id and the crossing time, so a given crossing
          // always yields the same burst.
          Random random = new Random(pet.getUUID().getLeastSignificantBits() ^ id.hashCode() ^ Double.doubleToLongBits(t));
          // At most 16 particles per burst and 96 live particles per pet.
          for (int k = 0; k < Math.min(16, def.get("count").getAsInt()) && particles.size() < 96; k++) {
            double angleRad = random.nextDouble() * Math.PI * 2, radial = def.has("radial_speed") ? number(def, "radial_speed") : 0;
            double particleLife = number(def, "life") * (1 + rand(random, number(def, "life_variation")));
            double dx = arrayValue(def, "velocity", 0) + rand(random, arrayValue(def, "random_velocity", 0)) + Math.cos(angleRad) * radial;
            double dy = arrayValue(def, "velocity", 1) + rand(random, arrayValue(def, "random_velocity", 1));
            double dz = arrayValue(def, "velocity", 2) + rand(random, arrayValue(def, "random_velocity", 2)) + Math.sin(angleRad) * radial;
            // Spread and velocity use the same yaw rotation and pet scale as the anchor; size is
            // jittered to 0.86 to 1.14 of scale, and spin starts at a random angle only if
            // random_spin is set.
            particles.add(new Speck(def, now, particleLife, px + rand(random, arrayValue(def, "spread", 0)) * scale,
                py + rand(random, arrayValue(def, "spread", 1)) * scale, pz + rand(random, arrayValue(def, "spread", 2)) * scale,
                (dx * co + dz * si) * scale, dy * scale, (-dx * si + dz * co) * scale, scale * (0.86 + random.nextDouble() * 0.28),
                def.get("random_spin").getAsBoolean() ? random.nextDouble() * 360 : 0));
            emissions.merge(name, 1L, Long::sum);
          }
        }
      }
    }
    // Collects the event ids of the clips that are still active so the clock keeps state only for
    // those.
    Set<String> eventKeys = new HashSet<>();
    for (String k : active.keySet()) if (clips.has(k)) for (int i = 0; i < clips.getAsJsonObject(k).getAsJsonArray("events").size(); i++) eventKeys.add(k + "#" + i);
    clock.retain(eventKeys);
  }
  public void draw(RodentEntity pet, float partial, PoseStack matrices, MultiBufferSource buffers, int light) {
    double now = (pet.level().getGameTime() + partial) / 20.0;
    double x = Mth.lerp(partial, pet.xo, pet.getX()), y = Mth.lerp(partial, pet.yo, pet.getY()), z = Mth.lerp(partial, pet.zo, pet.getZ());
    Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
    // Sorted farthest first so translucent quads blend over those behind them.
    particles.sort(Comparator.comparingDouble((Speck p) -> camera.getPosition().distanceToSqr(p.x, p.y, p.z)).reversed());
    for (Speck p : particles) {
      // q is the fraction of the particle's life used, from 0 to 1.
      JsonObject e = p.effect; double t = Math.max(0, now - p.start), life = p.life, q = t / life;
      if (q >= 1) continue; double drag = number(e, "drag");
      // Integral of speed under exponential drag; with no drag it is plain t. With drag 2 and t
      // 0.5, f = (1 - e^-1) / 2 ≈ 0.316.
      double f = drag < 0.000001 ? t : (1 - Math.exp(-drag * t)) / drag;
      // Matching gravity term: 0.5t² without drag, otherwise (t - f) / drag; for the numbers above
      // (0.5 - 0.316) / 2 ≈ 0.092 instead of 0.125.
      double fall = drag < 0.000001 ? 0.5 * t * t : (t - f) / drag;
      double px = p.x + p.vx * f, py = p.y + p.vy * f - number(e, "gravity") * p.scale * fall, pz = p.z + p.vz * f;
      var vfx = visual(e); float size = (float) (vfx.size.sample(q) * p.scale), alpha = (float) (arrayValue(e, "color", 3) * vfx.alpha.sample(q));
      // Flipbook frame from life fraction; with 4 frames and q 0.5 it is frame 2, and the min
      // keeps q just under 1 on the last frame.
      int frames = e.has("frames") ? e.get("frames").getAsInt() : 1, frame = Math.min(frames - 1, (int) (q * frames));
      JsonArray atlas = e.has("atlas_size") ? e.getAsJsonArray("atlas_size") : data().getAsJsonArray("atlas_size");
      double width = atlas.get(0).getAsDouble(), height = atlas.get(1).getAsDouble();
      // Frames lie side by side, so u moves one uv width per frame, normalised by the atlas size.
      float u = (float) ((arrayValue(e, "uv", 0) + frame * arrayValue(e, "uv", 2)) / width), v = (float) (arrayValue(e, "uv", 1) / height);
      matrices.pushPose(); matrices.translate(px - x, py - y, pz - z);
      // Ground-facing effects are laid flat by turning -90° about X; all others face the camera.
      if (e.has("facing") && e.get("facing").getAsString().equals("ground")) matrices.mulPose(Axis.XP.rotationDegrees(-90)); else matrices.mulPose(camera.rotation());
      matrices.mulPose(Axis.ZP.rotationDegrees((float) (p.spin + number(e, "spin") * t)));
      // RGB goes linearly from color to end_color over the life; alpha is color[3] times the alpha
      // curve.
      MeshDraw.performanceQuad(matrices, buffers, e.has("texture") ? e.get("texture").getAsString() : "calsaro:textures/particle/paws_performance.png", light,
          (float) (size * vfx.width), (float) (size * vfx.height), u, v, (float) (arrayValue(e, "uv", 2) / width), (float) (arrayValue(e, "uv", 3) / height),
          (float) (arrayValue(e, "color", 0) + (vfx.endColor[0] - arrayValue(e, "color", 0)) * q),
          (float) (arrayValue(e, "color", 1) + (vfx.endColor[1] - arrayValue(e, "color", 1)) * q),
          (float) (arrayValue(e, "color", 2) + (vfx.endColor[2] - arrayValue(e, "color", 2)) * q), alpha);
      matrices.popPose(); renders.merge("quad", 1L, Long::sum);
    }
  }
}
