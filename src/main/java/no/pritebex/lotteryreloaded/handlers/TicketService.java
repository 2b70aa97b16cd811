/*
 * Handles a player's ticket purchase end to end. It runs the checks in order (buy permission,
 * positive amount, rank-based ticket limit, buy cooldown, balance) and stops with a message at the
 * first failure. It then withdraws the money, records the tickets and the pot share in the data
 * store, and stamps the cooldown time. After that it fires a buy event, optionally tells the
 * online players, confirms to the buyer and saves. Cooldown timestamps live only in this object's
 * map, while tickets and pot go through the shared data store.
 */
package no.pritebex.lotteryreloaded.handlers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import no.pritebex.lotteryreloaded.LotteryReloaded;
import no.pritebex.lotteryreloaded.api.events.LotteryBuyEvent;
import no.pritebex.lotteryreloaded.utils.Texts;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Buys tickets: permission, ticket limit and cooldown checks, money withdrawal
 * and a lottery buy event.
 */
public class TicketService {

    private final LotteryReloaded plugin;
    /**
     * Holds the time of each player's last successful purchase, in epoch milliseconds. It is
     * written only after money was withdrawn, so failed or refused attempts never start a
     * cooldown.
     */
    private final Map<UUID, Long> lastBuyMillis = new HashMap<>();

    public TicketService(LotteryReloaded plugin) {
        this.plugin = plugin;
    }

    public void buy(Player player, int requested) {
        if (!player.hasPermission(plugin.getPermissions().BUY)) {
            plugin.getMessages().send(player, "NoPermission", player);
            return;
        }
        // Zero or negative requests return with no message at all.
        if (requested <= 0) return;

        UUID id = player.getUniqueId();
        int amount = requested;
        int limit = ticketLimit(player);

        if (!player.hasPermission(plugin.getPermissions().TICKETLIMIT_BYPASS)) {
            // A request above the limit is first trimmed to the limit and then checked against
            // what the player already holds. With limit 5: holding 0 and asking for 10 buys 5, but
            // holding 2 and asking for 10 is refused, and so is any request under a limit of 0.
            if (amount > limit) amount = limit;
            if (amount <= 0 || plugin.getDataStore().playerTickets(id) + amount > limit) {
                plugin.getMessages().send(player, "TicketLimit", player);
                return;
            }
        }

        // A player who has bought before and is still inside the cooldown window is refused,
        // unless they hold the bypass permission. The limit check comes first, so a player over
        // the limit sees the limit message, not the cooldown one.
        if (onCooldown(player) && !player.hasPermission(plugin.getPermissions().COOLDOWN_BYPASS)) {
            plugin.getMessages().send(player, "Cooldown", player, "time",
                    String.valueOf(remainingCooldown(player)));
            return;
        }

        // The price is ticketCost times the trimmed amount. For example, a cost of 2.5 for 4
        // tickets is 10.0.
        double cost = plugin.getPluginConfig().ticketCost() * amount;
        if (plugin.getEconomy().balance(player) < cost) {
            plugin.getMessages().send(player, "NoMoney", player, "tickets", String.valueOf(amount),
                    "money", Texts.money(cost));
            return;
        }

        // The balance check above can pass while the withdrawal still fails. Nothing is recorded
        // in that case, so the store only changes after money has really been taken.
        if (!plugin.getEconomy().withdraw(player, cost)) {
            plugin.getMessages().send(player, "NoMoney", player, "tickets", String.valueOf(amount),
                    "money", Texts.money(cost));
            return;
        }

        plugin.getDataStore().addPlaying(id);
        plugin.getDataStore().addPlayerTickets(id, amount);
        // Only moneyToPot per ticket goes into the stored pot. The event below adds the configured
        // extraInPot on top when it reports the pot total.
        plugin.getDataStore().addPot(plugin.getPluginConfig().moneyToPot() * amount);
        lastBuyMillis.put(id, System.currentTimeMillis());

        Bukkit.getPluginManager().callEvent(new LotteryBuyEvent(player, amount,
                plugin.getDataStore().playerTickets(id),
                plugin.getDataStore().pot() + plugin.getPluginConfig().extraInPot()));

        if (plugin.getPluginConfig().globalBoughtMessage()) {
            // The loop covers all online players, the buyer included, and skips anyone who has
            // turned buy messages off in the data store.
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (!plugin.getDataStore().buyMsgDisabled(online.getUniqueId())) {
                    plugin.getMessages().send(online, "GlobalBuy", null,
                            "player", player.getName(), "tickets", String.valueOf(amount));
                }
            }
        }

        plugin.getMessages().send(player, "Buy", player, "tickets", String.valueOf(amount));
        plugin.getDataStore().save();
    }

    /**
     * Returns the highest limit among the configured ranks whose permission the player holds. With
     * ranks vip=10 and mvp=25 and both permissions held, the result is 25. If no rank matches, or
     * only ranks with negative values match, best stays -1 and the configured default is used.
     */
    public int ticketLimit(Player player) {
        int best = -1;
        for (Map.Entry<String, Integer> entry : plugin.getPluginConfig().ticketLimitRanks().entrySet()) {
            if (player.hasPermission("lottery.ticketlimit." + entry.getKey())) {
                best = Math.max(best, entry.getValue());
            }
        }
        return best >= 0 ? best : plugin.getPluginConfig().ticketLimitDefault();
    }

    private boolean onCooldown(Player player) {
        int cd = plugin.getPluginConfig().buyCooldownSeconds();
        if (cd <= 0) return false;
        Long last = lastBuyMillis.get(player.getUniqueId());
        if (last == null) return false;
        // Elapsed time is cut down to whole seconds. With a 30-second cooldown, 29.9 seconds gives
        // 29, so the player is still blocked.
        long elapsed = (System.currentTimeMillis() - last) / 1000L;
        return elapsed < cd;
    }

    private long remainingCooldown(Player player) {
        Long last = lastBuyMillis.get(player.getUniqueId());
        if (last == null) return 0;
        long elapsed = (System.currentTimeMillis() - last) / 1000L;
        // With a 30-second cooldown and 12 whole seconds elapsed, the player is told 18. The floor
        // of 0 keeps a stale or reconfigured cooldown from showing a negative time.
        return Math.max(0, plugin.getPluginConfig().buyCooldownSeconds() - elapsed);
    }
}
