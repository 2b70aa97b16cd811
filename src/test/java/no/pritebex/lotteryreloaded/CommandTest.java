/*
 * Exercises the /lottery sub-commands as players and the console type them, matching the exact
 * lines the host prints. The tests cover status, the message toggles, help and the bare command,
 * history, reload, addpot with its saved data.yml, simulated draws, tab completion and permission
 * refusals. run clears the captured output first, so each assertion sees only the lines of the
 * call it checks. Config edits take effect through the reload command before the next line runs.
 */
package no.pritebex.lotteryreloaded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest extends PluginTestBase {

    @Test
    void statusShowsTheLiveRound() throws Exception {
        start();
        List<String> printed = run("@join alice op money=1000", "@as alice lottery buy 2", "@as alice lottery status");
        printed(printed, "[alice] Pot: 200.00", "[alice] Tickets sold: 2", "[alice] Your tickets: 2",
                "[alice] Last winner: nobody yet");
        // The pattern accepts any seconds from 50 to 59, so a few seconds passing between start
        // and the status call don't fail the test.
        assertTrue(printed.stream().anyMatch(l -> l.matches("\\[alice] Next draw in: 0h 59m 5\\ds")), printed::toString);
    }

    @Test
    void togglesSwitchMessagesOffAndOn() throws Exception {
        start();
        run("@join alice op money=1000", "@join bob op money=1000");
        printed(run("@as alice lottery togglebuymsg"), "[alice] [Lottery] Purchase messages are now off.");
        // With purchase messages off, alice no longer sees bob's broadcast, yet the pot of 200
        // after the next buy shows the hidden purchase still counted.
        notPrinted(run("@as bob lottery buy 1"), "[alice] [Lottery] bob bought 1 ticket(s). The pot is now 100.00.");
        printed(run("@as alice lottery togglebuymsg"), "[alice] [Lottery] Purchase messages are now on.");
        printed(run("@as bob lottery buy 1"), "[alice] [Lottery] bob bought 1 ticket(s). The pot is now 200.00.");
        printed(run("@as alice lottery toggleremindmsg"), "[alice] [Lottery] Reminders are now off.");
        printed(run("@as alice lottery toggleremindmsg"), "[alice] [Lottery] Reminders are now on.");
    }

    @Test
    void helpBareCommandAndAdmin() throws Exception {
        start();
        run("@join alice op");
        printed(run("@as alice lottery help"), "[alice] /lottery buy [number] - buy tickets");
        // lotto is expected to reach the same command and print its help.
        printed(run("@as alice lotto"), "[alice] /lottery help - this page");
        printed(run("lottery admin"), "[console] /lottery testdraw [iterations] - simulate draws");
        config("PerformCommandOnLotteryCMD", true);
        // With PerformCommandOnLotteryCMD on, a bare command from a player shows the status, while
        // the console still gets the help page.
        printed(run("@as alice lottery"), "[alice] Pot: 0.00");
        printed(run("lottery"), "[console] /lottery help - this page");
    }

    @Test
    void historyKeepsTheLastTenDrawsNewestFirst() throws Exception {
        start();
        printed(run("lottery history"), "[console] [Lottery] No draws yet.");
        // One player is enough to draw, so each round pays alice instead of refunding.
        config("MinPlayers", 1);
        run("@join alice op money=5000");
        // Round i ends with a pot of 100 for the ticket plus i added, so the rounds pay 101 to
        // 111. Keeping the ten newest first drops the 101 of round one.
        for (int i = 1; i <= 11; i++) run("@as alice lottery buy 1", "lottery addpot " + i, "lottery draw");
        List<String> entries = run("lottery history").stream().filter(l -> l.contains(" won ")).toList();
        assertEquals(10, entries.size());
        assertTrue(entries.getFirst().endsWith("alice won 111.00"), entries::toString);
        assertTrue(entries.getLast().endsWith("alice won 102.00"), entries::toString);
    }

    @Test
    void reloadAppliesEditedConfigAndMessages() throws Exception {
        start();
        // Both files are edited before the reload, so the test shows messages.yml and config.yml
        // are both read again: the new Buy text appears and a ticket costs 10.
        edit("messages.yml", "Buy", "<green>Reloaded");
        config("TicketCost", 10);
        printed(run("@join alice op money=1000", "@as alice lottery buy 1"), "[alice] [Lottery] Reloaded");
        assertEquals(990, balance("alice"));
    }

    @Test
    void addpotGrowsAndSavesThePot() throws Exception {
        start();
        printed(run("lottery addpot 250"), "[console] Added 250.00 to the pot!");
        assertEquals(250, plugin.getDataStore().pot());
        // The file is polled for up to five seconds, allowing the write to land after the command
        // has returned.
        long deadline = System.currentTimeMillis() + 5000;
        while (!Files.readString(data("data.yml").toPath()).contains("Pot: 250.0") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(Files.readString(data("data.yml").toPath()).contains("Pot: 250.0"));
        printed(run("lottery addpot"), "[console] /lottery addpot [number]");
    }

    @Test
    void testdrawCountsSimulatedWins() throws Exception {
        start();
        run("@join alice op money=1000", "@join bob op money=1000", "@as alice lottery buy 3", "@as bob lottery buy 1");
        // Alice holds 3 of the 4 tickets, but only the sum is checked: each of the 400 simulated
        // draws must credit exactly one of the two players.
        List<String> printed = run("lottery testdraw 400");
        printed(printed, "[console] Simulated 400 draws:");
        int total = 0;
        for (String line : printed) {
            // Stripping every non-digit from a line such as "[console] alice: 297" leaves the
            // count.
            if (line.matches("\\[console] (alice|bob): \\d+")) total += Integer.parseInt(line.replaceAll("\\D", ""));
        }
        assertEquals(400, total);
        // Zero iterations is rejected with the usage line.
        printed(run("lottery testdraw 0"), "[console] /lottery testdraw [iterations]");
    }

    @Test
    void tabCompletesTheAllowedSubCommandsByPrefix() throws Exception {
        start();
        run("@join alice op", "@join bob");
        // An op sees all twelve sub-commands in this order, and a prefix keeps only those starting
        // with it. Bob, without op, loses testdraw.
        printed(run("@tab alice lottery "), "[alice] suggestions: buy status gui history togglebuymsg toggleremindmsg help admin reload draw addpot testdraw");
        printed(run("@tab alice lottery t"), "[alice] suggestions: togglebuymsg toggleremindmsg testdraw");
        printed(run("@tab bob lottery t"), "[bob] suggestions: togglebuymsg toggleremindmsg");
    }

    @Test
    void withoutTheNodeEachGuardedSubCommandAnswersNoPermission() throws Exception {
        start();
        run("@join bob money=1000");
        for (String sub : List.of("buy", "status", "gui", "history", "admin", "reload", "draw", "addpot 5", "testdraw 5")) {
            // Each listed sub-command is refused for a player with no nodes; the pot staying at 0
            // confirms addpot 5 did nothing.
            printed(run("@as bob lottery " + sub), "[bob] [Lottery] You do not have permission to do that.");
        }
        assertEquals(0, plugin.getDataStore().pot());
    }
}
