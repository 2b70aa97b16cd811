// Stand-in for the Paper/Bukkit API's org.bukkit.scheduler.BukkitTask: a scheduled task.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable task;
    /** The tick it runs at next. */
    long due;
    /** Ticks between runs; 0 for a task that runs once. */
    final long period;
    volatile boolean cancelled;

    BukkitTask(Runnable task, long due, long period) {
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
