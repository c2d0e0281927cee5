/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis; rotationDegrees gives the rotation about it. */
@FunctionalInterface
public interface Axis {
    Axis XP = axis(1, 0, 0), XN = axis(-1, 0, 0), YP = axis(0, 1, 0), YN = axis(0, -1, 0), ZP = axis(0, 0, 1), ZN = axis(0, 0, -1);
    Quaternionf rotation(float radians);
    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
    private static Axis axis(float x, float y, float z) { return radians -> new Quaternionf().rotationAxis(radians, new Vector3f(x, y, z)); }
}
