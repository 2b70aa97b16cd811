/*
 * Answers each API query by reading the plugin's data store at call time. The pot adds the
 * configured extra amount, so with 100 stored and 50 extra it reports 150.
 */
package no.pritebex.lotteryreloaded.api;

import no.pritebex.lotteryreloaded.LotteryReloaded;

import org.jetbrains.annotations.Nullable;

public class LotteryAPIImpl implements LotteryAPI {

    private final LotteryReloaded plugin;

    public LotteryAPIImpl(LotteryReloaded plugin) {
        this.plugin = plugin;
    }

    @Override
    public double getPot() {
        return plugin.getDataStore().pot() + plugin.getPluginConfig().extraInPot();
    }

    @Override
    public int getTicketsSold() {
        return plugin.getDataStore().globalTickets();
    }

    @Override
    @Nullable
    public String getLastWinner() {
        return plugin.getDataStore().lastWinner();
    }
}
