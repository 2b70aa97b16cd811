/*
 * Read-only queries for the pot, tickets sold and last winner.
 */
package no.pritebex.lotteryreloaded.api;

import org.jetbrains.annotations.Nullable;

public interface LotteryAPI {

    double getPot();

    int getTicketsSold();

    @Nullable
    String getLastWinner();
}
