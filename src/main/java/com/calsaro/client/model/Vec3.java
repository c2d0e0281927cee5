package com.calsaro.client.model;

/** The model engine's own three-component vector (model units, degrees or scale factors). */
public record Vec3(double x, double y, double z) {
    public static final Vec3 ZERO = new Vec3(0, 0, 0), ONE = new Vec3(1, 1, 1);
    public Vec3 add(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }
    public Vec3 subtract(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }
    public Vec3 multiply(double f) { return new Vec3(x * f, y * f, z * f); }
    /** The point the fraction t of the way from this vector to the other. */
    public Vec3 lerp(Vec3 o, double t) { return new Vec3(x + (o.x - x) * t, y + (o.y - y) * t, z + (o.z - z) * t); }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    /** The unit vector along this one; the zero vector stays zero. */
    public Vec3 normal() { double l = length(); return l < 1e-12 ? ZERO : multiply(1 / l); }
}
