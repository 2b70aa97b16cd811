// Stand-in for Vault's net.milkbowl.vault.economy.EconomyResponse: whether a transaction went through.
package net.milkbowl.vault.economy;

public record EconomyResponse(boolean transactionSuccess) {
}
