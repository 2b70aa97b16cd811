// Stand-in for Vault's net.milkbowl.vault.economy.Economy: what a plug-in asks of the server's
// economy provider.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    /** Pays an account by its name, which needn't be a player's. */
    EconomyResponse depositPlayer(String accountName, double amount);
}
