/*
 * Bukkit event describing a draw result. It holds the winner as an OfflinePlayer so the winner may
 * be offline, the gross prize, the tax taken, the net amount and whether the winner was online.
 * Fields are final and read through hand-written getters, and the static getHandlerList and
 * getHandlers return the same shared list, as Bukkit's event system requires.
 */
package no.pritebex.lotteryreloaded.api.events;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class LotteryWinEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final OfflinePlayer winner;
    private final double gross;
    private final double tax;
    private final double net;
    private final boolean winnerOnline;

    public LotteryWinEvent(OfflinePlayer winner, double gross, double tax, double net, boolean winnerOnline) {
        this.winner = winner;
        this.gross = gross;
        this.tax = tax;
        this.net = net;
        this.winnerOnline = winnerOnline;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public OfflinePlayer getWinner() {
        return winner;
    }

    public double getGross() {
        return gross;
    }

    public double getTax() {
        return tax;
    }

    public double getNet() {
        return net;
    }

    public boolean isWinnerOnline() {
        return winnerOnline;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
