/*
 * Keeps the lottery's saved state (pot, players and their tickets, draw time, winners, history,
 * per-day passed times, message opt-outs and pending login-win amounts) in one in-memory YAML
 * config loaded from data.yml. Getters and setters only touch that config. Disk changes only when
 * save() or shutdown() runs, and most setters leave saving to the caller. A running ticket total
 * is cached: it is built at load, adjusted by addPlayerTickets and zeroed by reset. shutdown()
 * must be the last call, because save() does nothing after it.
 */
package no.pritebex.lotteryreloaded.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import no.pritebex.lotteryreloaded.LotteryReloaded;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists the lottery state (data.yml). All disk writes run on a
 * single-threaded executor: save() snapshots the config quickly and hands the
 * actual I/O to the worker.
 */
public class DataStore {

    /**
     * Cap for addHistory; with entries kept newest first, the eleventh push drops the oldest.
     */
    private static final int HISTORY_LIMIT = 10;

    private final LotteryReloaded plugin;

    private final File file;
    /**
     * One worker thread runs writes in submission order, so a later snapshot always lands after an
     * earlier one; the daemon flag keeps it from holding the JVM open.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Lottery-IO");
        t.setDaemon(true);
        return t;
    });
    /**
     * The in-memory state every accessor reads and writes; the file only changes through
     * writeSnapshot.
     */
    private final YamlConfiguration cfg;
    /**
     * Volatile so a save() on any thread sees the flag as soon as shutdown() sets it.
     */
    private volatile boolean closed;

    /** Cached total of tickets sold across all players. */
    private int globalTicketsCache;

    public DataStore(LotteryReloaded plugin) {
        this.plugin = plugin;

        file = new File(plugin.getDataFolder(), "data.yml");
        if (!file.exists()) {
            try {
                // Creates the data folder on first run; a failure here is only logged and loading
                // still goes ahead.
                file.getParentFile().mkdirs();
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create data.yml: " + e.getMessage());
            }
        }

        cfg = YamlConfiguration.loadConfiguration(file);
        // Must run after cfg is loaded, since it sums the loaded Players section.
        recomputeGlobalTickets();
    }

    /** Serializes now, writes async. */
    public void save() {
        // After shutdown() this is a no-op. shutdown() writes the final state on the caller's
        // thread.
        if (closed) return;

        String snapshot;
        try {
            // Serialized on the caller's thread so the worker never reads cfg while it is being
            // changed; later edits do not alter a queued string.
            snapshot = cfg.saveToString();
        } catch (Exception e) {
            plugin.getLogger().warning("Could not serialize data.yml: " + e.getMessage());
            return;
        }

        try {
            // execute() rejects new tasks once io.shutdownNow() has run, which can happen between
            // the closed check above and this call.
            io.execute(() -> writeSnapshot(snapshot));
        } catch (RuntimeException ignored) {
            // Executor already shut down — shutdown() writes the final state after it.
        }
    }

    /**
     * Replaces the whole file with the snapshot; errors are logged rather than thrown, so neither
     * the worker nor shutdown() stops.
     */
    private void writeSnapshot(String snapshot) {
        try {
            Files.writeString(file.toPath(), snapshot, StandardCharsets.UTF_8);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save data.yml: " + e.getMessage());
        }
    }

    /** Flushes the final state synchronously and stops the worker. */
    public void shutdown() {
        // Set first so any save() from here on returns before queuing anything.
        closed = true;
        // Queued snapshots are older than the final state, so they are dropped, and the final
        // write waits (at most 5 seconds) for the one the worker may be running.
        io.shutdownNow();
        try {
            io.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, then still goes on to write the final state.
            Thread.currentThread().interrupt();
        }
        try {
            writeSnapshot(cfg.saveToString());
        } catch (Exception e) {
            plugin.getLogger().warning("Could not save data.yml on shutdown: " + e.getMessage());
        }
    }

    public double pot() {
        return cfg.getDouble("Pot", 0);
    }

    public void setPot(double value) {
        cfg.set("Pot", value);
    }

    public void addPot(double amount) {
        // Read-modify-write with no save; a negative amount lowers the pot.
        setPot(pot() + amount);
    }

    public List<String> playing() {
        // Copied so callers can change the list without touching cfg.
        return new ArrayList<>(cfg.getStringList("Playing"));
    }

    public void addPlaying(UUID id) {
        List<String> list = playing();
        String s = id.toString();
        // An id already present is ignored, so the list keeps first-join order without repeats.
        if (!list.contains(s)) {
            list.add(s);
            cfg.set("Playing", list);
        }
    }

    public int playerTickets(UUID id) {
        return cfg.getInt("Players." + id + ".Tickets", 0);
    }

    public void addPlayerTickets(UUID id, int amount) {
        // Updates the stored count and the cache together; e.g. stored 2 plus amount 3 stores 5
        // and raises the cache by 3.
        cfg.set("Players." + id + ".Tickets", playerTickets(id) + amount);
        globalTicketsCache += amount;
    }

    public int globalTickets() {
        return globalTicketsCache;
    }

