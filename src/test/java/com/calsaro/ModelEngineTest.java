/*
 * Checks the client model engine outside the game: Molang is compiled and evaluated against fixed
 * queries, Bedrock animation clips are loaded from JSON and sampled at chosen times, and the
 * action pose mixer is stepped by frame times.
 */
package com.calsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import com.calsaro.client.animation.ActionPoseMixer;
import com.calsaro.client.animation.BedrockAnimations;
import com.calsaro.client.animation.Molang;
import com.calsaro.client.animation.MolangContext;
import com.calsaro.client.model.BoneTransform;
import com.calsaro.client.model.Pose;
import com.calsaro.client.model.Vec3;

import org.junit.jupiter.api.Test;

/** The model engine's rules that every pet, station and capture frame is drawn through. */
class ModelEngineTest {
    static double eval(String source, MolangContext context) { return Molang.compile(source).evaluate(context); }

    @Test
    void molangKeepsPrecedenceScopesAndItsErrors() {
        MolangContext context = new MolangContext().query("life_time", 2).property("rm:cheek_level", 3).riding("minecraft:player");
        assertEquals(7, eval("1 + 2 * 3", context));
        assertEquals(-6, eval("-(1 + 2) * 2", context));
        // v is read as variable; the assignment carries into the next statement, whose value is
        // the result: 2 * 3.
        assertEquals(6, eval("v.a = 2; variable.a * 3", context));
        // life_time 2 exceeds 1, so sin(90) is taken, and it is 1 because Molang trig works in
        // degrees.
        assertEquals(1, eval("q.life_time > 1 ? math.sin(90) : 5", context), 1e-9);
        assertEquals(3, eval("query.property('rm:cheek_level')", context));
        assertEquals(1, eval("query.is_riding_any_entity_of_type('minecraft:boat', 'minecraft:player')", context));
        // The remainder takes the divisor's sign: -1 mod 3 gives 2, not Java's -1.
        assertEquals(2, eval("math.mod(-1, 3)", context));
        assertEquals(0, eval("1 / 0", context));
        // Compilation rejects an unknown name, an assignment to a query, and a function given too
        // few arguments.
        assertThrows(IllegalArgumentException.class, () -> Molang.compile("wobble"));
        assertThrows(IllegalArgumentException.class, () -> Molang.compile("q.life_time = 1"));
        assertThrows(IllegalArgumentException.class, () -> Molang.compile("math.min(1)"));
    }

    @Test
    void clipsInterpolateLoopAndHold() {
        BedrockAnimations animations = BedrockAnimations.load(new StringReader("""
            {"format_version": "1.8.0", "animations": {
              "animation.test.loop": {"loop": true, "animation_length": 2, "bones": {"tail": {"rotation": {"0": [0, 0, 0], "1": [90, "q.life_time * 10", 0]}}}},
              "animation.test.once": {"bones": {"head": {"position": {"0": [0, 0, 0], "0.5": {"pre": [0, 1, 0], "post": [0, 4, 0]}}}}}
            }}"""));
        MolangContext context = new MolangContext().query("life_time", 3);
        var loop = animations.clip("animation.test.loop");
        // Halfway from key 0 to key 1: x is 90 / 2, and y evaluates life_time 3 * 10 = 30 and
        // halves it to 15.
        assertEquals(new Vec3(45, 15, 0), loop.sample(0.5, context).get("tail").rotation());
        assertEquals(new Vec3(45, 15, 0), loop.sample(2.5, context).get("tail").rotation());
        var once = animations.clip("animation.test.once");
        assertEquals(0.5, once.length());
        // Toward a key with pre and post values, interpolation aims at pre, so halfway to 1 is
        // 0.5; past the end the clip holds post, 4.
        assertEquals(new Vec3(0, 0.5, 0), once.sample(0.25, context).get("head").position());
        assertEquals(new Vec3(0, 4, 0), once.sample(9, context).get("head").position());
        assertTrue(once.finished(0.5));
        assertFalse(loop.finished(100));
    }

    static Pose pose(String bone, BoneTransform transform) { Pose pose = new Pose(); pose.set(bone, transform); return pose; }
    static BoneTransform yaw(double degrees) { return new BoneTransform(Vec3.ZERO, new Vec3(0, degrees, 0), Vec3.ONE); }

    @Test
    void mixerCrossFadesActionsAndLetsBlinkOnlyShrink() {
        ActionPoseMixer mixer = new ActionPoseMixer();
        Pose blink = pose("eyes", new BoneTransform(Vec3.ZERO, Vec3.ZERO, new Vec3(1, 0.1, 1)));
        // With no earlier action, the blink's y scale of 0.1 reaches the eyes at once.
        Pose first = mixer.step("wave", new Pose(), pose("body", yaw(0)), blink, null, 0.05);
        assertEquals(new Vec3(1, 0.1, 1), first.get("eyes").scale());
        // After switching from wave to dig, 0.05 s in, the body yaw lies between the old 0 and the
        // new 90.
        double midway = mixer.step("dig", new Pose(), pose("body", yaw(90)), null, null, 0.05).get("body").rotation().y();
        assertTrue(midway > 0 && midway < 90, "blending, not jumping: " + midway);
        mixer.step("dig", new Pose(), pose("body", yaw(90)), null, null, 0.1);
        // After 0.25 s of steps on dig the fade is complete and the yaw is exactly 90.
        assertEquals(90, mixer.step("dig", new Pose(), pose("body", yaw(90)), null, null, 0.1).get("body").rotation().y(), 1e-9);
        Pose authored = pose("eye_left", yaw(0));
        // An authored pose carrying an eye bone leaves the eyes at unit scale instead of the
        // blink's 0.1.
        assertEquals(Vec3.ONE, mixer.step("dig", new Pose(), authored, blink, null, 0.1).get("eyes").scale());
    }
}
