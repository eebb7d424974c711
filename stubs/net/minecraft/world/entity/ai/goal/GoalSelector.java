// Stand-in for Minecraft's GoalSelector: stops goals that cannot go on, starts usable ones by priority, ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private static final class WrappedGoal {
        final int priority;
        final Goal goal;
        boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(g -> g.priority));
    }

    /**
     * Flags are ignored, so every usable goal runs at once; Minecraft's lets one goal hold each
     * flag, lower priority number winning.
     */
    public void tick() {
        for (WrappedGoal g : goals) {
            if (g.running && !g.goal.canContinueToUse()) {
                g.running = false;
                g.goal.stop();
            }
        }
        for (WrappedGoal g : goals) {
            if (!g.running && g.goal.canUse()) {
                g.running = true;
                g.goal.start();
            }
        }
        for (WrappedGoal g : goals) {
            if (g.running) g.goal.tick();
        }
    }
}