    /** Rebuilds the cache by summing every player's tickets in data.yml. */
    private void recomputeGlobalTickets() {
        ConfigurationSection players = cfg.getConfigurationSection("Players");
        int total = 0;
        if (players != null) {
            // Direct child keys only, one per player UUID; a player with no Tickets value adds 0,
            // so players with 2 and 3 give 5.
            for (String key : players.getKeys(false)) {
                total += cfg.getInt("Players." + key + ".Tickets", 0);
            }
        }
        globalTicketsCache = total;
    }

    public void addHistory(String winner, double pot) {
        // Copied into a mutable list before the new entry is inserted.
        List<Map<?, ?>> history = new ArrayList<>(cfg.getMapList("History"));

        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("time", System.currentTimeMillis());
        entry.put("winner", winner);
        entry.put("pot", pot);
        // Newest goes to index 0, so trimming from the end drops the oldest; e.g. 10 entries plus
        // one gives 11, and one removeLast leaves 10.
        history.addFirst(entry);

        while (history.size() > HISTORY_LIMIT) history.removeLast();
        cfg.set("History", history);
    }

    public List<Map<?, ?>> history() {
        return cfg.getMapList("History");
    }

    public boolean hasDrawTime() {
        // Separates a stored draw time from the config.yml fallback that drawTime() uses.
        return cfg.contains("DrawTime");
    }

    public int drawTime() {
        return cfg.getInt("DrawTime", plugin.getPluginConfig().drawTime());
    }

    public void setDrawTime(int minutes) {
        cfg.set("DrawTime", minutes);
    }

    public String lastWinner() {
        return cfg.getString("LastWinner");
    }

    public void setLastWinner(String name) {
        cfg.set("LastWinner", name);
    }

    public String lastDate() {
        return cfg.getString("LastDate");
    }

    public void setLastDate(String date) {
        cfg.set("LastDate", date);
    }

    public Set<String> passedTimes() {
        // A set, for lookups; addPassedTime already keeps out repeats.
        return new HashSet<>(cfg.getStringList("PassedTimes"));
    }

    public void addPassedTime(String time) {
        List<String> list = new ArrayList<>(cfg.getStringList("PassedTimes"));
        if (!list.contains(time)) list.add(time);
        cfg.set("PassedTimes", list);
    }

    public void clearPassedTimes() {
        // Setting null removes the key, so passedTimes() then returns an empty set.
        cfg.set("PassedTimes", null);
    }

    public void rollOverDateIfNeeded() {
        // ISO date from LocalDate.toString in the system default time zone.
        String today = LocalDate.now().toString();
        // The first run only records the date; on a later day the passed times are also cleared,
        // so the list starts empty for that day.
        if (lastDate() == null) {
            setLastDate(today);
        } else if (!lastDate().equals(today)) {
            setLastDate(today);
            clearPassedTimes();
        }

        // Saves on every call, even when nothing changed.
        save();
    }

    public boolean buyMsgDisabled(UUID id) {
        // A player is opted out when their UUID string is in the list; absent means enabled.
        return cfg.getStringList("DisabledBuyMSG").contains(id.toString());
    }

    public boolean reminderDisabled(UUID id) {
        return cfg.getStringList("DisabledRemindMSG").contains(id.toString());
    }

    public boolean toggleBuyMsg(UUID id) {
        return toggle("DisabledBuyMSG", id);
    }

    public boolean toggleReminder(UUID id) {
        return toggle("DisabledRemindMSG", id);
    }

    /** @return true if the message is now disabled for the player, false if it is now enabled */
    private boolean toggle(String path, UUID id) {
        List<String> list = new ArrayList<>(cfg.getStringList(path));
        String s = id.toString();
        boolean nowDisabled;
        if (list.contains(s)) {
            list.remove(s);
            nowDisabled = false;
        } else {
            list.add(s);
            nowDisabled = true;
        }
        cfg.set(path, list);

        // Saves at once, unlike the plain setters.
        save();
        return nowDisabled;
    }

    public boolean hasLoginWin(UUID id) {
        return cfg.contains("LoginWinMessages." + id);
    }

    public double loginGot(UUID id) {
        // Returns 0 when no pending win is stored.
        return cfg.getDouble("LoginWinMessages." + id + ".PlayerGot");
    }

    public double loginWithoutTaxes(UUID id) {
        return cfg.getDouble("LoginWinMessages." + id + ".WithoutTaxes");
    }

    public void setLoginWin(UUID id, double playerGot, double withoutTaxes) {
        cfg.set("LoginWinMessages." + id + ".PlayerGot", playerGot);
        cfg.set("LoginWinMessages." + id + ".WithoutTaxes", withoutTaxes);
    }

    public void clearLoginWin(UUID id) {
        // Null removes the player's whole section, both amounts at once.
        cfg.set("LoginWinMessages." + id, null);
    }

    /** Resets the per-round state. */
    public void reset() {
        // Clears only round state: Playing, Pot, DrawTime (back to the config value) and Players.
        // History, winner, dates, passed times, opt-outs and login wins stay.
        cfg.set("Playing", new ArrayList<>());
        cfg.set("Pot", 0.0);
        cfg.set("DrawTime", plugin.getPluginConfig().drawTime());
        cfg.set("Players", null);
        // Zeroed to match the removed Players section.
        globalTicketsCache = 0;

        save();
    }

}
