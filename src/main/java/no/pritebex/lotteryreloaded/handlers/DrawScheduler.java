/*
 * Runs the lottery clock in one of two modes, chosen from config on each start. Interval mode
 * counts a stored number of minutes down once a minute. Time mode polls the wall clock and fires
 * once per configured time of day. Both modes call runDraw on the draw service when a draw is due.
 * start cancels any running tasks first, so start and restart can be called again without stacking
 * duplicate tasks. nextDrawMillis is written by the interval task and read by drawTimeDisplay to
 * show a countdown between ticks.
 */
package no.pritebex.lotteryreloaded.handlers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import no.pritebex.lotteryreloaded.LotteryReloaded;
import no.pritebex.lotteryreloaded.utils.Texts;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class DrawScheduler {

    /**
     * Used to roll a time-of-day countdown into the next day: 86400 seconds.
     */
    private static final long SECONDS_PER_DAY = 24L * 60L * 60L;

    private final LotteryReloaded plugin;

    private BukkitTask intervalTask;
    private BukkitTask timeTask;
    private BukkitTask reminderTask;
    /**
     * Wall-clock millisecond deadline of the next interval draw. It stays 0 until interval mode
     * starts, and drawTimeDisplay treats 0 as "use the stored minutes instead".
     */
    private volatile long nextDrawMillis;

    public DrawScheduler(LotteryReloaded plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns null for unparseable entries, and callers skip those. The passed-times set is keyed
     * on the raw config string, not on this parsed value. LocalTime.parse accepts "HH:mm" and
     * "HH:mm:ss".
     */
    private static LocalTime parse(String value) {
        try {
            return LocalTime.parse(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public void start() {
        // Cancelling first keeps a second start from leaving the old repeating tasks alive
        // alongside new ones.
        stop();
        // Seeds the stored countdown from config only when none is stored, so a countdown already
        // in progress carries over a restart.
        if (!plugin.getDataStore().hasDrawTime()) {
            plugin.getDataStore().setDrawTime(plugin.getPluginConfig().drawTime());
            plugin.getDataStore().save();
        }

        if (plugin.getPluginConfig().useTimeDraw()) {
            startTimeMode();
        } else {
            startIntervalMode();
        }

        if (plugin.getPluginConfig().reminderEnabled()) {
            startReminder();
        }
    }

    public void stop() {
        if (intervalTask != null) {
            intervalTask.cancel();
            intervalTask = null;
        }
        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }
        if (reminderTask != null) {
            reminderTask.cancel();
            reminderTask = null;
        }
    }

    public void restart() {
        start();
    }

    // Interval mode: a repeating sync task counts the draw time down by one minute every 1200 server ticks

    private void startIntervalMode() {
        // Example: a stored draw time of 30 gives a deadline 1,800,000 ms from now.
        nextDrawMillis = System.currentTimeMillis() + plugin.getDataStore().drawTime() * 60000L;
        intervalTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The stored minutes are decremented and saved every tick cycle, so a server restart
            // resumes the countdown from the last saved minute.
            int time = plugin.getDataStore().drawTime() - 1;
            plugin.getDataStore().setDrawTime(time);
            plugin.getDataStore().save();
            nextDrawMillis = System.currentTimeMillis() + time * 60000L;
            // Uses <= rather than == so that a stored value already at or below zero still
            // triggers a draw.
            if (time <= 0) {
                plugin.getDraws().runDraw();
            }
        }, 1200L, 1200L);
    }

    // Time mode: check frequently and fire exactly once per scheduled time

    private void startTimeMode() {
        // Converts seconds to ticks at 20 ticks per second. A setting of 5 gives 100 ticks, and 0
        // or a negative value is clamped to 1 second (20 ticks). The first check runs after 10
        // ticks.
        long period = Math.max(1, plugin.getPluginConfig().timeDrawCheckIntervalSeconds()) * 20L;
        timeTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            String today = LocalDate.now().toString();
            // On the first check of a new calendar day, the passed set is cleared so that every
            // configured time can fire again that day.
            if (plugin.getDataStore().lastDate() == null || !plugin.getDataStore().lastDate().equals(today)) {
                plugin.getDataStore().setLastDate(today);
                plugin.getDataStore().clearPassedTimes();
                plugin.getDataStore().save();
            }

            LocalTime now = LocalTime.now();
            Set<String> passed = plugin.getDataStore().passedTimes();
            for (String entry : plugin.getPluginConfig().timeDraws()) {
                if (passed.contains(entry)) {
                    continue;
                }
                LocalTime drawTime = parse(entry);
                if (drawTime == null) {
                    continue;
                }
                // A time fires on the first check at or after it, so firing can lag by up to one
                // check period. If several entries are already past, for example 08:00 and 12:00
                // when the server starts at 15:00, each one runs a draw in the same pass.
                if (now.isBefore(drawTime)) {
                    continue;
                }
                plugin.getDraws().runDraw();
                // The entry is recorded as passed and saved right after its draw, which keeps
                // later checks the same day from firing it again.
                plugin.getDataStore().addPassedTime(entry);
                plugin.getDataStore().save();
            }
        }, 10L, period);
    }

    private void startReminder() {
        // Uses the same seconds-to-ticks conversion and 1-second floor as time mode. The first
        // reminder comes one full period after start.
        long period = Math.max(1, plugin.getPluginConfig().remindIntervalSeconds()) * 20L;
        reminderTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Players who have turned reminders off in the data store are skipped.
                if (!plugin.getDataStore().reminderDisabled(online.getUniqueId())) {
                    plugin.getMessages().send(online, "Reminder", online);
                }
            }
            // Console commands run once per reminder cycle, not once per player, and are resolved
            // without a player context.
            for (String cmd : plugin.getPluginConfig().reminderCommands()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), plugin.getMessages().resolveCommand(cmd, null));
            }
        }, period, period);
    }

    /**
     * Builds the countdown text that the placeholder expansion shows. In interval mode it counts
     * toward nextDrawMillis. In time mode it finds the next unpassed time of day, or the first
     * time tomorrow once all of today's times have passed.
     */
    public String drawTimeDisplay() {
        String template = plugin.getMessages().raw("TimeTillDrawFormat");

        if (!plugin.getPluginConfig().useTimeDraw()) {
            // Example: a deadline 90,500 ms away gives 90 seconds. Before interval mode has set a
            // deadline, the stored minutes times 60 are used instead. A negative remainder after
            // the deadline shows as 0.
            long remaining = nextDrawMillis > 0 ? (nextDrawMillis - System.currentTimeMillis()) / 1000L
                    : plugin.getDataStore().drawTime() * 60L;
            if (remaining < 0) {
                remaining = 0;
            }

            return Texts.duration((int) remaining, template);
        }

        List<String> times = new ArrayList<>(plugin.getPluginConfig().timeDraws());
        // Sorting is by string, which matches time order only for zero-padded entries such as
        // "08:00".
        Collections.sort(times);

        if (times.isEmpty()) {
            return plugin.getMessages().raw("WaitingForDraw");
        }

        LocalTime now = LocalTime.now();
        Set<String> passed = plugin.getDataStore().passedTimes();

        LocalTime next = null;
        for (String entry : times) {
            if (passed.contains(entry)) {
                continue;
            }
            LocalTime t = parse(entry);
            if (t == null) {
                continue;
            }
            // An unpassed time that is already behind the clock is due on the next scheduler
            // check, so a waiting message is shown instead of a countdown.
            if (now.isAfter(t)) {
                return plugin.getMessages().raw("WaitingForDraw");
            }

            next = t;
            break;
        }

        // Every entry is passed or unparseable, so the countdown targets the earliest sorted entry
        // tomorrow.
        if (next == null) {
            LocalTime first = parse(times.getFirst());
            if (first == null) {
                return plugin.getMessages().raw("WaitingForDraw");
            }
            // Example: at 22:00 (79,200 s) with a first entry of "08:00" (28,800 s), the result is
            // 86,400 − 79,200 + 28,800 = 36,000 s, which is 10 hours.
            long secs = (SECONDS_PER_DAY - now.toSecondOfDay()) + first.toSecondOfDay();
            return Texts.duration((int) secs, template);
        }

        long secs = Duration.between(now, next).getSeconds();
        if (secs < 0) {
            secs += SECONDS_PER_DAY;
        }
        return Texts.duration((int) secs, template);
    }
}
