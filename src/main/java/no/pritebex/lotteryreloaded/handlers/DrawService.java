/*
 * Settles one lottery round from the tickets in the data store. The empty, too-few-players,
 * no-win, offline-winner and blocked-world checks each end the round early, through a refund, a
 * carry-over or a plain reset. When every check passes, a winner is picked, paid the pot minus
 * tax, announced and reported to listeners through LotteryWinEvent. Each path ends with the data
 * store reset. Refunds read ticket counts from the store, so they must run before that reset.
 */
package no.pritebex.lotteryreloaded.handlers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import no.pritebex.lotteryreloaded.LotteryReloaded;
import no.pritebex.lotteryreloaded.api.events.LotteryWinEvent;
import no.pritebex.lotteryreloaded.utils.Texts;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class DrawService {

    private final LotteryReloaded plugin;

    public DrawService(LotteryReloaded plugin) {
        this.plugin = plugin;
    }

    public void runDraw() {
        List<String> players = plugin.getDataStore().playing();

        if (players.isEmpty()) {
            plugin.getMessages().broadcast("NoPlayers", null);
            plugin.getDataStore().reset();
            return;
        }

        // When fewer players took part than the configured minimum, a no-win roll may first carry
        // the pot over. Otherwise every player is refunded.
        if (players.size() < plugin.getPluginConfig().minPlayers()) {
            // rollNoWin rolls only when the no-win chance is also enabled. A hit has already run
            // noWin, so the round ends there.
            if (plugin.getPluginConfig().chanceNoWinIfLessTicketsSold() && rollNoWin()) {
                return;
            }

            refundAll(players);
            plugin.getMessages().broadcast("FewPlayers", null);
            if (plugin.getPluginConfig().notEnoughSoldClearsLastWinner()) {
                plugin.getDataStore().setLastWinner(null);
            }
            plugin.getDataStore().reset();
            return;
        }

        // With enough players, the no-win roll is made before any winner is chosen.
        if (rollNoWin()) {
            return;
        }

        String winnerId = WinnerPicker.pick(players, plugin.getDataStore());
        if (winnerId == null) {
            plugin.getDataStore().reset();
            return;
        }

        UUID winnerUuid = UUID.fromString(winnerId);
        OfflinePlayer winner = Bukkit.getOfflinePlayer(winnerUuid);
        Player online = Bukkit.getPlayer(winnerUuid);

        // When only online players may win, an offline pick cancels the whole round with refunds
        // rather than picking someone else.
        if (plugin.getPluginConfig().onlyOnlineWin() && online == null) {
            refundAll(players);
            plugin.getMessages().broadcast("NotOnline", null, "player", nameOf(winner));
            plugin.getDataStore().reset();
            return;
        }

        if (online != null && plugin.getPluginConfig().blockedWorlds().contains(online.getWorld().getName())) {
            refundAll(players);
            plugin.getMessages().broadcast("BlockedWorld", null, "player", nameOf(winner));
            plugin.getDataStore().reset();
            return;
        }

        // Example: 100 extra plus a stored pot of 900 gives gross 1000. At 10% tax, 100 goes to
        // the server account and 900 to the winner.
        double gross = plugin.getPluginConfig().extraInPot() + plugin.getDataStore().pot();
        double tax = taxAmount(gross);
        double net = gross - tax;

        grantServerTax(tax);
        plugin.getEconomy().deposit(winner, net);

        runWinCommands(winner, online != null);

        plugin.getDataStore().setLastWinner(nameOf(winner));
        plugin.getDataStore().addHistory(nameOf(winner), gross);
        // The "money" placeholder carries the gross amount and "taxmoney" the net amount paid out.
        plugin.getMessages().broadcast("Win", online, "player", nameOf(winner),
                "money", Texts.money(gross), "taxmoney", Texts.money(net));

        Bukkit.getPluginManager().callEvent(new LotteryWinEvent(winner, gross, tax, net, online != null));

        if (online == null) {
            // Offline winners get a stored record of net and gross, for use when they next log in.
            plugin.getDataStore().setLoginWin(winnerUuid, net, gross);
        }

        plugin.getDataStore().reset();
    }

    private boolean rollNoWin() {
        if (!plugin.getPluginConfig().enableChanceNoWin()) {
            return false;
        }

        // Expected format is "perc/max", e.g. "1/10". A malformed value or a max of zero or less
        // means no roll. The roll is uniform over 0..max-1 and hits when it is below perc, so
        // "1/10" hits on 1 of 10 values and "0/100" never hits.
        String[] split = plugin.getPluginConfig().chanceNoWinPercent().split("/");
        int perc;
        int max;
        try {
            // A value with no "/" throws on split[1] and lands in the catch, which also means no
            // roll.
            perc = Integer.parseInt(split[0].trim());
            max = Integer.parseInt(split[1].trim());
        } catch (Exception e) {
            return false;
        }

        if (max <= 0) {
            return false;
        }

        int roll = ThreadLocalRandom.current().nextInt(0, max);
        if (roll < perc) {
            noWin();
            return true;
        }

        return false;
    }

    private void noWin() {
        double pot = plugin.getDataStore().pot();
        // Example: a pot of 500 and a back-to-pot setting of 50 give a new pot of 250.
        double newPot = pot * (plugin.getPluginConfig().noWinBackToPotPercent() / 100.0);

        // The pot is read before reset and written back after it, so the carried-over amount
        // survives the reset of the round.
        plugin.getDataStore().reset();
        plugin.getDataStore().setPot(newPot);
        plugin.getMessages().broadcast("BackToPot", null, "newpot", Texts.money(newPot));

        if (plugin.getPluginConfig().noWinClearsLastWinner()) {
            plugin.getDataStore().setLastWinner(null);
        }

        plugin.getDataStore().save();

        if (plugin.getPluginConfig().noWinCommandsEnabled()) {
            for (String cmd : plugin.getPluginConfig().noWinCommands()) {
                dispatchConsole(plugin.getMessages().resolveCommand(cmd, null));
            }
        }
    }

    /**
     * The percentage is clamped: 0 or less takes nothing, and 100 or more takes the whole gross.
     */
    private double taxAmount(double gross) {
        double pct = plugin.getPluginConfig().taxesPercent();
        if (pct <= 0) {
            return 0.0;
        }
        if (pct >= 100) {
            return gross;
        }
        return gross * (pct / 100.0);
    }

    private void grantServerTax(double tax) {
        String account = plugin.getPluginConfig().serverAccount();
        //noinspection deprecation
        OfflinePlayer player = Bukkit.getOfflinePlayer(account);
        // When the account is "none" or has no known name, the tax is not deposited anywhere. The
        // winner still receives only the net amount.
        if (player.getName() == null || account.equalsIgnoreCase("none")) {
            return;
        }

        plugin.getEconomy().depositName(player, tax);
    }

    private void runWinCommands(OfflinePlayer winner, boolean online) {
        if (!plugin.getPluginConfig().winCommandsEnabled()) {
            return;
        }

        if (!online && !plugin.getPluginConfig().winCommandsExecuteIfOffline()) {
            return;
        }

        for (String cmd : plugin.getPluginConfig().winCommands()) {
            // %player% is replaced before the general command resolution runs.
            String resolved = cmd.replace("%player%", nameOf(winner));
            resolved = plugin.getMessages().resolveCommand(resolved, null);
            dispatchConsole(resolved);
        }
    }

    private void refundAll(List<String> players) {
        double perTicket = plugin.getPluginConfig().refund();
        for (String id : players) {
            UUID uuid = UUID.fromString(id);
            OfflinePlayer p = Bukkit.getOfflinePlayer(uuid);

            // Example: a refund of 10 per ticket and 3 tickets gives a deposit of 30.
            plugin.getEconomy().deposit(p, perTicket * plugin.getDataStore().playerTickets(uuid));
        }
    }

    private void dispatchConsole(String command) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
    }

    private String nameOf(OfflinePlayer player) {
        String name = player.getName();
        // Falls back to the UUID string for players the server has no name for.
        return name != null ? name : player.getUniqueId().toString();
    }
}
