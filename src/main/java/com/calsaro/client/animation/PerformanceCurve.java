/*
 * Validates a flat array of time/value pairs once at construction and samples it by linear
 * interpolation. Times outside 0 to 1 take the end values.
 */
package com.calsaro.client.animation;

/** Piecewise-linear curve of [time, value] pairs with times increasing from 0 to 1. */
public final class PerformanceCurve {
    private final double[] keys;

    public PerformanceCurve(double[] keys) {
        if (keys.length < 4 || keys.length % 2 != 0) throw new IllegalArgumentException("curve pairs");
        this.keys = keys.clone();
        for (int i = 0; i < keys.length; i++) if (!Double.isFinite(keys[i])) throw new IllegalArgumentException("non-finite curve");
        if (keys[0] != 0 || keys[keys.length - 2] != 1) throw new IllegalArgumentException("curve endpoints");
        for (int i = 2; i < keys.length; i += 2) if (keys[i] <= keys[i - 2]) throw new IllegalArgumentException("curve order");
    }

    /**
     * Scans for the first key time at or above t. With keys [0,0, 0.5,10, 1,4], t = 0.75 gives u =
     * 0.5 and 10 + 0.5 * (4 - 10) = 7.
     */
    public double sample(double t) {
        if (!Double.isFinite(t)) throw new IllegalArgumentException("non-finite age");
        if (t <= 0) return keys[1];
        for (int i = 2; i < keys.length; i += 2) if (t <= keys[i]) {
            double u = (t - keys[i - 2]) / (keys[i] - keys[i - 2]);
            return keys[i - 1] + u * (keys[i + 1] - keys[i - 1]);
        }
        return keys[keys.length - 1];
    }
}
