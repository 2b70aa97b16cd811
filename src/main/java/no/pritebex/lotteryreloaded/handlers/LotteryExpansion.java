/*
 * Exposes lottery state to PlaceholderAPI under the "lottery" identifier, such as %lottery_pot%,
 * by reading the scheduler, the data store and the config on each request.
 */
package no.pritebex.lotteryreloaded.handlers;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import no.pritebex.lotteryreloaded.LotteryReloaded;
import no.pritebex.lotteryreloaded.utils.Texts;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class LotteryExpansion extends PlaceholderExpansion {

    private final LotteryReloaded plugin;

    public LotteryExpansion(LotteryReloaded plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "lottery";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // Parameters are lower-cased, so placeholder names match in any case.
        return switch (params.toLowerCase()) {
            // The countdown template is rendered as plain text, with formatting stripped.
            case "drawtime" -> plugin.getMessages().plain(plugin.getScheduler().drawTimeDisplay());
            // Adds the configured extra amount, so the value matches the gross amount runDraw pays
            // out.
            case "pot" -> Texts.money(plugin.getDataStore().pot() + plugin.getPluginConfig().extraInPot());
            case "gtickets" -> String.valueOf(plugin.getDataStore().globalTickets());
            // With no player context, the result is an empty string.
            case "ptickets" -> player != null ? String.valueOf(plugin.getDataStore().playerTickets(player.getUniqueId())) : "";
            case "winner" -> plugin.getMessages().plain(plugin.getMessages().lastWinnerName());
            // null tells PlaceholderAPI that the parameter is unknown.
            default -> null;
        };
    }
}
