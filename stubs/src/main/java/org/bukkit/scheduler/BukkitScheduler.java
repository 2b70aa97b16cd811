// Stand-in for the Paper/Bukkit API's org.bukkit.scheduler.BukkitScheduler: main-thread tasks run
// as server ticks pass (20 a second), asynchronous ones on a thread of their own.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    /** Guarded by this: an asynchronous task may schedule a main-thread one. */
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(0, delay), Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(0, delay), 0);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Runs the task on the main thread as soon as it next runs due tasks. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task, "Scheduler async task");
        thread.setDaemon(true);
        thread.start();
        return new BukkitTask(task, -1, 0);
    }

    /** One server tick passes; the tasks due then run. */
    public void tick() {
        synchronized (this) {
            currentTick++;
        }
        runDue();
    }

    /** Runs, on the calling thread, each task due by the current tick, earliest first. */
    public void runDue() {
        while (true) {
            BukkitTask next;
            synchronized (this) {
                tasks.removeIf(t -> t.cancelled);
                next = tasks.stream().filter(t -> t.due <= currentTick)
                        .min(Comparator.comparingLong(t -> t.due)).orElse(null);
                if (next == null) return;
                if (next.period > 0) next.due += next.period;
                else tasks.remove(next);
            }
            next.task.run();
        }
    }
}
