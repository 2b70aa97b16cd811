/*
 * Maps each config.yml setting to a typed getter with a hard-coded fallback, used when the key is
 * absent. Only ticketLimitRanks does more than a single lookup: it walks the TicketLimits section.
 * DataStore uses drawTime both as the fallback and as the reset value for a round's draw time.
 */
package no.pritebex.lotteryreloaded.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.pritebex.lotteryreloaded.LotteryReloaded;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed, read-only accessors for config.yml. Values are read from the live
 * configuration on every call so a config reload is picked up.
 */
public class PluginConfig {

    private final LotteryReloaded plugin;

    public PluginConfig(LotteryReloaded plugin) {
        this.plugin = plugin;
    }

    /**
     * Every getter goes through this, fetching the plugin's current FileConfiguration.
     */
    private FileConfiguration c() {
        return plugin.getConfig();
    }

    public int drawTime() {
        // Default 60; DataStore also falls back to this when data.yml has no DrawTime.
        return c().getInt("DrawTime", 60);
    }

    public boolean useTimeDraw() {
        return c().getBoolean("UseTimeDraw", false);
    }

    public int timeDrawCheckIntervalSeconds() {
        // Default 60; no lower bound is applied here, so 0 or negative values pass through.
        return c().getInt("TimeDrawCheckIntervalSeconds", 60);
    }

    public List<String> timeDraws() {
        // An empty list when the key is missing.
        return c().getStringList("TimeDraws");
    }

    public double ticketCost() {
        return c().getDouble("TicketCost", 100.0);
    }

    public double moneyToPot() {
        return c().getDouble("MoneyToPot", 100.0);
    }

    public double extraInPot() {
        return c().getDouble("ExtraInPot", 0.0);
    }

    public double refund() {
        return c().getDouble("Refund", 0.0);
    }

    public double taxesPercent() {
        return c().getDouble("TaxesPercent", 0.0);
    }

    public String serverAccount() {
        // Falls back to the literal "none".
        return c().getString("ServerAccount", "none");
    }

    public int minPlayers() {
        return c().getInt("MinPlayers", 2);
    }

    public boolean globalBoughtMessage() {
        return c().getBoolean("GlobalBoughtMessage", true);
    }

    public int buyCooldownSeconds() {
        return c().getInt("BuyCooldownTimeSeconds", 0);
    }

    public int ticketLimitDefault() {
        // Path lookup is case-sensitive, so only the exact key Default is read here, while
        // ticketLimitRanks skips that key in any case.
        return c().getInt("TicketLimits.Default", 3);
    }

    /** Insertion-ordered rank limits from TicketLimits, without the Default entry. */
    public Map<String, Integer> ticketLimitRanks() {
        // LinkedHashMap keeps the ranks in the order they appear in the file.
        Map<String, Integer> ranks = new LinkedHashMap<>();
        ConfigurationSection section = c().getConfigurationSection("TicketLimits");
        // A missing section gives an empty map, not null.
        if (section == null) return ranks;

        for (String key : section.getKeys(false)) {
            if (key.equalsIgnoreCase("Default")) continue;
            // A value that is not an integer reads as 0.
            ranks.put(key, section.getInt(key));
        }
        return ranks;
    }

    public boolean enableChanceNoWin() {
        return c().getBoolean("EnableChanceNoWin", false);
    }

    public boolean chanceNoWinIfLessTicketsSold() {
        return c().getBoolean("ChanceNoWinIfLessTicketsSold", false);
    }

    public String chanceNoWinPercent() {
        // Returned as text and not parsed here; defaults to "0/1".
        return c().getString("ChanceNoWinPercent", "0/1");
    }

    public double noWinBackToPotPercent() {
        return c().getDouble("NoWinBackToPotPercent", 0.0);
    }

    public boolean noWinClearsLastWinner() {
        return c().getBoolean("NoWinClearsLastWinner", false);
    }

    public boolean notEnoughSoldClearsLastWinner() {
        return c().getBoolean("NotEnoughSoldClearsLastWinner", false);
    }

    public boolean noWinCommandsEnabled() {
        return c().getBoolean("NoWinCommands.Enabled", false);
    }

    public List<String> noWinCommands() {
        // An empty list when the key is missing.
        return c().getStringList("NoWinCommands.Commands");
    }

    public boolean onlyOnlineWin() {
        return c().getBoolean("OnlyOnlineWin", false);
    }

    public List<String> blockedWorlds() {
        return c().getStringList("BlockedWorlds");
    }

    public boolean winCommandsEnabled() {
        return c().getBoolean("WinCommands.Enabled", false);
    }

    public boolean winCommandsExecuteIfOffline() {
        return c().getBoolean("WinCommands.ExecuteIfOffline", false);
    }

    public List<String> winCommands() {
        return c().getStringList("WinCommands.Commands");
    }

    public int loginWinMessageDelayTicks() {
        return c().getInt("LoginWinMessageDelayTicks", 10);
    }

    public boolean reminderEnabled() {
        return c().getBoolean("Reminder", false);
    }

    public int remindIntervalSeconds() {
        // Default 600 when the key is missing.
        return c().getInt("RemindIntervalSeconds", 600);
    }

    public List<String> reminderCommands() {
        return c().getStringList("ReminderCommands");
    }

    public boolean performCommandOnLotteryCmd() {
        return c().getBoolean("PerformCommandOnLotteryCMD", false);
    }

    public String commandOnLotteryCmd() {
        // Defaults to "lottery status".
        return c().getString("CommandOnLotteryCMD", "lottery status");
    }

    public boolean updateCheckEnabled() {
        return c().getBoolean("UpdateCheck", true);
    }

    public String updateCheckURL() {
        // Empty by default, and an empty address checks nothing.
        return c().getString("UpdateCheckURL", "");
    }

}
