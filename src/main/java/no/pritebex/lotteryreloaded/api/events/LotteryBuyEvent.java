/*
 * Bukkit event carrying a ticket purchase: the buyer, how many tickets this buy added, a total
 * ticket count and the pot, with Lombok generating the getters. Bukkit requires the static
 * getHandlerList alongside getHandlers, and both return the one shared list.
 */
package no.pritebex.lotteryreloaded.api.events;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

@Getter
public class LotteryBuyEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final int ticketsBought;
    private final int totalTickets;
    private final double pot;

    public LotteryBuyEvent(Player player, int ticketsBought, int totalTickets, double pot) {
        this.player = player;
        this.ticketsBought = ticketsBought;
        this.totalTickets = totalTickets;
        this.pot = pot;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
