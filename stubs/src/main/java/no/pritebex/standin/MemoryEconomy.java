// Stand-in for an economy plug-in behind Vault: balances kept in memory, by account name.
package no.pritebex.standin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {

    private final Map<String, Double> balances = new ConcurrentHashMap<>();

    private static String key(String account) {
        return account.toLowerCase(Locale.ROOT);
    }

    private static String account(OfflinePlayer player) {
        return player.getName() != null ? player.getName() : player.getUniqueId().toString();
    }

    public double getBalance(String account) {
        return balances.getOrDefault(key(account), 0.0);
    }

    public void setBalance(String account, double amount) {
        balances.put(key(account), amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return getBalance(account(player));
    }

    /** Fails for a negative amount or one beyond the balance. */
    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || amount > balance) return new EconomyResponse(false);
        setBalance(account(player), balance - amount);
        return new EconomyResponse(true);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return depositPlayer(account(player), amount);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(String accountName, double amount) {
        if (amount < 0) return new EconomyResponse(false);
        balances.merge(key(accountName), amount, Double::sum);
        return new EconomyResponse(true);
    }
}
