/*
 * Drives ticket buying end to end through typed host lines, then checks balances, held tickets,
 * the pot, the broadcast text and the fired LotteryBuyEvent. Each test starts the plug-in and
 * changes config.yml through config, which also runs the reload command. Results are then read
 * back from the DataStore or the economy. Limits, cooldown and their bypass permissions are
 * checked in the order a player meets them, and the last test rebuilds the host with an economy
 * whose withdrawals fail.
 */
package no.pritebex.lotteryreloaded;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import no.pritebex.lotteryreloaded.api.events.LotteryBuyEvent;
import no.pritebex.standin.Host;
import no.pritebex.standin.MemoryEconomy;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;

class BuyTest extends PluginTestBase {

    @Test
    void buyTakesTheMoneyAndAddsTicketsAndPot() throws Exception {
        start();
        List<LotteryBuyEvent> events = new ArrayList<>();
        host.getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(LotteryBuyEvent event) {
                events.add(event);
            }
        }, plugin);
        // With 150 per ticket and 100 of each ticket going to the pot, two tickets take 300 from
        // the 1000 balance, leaving 700, and add 200 to the pot.
        config("TicketCost", 150, "MoneyToPot", 100);

        List<String> printed = run("@join alice op money=1000", "@join bob op", "@as alice lottery buy 2");
        assertEquals(700, balance("alice"));
        assertEquals(2, plugin.getDataStore().playerTickets(Server.offlineId("alice")));
        assertEquals(200, plugin.getDataStore().pot());
        printed(printed, "[alice] [Lottery] You bought 2 ticket(s).",
                "[bob] [Lottery] alice bought 2 ticket(s). The pot is now 200.00.");
        assertEquals(2, events.getFirst().getTicketsBought());
        assertEquals(200, events.getFirst().getPot());

        // A count that is not a number prints the usage line instead of buying.
        printed(run("@as alice lottery buy abc"), "[alice] /lottery buy [number]");
    }

    @Test
    void ticketLimitsTrimThenRefuseByRankUnlessBypassed() throws Exception {
        start();
        run("@join bob money=10000", "@perm bob lottery.buy");
        // Without a limit permission the purchase of five is cut to three tickets, and the next
        // single ticket is refused outright.
        run("@as bob lottery buy 5");
        assertEquals(3, plugin.getDataStore().playerTickets(Server.offlineId("bob")));
        printed(run("@as bob lottery buy 1"), "[bob] [Lottery] You cannot hold more tickets (you have 3).");

        // The vip rank lets the holding grow from 3 to 10, and the bypass node lifts the cap, so
        // 20 more give 30.
        run("@perm bob lottery.ticketlimit.vip", "@as bob lottery buy 7");
        assertEquals(10, plugin.getDataStore().playerTickets(Server.offlineId("bob")));
        run("@perm bob lottery.ticketlimit.bypass", "@as bob lottery buy 20");
        assertEquals(30, plugin.getDataStore().playerTickets(Server.offlineId("bob")));
    }

    @Test
    void cooldownRefusesUnlessBypassed() throws Exception {
        start();
        config("BuyCooldownTimeSeconds", 30);
        run("@join bob money=1000", "@perm bob lottery.buy", "@as bob lottery buy 1");
        printed(run("@as bob lottery buy 1"), "[bob] [Lottery] Wait 30 seconds before buying again.");
        run("@perm bob lottery.cooldown.bypass", "@as bob lottery buy 1");
        assertEquals(2, plugin.getDataStore().playerTickets(Server.offlineId("bob")));
    }

    @Test
    void tooLittleMoneyOrAFailedWithdrawalBuysNothing() throws Exception {
        start();
        // The default price is 100 per ticket, so two cost 200 against a balance of 150 and
        // nothing is bought.
        printed(run("@join bob op money=150", "@as bob lottery buy 2"),
                "[bob] [Lottery] 2 ticket(s) cost 200.00, more than you have.");
        host.stop();

        // Built with false, as in the no-economy test, the host offers no economy of its own. The
        // failing one is therefore registered before load, because the provider is looked up only
        // when the plug-in enables.
        host = new Host(dir, out::add, false, true);
        MemoryEconomy failing = new MemoryEconomy() {
            @Override
            public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
                return new EconomyResponse(false);
            }
        };
        host.getServer().getServicesManager().register(Economy.class, failing, null, ServicePriority.Normal);
        load();
        // The balance is high enough to pass the price check, so only the refused withdrawal stops
        // the purchase, and it is reported with the same not-enough-money line.
        failing.setBalance("bob", 1000);
        printed(run("@join bob op", "@as bob lottery buy 1"), "[bob] [Lottery] 1 ticket(s) cost 100.00, more than you have.");
        assertEquals(0, plugin.getDataStore().globalTickets());
    }
}
