/*
 * Reacts to a player joining in two ways. Admins and operators get a notice when the update
 * checker reports a version that differs from the running one. For every player, a delayed task
 * checks the data store for a win recorded while they were away, sends the login win message with
 * the net and pre-tax amounts, then clears the record and saves.
 */
package no.pritebex.lotteryreloaded.listeners;

import java.util.UUID;

import no.pritebex.lotteryreloaded.LotteryReloaded;
import no.pritebex.lotteryreloaded.utils.Texts;
import no.pritebex.lotteryreloaded.utils.UpdateChecker;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Join-time behavior: update notifications and deferred login messages. */
public class PlayerListener implements Listener {

    private final LotteryReloaded plugin;

    public PlayerListener(LotteryReloaded plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        if (plugin.getPluginConfig().updateCheckEnabled()
                && (player.hasPermission(plugin.getPermissions().ADMIN) || player.isOp())) {
            String latest = UpdateChecker.latest();
            // Any version string that differs from the running one triggers the notice, not only a
            // newer one. A null result sends nothing.
            if (latest != null && !latest.equals(plugin.getPluginMeta().getVersion())) {
                plugin.getMessages().sendPlain(player,
                        "<green><bold>A new version of Lottery is available: <aqua>" + latest, player);
            }
        }

        UUID id = player.getUniqueId();
        // A negative configured delay is raised to 0 ticks, and the scheduler runs the task on its
        // next tick.
        long delay = Math.max(0, plugin.getPluginConfig().loginWinMessageDelayTicks());
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player may leave during the delay, so the win stays stored until a later join
            // finds them online.
            if (player.isOnline() && plugin.getDataStore().hasLoginWin(id)) {
                double got = plugin.getDataStore().loginGot(id);
                double withoutTax = plugin.getDataStore().loginWithoutTaxes(id);
                plugin.getMessages().sendPlain(player, plugin.getMessages()
                        .raw("LoginWinMessage"), player,
                        "moneygot", Texts.money(got),
                        "moneynotax", Texts.money(withoutTax));
                // Clearing and saving straight after sending means each stored win is announced
                // only once.
                plugin.getDataStore().clearLoginWin(id);
                plugin.getDataStore().save();
            }
        }, delay);
    }
}
