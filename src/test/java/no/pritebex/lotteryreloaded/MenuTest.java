/*
 * Opens the chest menus through the lottery gui command and clicks their slots, checking the
 * printed inventory contents and what each item does. Each item prints as its slot, material,
 * quoted name and lore lines joined by bars. The tests cover a console-command item added through
 * gui.yml, paging of the players' ticket list, and placeholder output.
 */
package no.pritebex.lotteryreloaded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.Test;

class MenuTest extends PluginTestBase {

    @Test
    void mainMenuOpensAndItsItemsAct() throws Exception {
        start();
        // Adds an item that runs its commands from the console, with %player% replaced by the
        // clicker's name.
        edit("gui.yml", "Inventorys.MainInventory.Items.Say.Slot", 22, "Inventorys.MainInventory.Items.Say.Type", "COMMANDCONSOLE",
                "Inventorys.MainInventory.Items.Say.Commands", List.of("say hi %player%"));
        List<String> printed = run("@join alice op money=1000", "@as alice lottery gui");
        printed(printed, "[alice] opens \"Lottery\"", "  13 GOLD_INGOT \"Buy a ticket\" | Costs one ticket's price.");
        // The pot item is accepted either at the full hour or a little below it, depending on how
        // much time has passed since start.
        assertTrue(printed.contains("  11 PAPER \"Lottery\" | Pot: 0.00 | Next draw in: 1h 0m 0s | Tickets sold: 0 | Your tickets: 0")
                || printed.stream().anyMatch(l -> l.startsWith("  11 PAPER \"Lottery\" | Pot: 0.00 | Next draw in: 0h 59m")), printed::toString);

        printed(run("@click alice 13"), "[alice] [Lottery] You bought 1 ticket(s).");
        printed(run("@click alice 22"), "[server] unknown command: say hi alice");
        printed(run("@click alice 15"), "[alice] opens \"Players\"", "  0 PLAYER_HEAD \"alice\" | Tickets: 1");

        Player alice = host.getServer().getPlayerExact("alice");
        // This clicks slot 5 of the open Players menu, and the click is expected to be cancelled
        // so nothing can be taken from the menu.
        InventoryClickEvent click = new InventoryClickEvent(alice.getOpenInventory(), alice, 5);
        host.getServer().getPluginManager().callEvent(click);
        assertTrue(click.isCancelled());
    }

    @Test
    void globalTicketsPagesBeyondFortyFivePlayers() throws Exception {
        start();
        // 46 buyers need a second page, because a page holds 45 heads. The arrows sit at 47 and
        // 51, the page number at 49 and Back at 53.
        for (int i = 0; i < 46; i++) run("@join p" + i + " op money=100", "@as p" + i + " lottery buy 1");
        List<String> page1 = run("@as p0 lottery gui", "@click p0 15");
        assertEquals(45, page1.stream().filter(l -> l.contains(" PLAYER_HEAD \"p")).count());
        printed(page1, "  51 ARROW \"Next page\"", "  49 PAPER \"Page 1\"", "  53 BARRIER \"Back\"");

        List<String> page2 = run("@click p0 51");
        printed(page2, "  0 PLAYER_HEAD \"p45\" | Tickets: 1", "  47 ARROW \"Previous page\"", "  49 PAPER \"Page 2\"");
        printed(run("@click p0 47"), "  49 PAPER \"Page 1\"");
        printed(run("@click p0 53"), "[p0] opens \"Lottery\"");
    }

    @Test
    void placeholdersServeTheRoundAndPapiTagsRender() throws Exception {
        // The file is edited before start, so the edited text is kept at enable, and the papi tag
        // renders the pot of 200.00.
        edit("messages.yml", "Buy", "<green>Pot now <papi:lottery_pot>");
        start();
        printed(run("@join alice op money=1000", "@as alice lottery buy 2"), "[alice] [Lottery] Pot now 200.00");
        Player alice = host.getServer().getPlayerExact("alice");
        String text = PlaceholderAPI.setPlaceholders(alice, "%lottery_pot% %lottery_gtickets% %lottery_ptickets% %lottery_winner% %lottery_drawtime%");
        // The order is pot, total tickets, the player's tickets, last winner, then time to draw.
        assertTrue(text.matches("200\\.00 2 2 nobody yet (1h 0m 0s|0h 59m \\d+s)"), text);
    }
}
