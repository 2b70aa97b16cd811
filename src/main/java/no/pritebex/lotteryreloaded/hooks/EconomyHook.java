package no.pritebex.lotteryreloaded.hooks;

import net.milkbowl.vault.economy.Economy;

import no.pritebex.lotteryreloaded.LotteryReloaded;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * All money goes through the Vault economy provider found at enable.
 */
public class EconomyHook {

    private final LotteryReloaded plugin;
    private Economy economy;

    public EconomyHook(LotteryReloaded plugin) {
        this.plugin = plugin;
    }

    /** Keeps the provider registered in the server's ServicesManager; false when there is none. */
    public boolean setup() {
        RegisteredServiceProvider<Economy> registration = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (registration == null) return false;
        economy = registration.getProvider();
        return economy != null;
    }

    public double balance(Player player) {
        return economy.getBalance(player);
    }

    /** True only when the provider reports the money taken. */
    public boolean withdraw(Player player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public void deposit(OfflinePlayer player, double amount) {
        economy.depositPlayer(player, amount);
    }

    /** Pays the account by the player's name, which needn't be a real player (the ServerAccount). */
    public void depositName(OfflinePlayer player, double amount) {
        economy.depositPlayer(player.getName(), amount);
    }
}
