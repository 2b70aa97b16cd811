/*
 * Runs real draws and checks who is paid, how much, what is logged and how the round looks
 * afterwards. Cases cover tax and extra pot money, rounds with no tickets or too few players, and
 * forced no-win rolls. They also cover offline or blocked-world winners who are refunded, tax
 * clamping, and an offline winner paid at once and told at the next login. The last test calls
 * WinnerPicker directly against the DataStore to check that winning follows ticket counts. Win and
 * no-win commands show up as the host's unknown-command lines for say.
 */
package no.pritebex.lotteryreloaded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import no.pritebex.lotteryreloaded.api.events.LotteryWinEvent;
import no.pritebex.lotteryreloaded.config.DataStore;
import no.pritebex.lotteryreloaded.handlers.WinnerPicker;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class DrawTest extends PluginTestBase {

    @Test
    void drawPaysTheWinnerLessTaxAndResetsTheRound() throws Exception {
        start();
        List<LotteryWinEvent> wins = new ArrayList<>();
        host.getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(LotteryWinEvent event) {
                wins.add(event);
            }
        }, plugin);
        // Two tickets put 200 in the pot and ExtraInPot adds 50 for 250. The 10% tax sends 25 to
        // the bank account, so alice ends on 1000 − 200 + 225 = 1025.
        config("MinPlayers", 1, "ExtraInPot", 50, "TaxesPercent", 10, "ServerAccount", "bank", "WinCommands.Enabled", true);
        run("@join alice op money=1000", "@as alice lottery buy 2");

        printed(run("lottery draw"), "[console] [Lottery] alice won 250.00 (225.00 after tax)!",
                "[server] unknown command: say alice won the lottery!");
        assertEquals(1025, balance("alice"));
        assertEquals(25, balance("bank"));
        assertEquals("alice", plugin.getDataStore().lastWinner());
        assertEquals(1, plugin.getDataStore().history().size());
        assertEquals(225, wins.getFirst().getNet());
        assertTrue(wins.getFirst().isWinnerOnline());
        assertEquals(0, plugin.getDataStore().pot());
        assertEquals(0, plugin.getDataStore().globalTickets());
        // After the draw the pot, the ticket count and the list of players are all expected to be
        // empty for the next round.
        assertTrue(plugin.getDataStore().playing().isEmpty());
    }

    @Test
    void aDrawWithNobodyOrTooFewPlayersOrANoWinRoll() throws Exception {
        start();
        printed(run("lottery draw"), "[console] [Lottery] Nobody played this round.");
        // Refund 40 returns 40% of the 200 paid, leaving 880, when the default minimum of players
        // is not met.
        config("Refund", 40);
        run("@join alice op money=1000", "@as alice lottery buy 2");
        printed(run("lottery draw"), "[console] [Lottery] Too few players this round; tickets were refunded.");
        assertEquals(880, balance("alice"));
        assertEquals(0, plugin.getDataStore().pot());

        // 1/1 makes the no-win roll always hit. With ChanceNoWinIfLessTicketsSold, the round with
        // too few players is expected to take that path instead of a refund, keeping 50% of the
        // pot.
        config("EnableChanceNoWin", true, "ChanceNoWinPercent", "1/1", "NoWinBackToPotPercent", 50,
                "ChanceNoWinIfLessTicketsSold", true, "NoWinCommands.Enabled", true);
        run("@as alice lottery buy 2");
        printed(run("lottery draw"), "[console] [Lottery] Nobody won! 100.00 stays in the pot.",
                "[server] unknown command: say Nobody won the lottery this time.");
        assertEquals(680, balance("alice"));
        // Half of 200 stays. The next round adds 200 for a pot of 300, so half of that, 150, is
        // expected to stay.
        assertEquals(100, plugin.getDataStore().pot());

        config("MinPlayers", 1);
        run("@as alice lottery buy 2");
        printed(run("lottery draw"), "[console] [Lottery] Nobody won! 150.00 stays in the pot.");

        // 0/1 never hits, so each of the 20 one-ticket rounds pays alice and empties the pot.
        config("ChanceNoWinPercent", "0/1");
        for (int i = 0; i < 20; i++) {
            run("@as alice lottery buy 1", "lottery draw");
            assertEquals(0, plugin.getDataStore().pot());
        }
    }

    @Test
    void anOfflineOrBlockedWinnerIsRefunded() throws Exception {
        start();
        // OnlyOnlineWin and BlockedWorlds turn a win into a full refund of the 100 paid. The
        // balance returns to 1000 each time and no winner is recorded.
        config("MinPlayers", 1, "OnlyOnlineWin", true, "BlockedWorlds", List.of("nether"), "Refund", 100);
        run("@join alice op money=1000", "@as alice lottery buy 1", "@quit alice");
        printed(run("lottery draw"), "[console] [Lottery] alice won but is offline; tickets were refunded.");
        assertEquals(1000, balance("alice"));

        run("@join alice op world=nether", "@as alice lottery buy 1");
        printed(run("lottery draw"), "[console] [Lottery] alice won in a world without the lottery; tickets were refunded.");
        assertEquals(1000, balance("alice"));
        assertNull(plugin.getDataStore().lastWinner());
    }

    @Test
    void taxIsClampedBetweenNothingAndTheWholePot() throws Exception {
        start();
        // A 150% tax is held to the whole 100 pot, so all of it goes to the bank and alice gets
        // nothing back.
        config("MinPlayers", 1, "TaxesPercent", 150, "ServerAccount", "bank");
        run("@join alice op money=1000", "@as alice lottery buy 1", "lottery draw");
        assertEquals(900, balance("alice"));
        assertEquals(100, balance("bank"));
        // A negative tax counts as none: alice pays 100, wins 100, and the bank stays at 100.
        config("TaxesPercent", -5);
        run("@as alice lottery buy 1", "lottery draw");
        assertEquals(900, balance("alice"));
        assertEquals(100, balance("bank"));
    }

    @Test
    void anOfflineWinnerIsPaidAndToldOnceAtLogin() throws Exception {
        start();
        config("MinPlayers", 1, "WinCommands.Enabled", true);
        run("@join alice op money=1000", "@as alice lottery buy 1", "@quit alice");
        notPrinted(run("lottery draw"), "[server] unknown command: say alice won the lottery!");
        // The money arrives while alice is away, bringing her back to 1000. Win commands are
        // skipped for an offline winner until ExecuteIfOffline is set.
        assertEquals(1000, balance("alice"));

        String told = "[alice] You won the lottery while away: 100.00 (100.00 before tax)!";
        // The notice comes ten ticks after login, not at nine, and only once; a later login prints
        // nothing.
        notPrinted(run("@join alice op", "@tick 9"), told);
        printed(run("@tick 1"), told);
        notPrinted(run("@quit alice", "@join alice op", "@tick 10"), told);

        config("WinCommands.ExecuteIfOffline", true);
        run("@as alice lottery buy 1", "@quit alice");
        printed(run("lottery draw"), "[server] unknown command: say alice won the lottery!");
    }

    @Test
    void winnerPickerWeighsByTickets() throws Exception {
        start();
        DataStore data = plugin.getDataStore();
        List<String> players = new ArrayList<>();
        for (String name : List.of("alice", "bob", "carol")) players.add(Server.offlineId(name).toString());
        // With 3 of 4 tickets, alice should win about 3000 of 4000 picks. The 2800 to 3200 window
        // spans roughly seven standard deviations of about 27 on each side.
        data.addPlayerTickets(Server.offlineId("alice"), 3);
        data.addPlayerTickets(Server.offlineId("bob"), 1);
        int alice = 0;
        for (int i = 0; i < 4000; i++) {
            String winner = WinnerPicker.pick(players, data);
            assertTrue(!winner.equals(players.get(2)), "carol has no tickets");
            if (winner.equals(players.getFirst())) alice++;
        }
        assertTrue(alice > 2800 && alice < 3200, "alice won " + alice);
        // A list holding only a player with no tickets gives null.
        assertNull(WinnerPicker.pick(List.of(players.get(2)), data));
    }
}
