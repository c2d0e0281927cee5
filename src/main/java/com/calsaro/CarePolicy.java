/*
 * Scores a pet's five needs, each held in 0 to 100 by clamp: goals picks the needs to work on,
 * priority ranks them, and alert picks one warning or critical code. Gaps between start and target
 * or clear levels stop choices from flickering.
 */
package com.calsaro;

public final class CarePolicy {
    public static final String[] KEYS = {"water", "food", "rest", "fun", "clean"};
    public static final int[] START = {60, 50, 50, 40, 45};
    public static final int[] CLEAR = {70, 60, 60, 50, 55};
    public static final int[] TARGET = {80, 80, 80, 70, 80};

    public static int clamp(int n) {
        return Math.max(0, Math.min(100, n));
    }

    public static int goals(int[] values, int prior) {
        int out = 0;
        for (int i = 0; i < 5; i++)
            if (values[i] < START[i] || (prior & (1 << i)) != 0 && values[i] < TARGET[i])
                out |= 1 << i;
        return out;
    }

    public static int priority(int[] values, int key, int current) {
        return new int[]{2000, 2000, 1200, 0, 1000}[key] + (100 - values[key]) * 4
                + (values[key] <= 20 ? 300 : 0) + (key == 0 && values[0] < 45 ? 900 : 0)
                + (key == current ? 90 : 0);
    }

    public static int alert(int health, int[] values, int previous, boolean care) {
        int[] v = {clamp(health), values[1], values[0], values[2], values[3], values[4]};
        int[] start = {50, 50, 60, 50, 40, 45};
        int[] clear = {60, 60, 70, 60, 50, 55};
        int worst = -1;
        for (int i = 0; i < (care ? 6 : 1); i++)
            if (v[i] < start[i] && (worst < 0 || v[i] < v[worst])) worst = i;
        // Codes are 2n+1 for a warning on slot n and 2n+2 for critical, so a previous code of 3 or
        // 4 both decode to slot 1, which is food.
        int old = (previous + 1)/2 - 1;
        int chosen = health <= 25 ? 0 : old >= 0 && old < (care ? 6 : 1)
                && v[old] < clear[old] && (worst < 0 || v[old] <= v[worst] + 8) ? old : worst;
        if (chosen < 0) return 0;
        boolean critical = v[chosen] <= 20 || (chosen == 0 && v[chosen] <= 25)
                || previous == (chosen + 1)*2 && v[chosen] < 28;
        return (chosen + 1)*2 - (critical ? 0 : 1);
    }

    private CarePolicy() {}
}
