/*
 * Reports which event times an animation passed since the previous call for the same key, keeping
 * one playhead time per key. Backward steps of up to 0.26 are ignored as jitter. Larger jumps in
 * either direction record the new time but return nothing.
 */
package com.calsaro.client.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Seek-aware event clock. */
public final class PerformanceClock {
    private final Map<String, Double> previous = new HashMap<>();

    public List<Double> crossed(String key, double now, double length, boolean loop, List<Double> events) {
        if (!Double.isFinite(now) || now < 0) return List.of();
        Double old = previous.get(key);
        if (old != null && now < old && old - now <= 0.26) return List.of();
        previous.put(key, now);
        // The first call looks back 0.075 but not below just under 0, so an event at 0 fires on
        // the first tick.
        double from = old == null ? Math.max(-1.0e-7, now - 0.075) : old;
        if (now < from || now - from > 0.26) return List.of();
        List<Double> result = new ArrayList<>();
        for (double t : events) {
            if (loop && length > 0) {
                // Exclude the exact crossing already returned by the previous
                // tick, while retaining multi-cycle catch-up.
                long first = (long) Math.floor((from - t) / length) + 1;
                // Example: length 2, event 0.5, from 2.4, now 2.6 gives first 1 and last 1, so 2.5
                // is returned as an absolute time.
                long last = (long) Math.floor((now - t + 1.0e-8) / length);
                for (long i = Math.max(0, first); i <= last; i++) result.add(i * length + t);
            } else if (t > from + 1.0e-9 && t <= now + 1.0e-8) result.add(t);
        }
        return result;
    }

    public void retain(Set<String> active) { previous.keySet().retainAll(active); }
    public void clear() { previous.clear(); }
}
