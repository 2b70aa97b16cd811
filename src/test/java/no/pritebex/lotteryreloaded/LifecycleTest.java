/*
 * Checks start-up and shutdown: the data folder's files, the LotteryAPI service, the refusal to
 * run without an economy, and a round surviving a restart. Host restarts within a test reuse the
 * same temporary folder, so files written by one start are read by the next.
 */
package no.pritebex.lotteryreloaded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import no.pritebex.lotteryreloaded.api.LotteryAPI;
import no.pritebex.standin.Host;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTestBase {

    @Test
    void enableWritesTheFilesAndRegistersTheService() throws Exception {
        start();
        for (String name : List.of("config.yml", "messages.yml", "gui.yml", "globaltickets.yml", "data.yml")) {
            assertTrue(data(name).isFile(), name);
        }
        assertNotNull(host.getServer().getServicesManager().getRegistration(LotteryAPI.class));
        printed(out, "[LotteryReloaded] INFO LotteryReloaded enabled.");
    }

    @Test
    void withoutAnEconomyThePluginDisables() throws Exception {
        // Built with false, the host has no economy, so setup finds no provider and the plug-in
        // disables before config.yml is written.
        host = new Host(dir, out::add, false, true);
        load();
        printed(out, "[LotteryReloaded] SEVERE No Vault economy provider found. Disabling LotteryReloaded.");
        assertFalse(host.getServer().getPluginManager().isPluginEnabled(plugin));
        assertNull(host.getServer().getServicesManager().getRegistration(LotteryAPI.class));
        assertFalse(data("config.yml").exists());
    }

    @Test
    void aNewStartReadsTheRoundBackAndKeepsEditedFiles() throws Exception {
        start();
        run("@join alice op money=1000", "@as alice lottery buy 2");
        edit("messages.yml", "Buy", "<green>Edited");
        // Many saves in a row must still leave a data.yml that the next start can read.
        for (int i = 0; i < 2000; i++) plugin.getDataStore().save();
        // The 50 is added after the last explicit save, so the expected pot of 250 (200 from
        // tickets plus 50) must reach disk by the time the host stops.
        plugin.getDataStore().addPot(50);
        host.stop();

        start();
        LotteryAPI api = host.getServer().getServicesManager().getRegistration(LotteryAPI.class).getProvider();
        assertEquals(250.0, api.getPot());
        assertEquals(2, api.getTicketsSold());
        assertEquals(List.of(Server.offlineId("alice").toString()), plugin.getDataStore().playing());
        // The edited Buy message survives the restart instead of being replaced by the shipped
        // default.
        printed(run("@join alice op money=100", "@as alice lottery buy 1"), "[alice] [Lottery] Edited");
    }

    @Test
    void theHostPlaysARoundFromTypedLines() throws Exception {
        start();
        List<String> printed = run("@join alice op money=1000", "@join bob op money=1000", "@as alice lottery buy 2",
                "@as bob lottery buy 1", "lottery draw", "@balance alice", "@balance bob");
        printed(printed, "[alice] [Lottery] You bought 2 ticket(s).", "[bob] [Lottery] You bought 1 ticket(s).");
        String winner = plugin.getDataStore().lastWinner();
        // Three tickets make a pot of 300 with no tax. The winner ends on 1000 − 200 + 300 = 1100
        // if alice, or 1000 − 100 + 300 = 1200 if bob.
        printed(printed, "[console] [Lottery] " + winner + " won 300.00 (300.00 after tax)!");
        printed(printed, winner.equals("alice") ? "[economy] alice: 1,100.00" : "[economy] bob: 1,200.00");
        // The host is expected to answer false to stop.
        assertFalse(host.run("stop"));
    }
}
