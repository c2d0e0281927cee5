/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Runs goals as Minecraft does: running goals that can no longer continue stop; then, by priority, a
 * goal that can start takes its flags from running goals it outranks; then every running goal ticks.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);
    public void addGoal(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); goals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority())); }
    public void removeAllGoals(java.util.function.Predicate<Goal> filter) { goals.removeIf(w -> { if (!filter.test(w.getGoal())) return false; if (w.isRunning()) w.stop(); locks.values().remove(w); return true; }); }
    public void removeGoal(Goal goal) { goals.removeIf(w -> { if (w.getGoal() != goal) return false; w.stop(); locks.values().remove(w); return true; }); }
    public Set<WrappedGoal> getAvailableGoals() { return Set.copyOf(goals); }
    public Set<WrappedGoal> getRunningGoals() { return goals.stream().filter(WrappedGoal::isRunning).collect(Collectors.toSet()); }
    public void tick() {
        for (WrappedGoal w : goals) if (w.isRunning() && !w.getGoal().canContinueToUse()) { w.stop(); locks.values().removeIf(x -> x == w); }
        for (WrappedGoal w : goals) {
            if (w.isRunning()) continue;
            boolean free = true;
            for (Goal.Flag f : w.getGoal().getFlags()) { WrappedGoal holder = locks.get(f); if (holder != null && !holder.canBeReplacedBy(w)) { free = false; break; } }
            if (!free || !w.getGoal().canUse()) continue;
            for (Goal.Flag f : w.getGoal().getFlags()) { WrappedGoal holder = locks.get(f); if (holder != null) { holder.stop(); locks.values().removeIf(x -> x == holder); } locks.put(f, w); }
            w.start();
        }
        tickRunningGoals(true);
    }
    /** Ticks the running goals: all of them, or only those that ask for an update every tick. */
    public void tickRunningGoals(boolean all) { for (WrappedGoal w : goals) if (w.isRunning() && (all || w.getGoal().requiresUpdateEveryTick())) w.getGoal().tick(); }
}
