package no.pritebex.lotteryreloaded.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import no.pritebex.lotteryreloaded.config.DataStore;

/**
 * Picks a weighted random winner from the players who bought tickets. Each
 * player's chance is proportional to their ticket count.
 */
public class WinnerPicker {

    /** Returns the winning player UUID, or null if nobody has tickets. */
    public static String pick(List<String> players, DataStore data) {
        // Shuffles a copy, so the caller's list keeps its order.
        List<String> shuffled = new ArrayList<>(players);
        Collections.shuffle(shuffled);

        int total = 0;
        for (String id : shuffled) {
            total += data.playerTickets(UUID.fromString(id));
        }
        if (total <= 0) return null;

        // Each player owns a range of rolls as wide as their ticket count. Tickets 3 and 1 give
        // total 4: rolls 0–2 pick the first player, roll 3 the second.
        int roll = ThreadLocalRandom.current().nextInt(total);
        int cumulative = 0;
        for (String id : shuffled) {
            cumulative += data.playerTickets(UUID.fromString(id));
            if (roll < cumulative) return id;
        }
        return shuffled.getLast();
    }
}
