/*
 * Shows every current lottery player as a page of player heads in a 54-slot inventory. Each page
 * holds 45 heads and leaves the bottom row for buttons. Layout and text come from
 * globaltickets.yml, which is reloaded from disk on every build and click. The page number travels
 * in the LotteryHolder, so handleClick knows which page was clicked and rebuilds the inventory for
 * the neighbouring page.
 */
package no.pritebex.lotteryreloaded.handlers;

import java.io.File;
import java.util.List;
import java.util.UUID;

import no.pritebex.lotteryreloaded.LotteryReloaded;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GlobalTicketsMenu {

    private static final int SIZE = 54;
    private static final int PER_PAGE = 45;

    private final LotteryReloaded plugin;
    private final File file;

    public GlobalTicketsMenu(LotteryReloaded plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "globaltickets.yml");
    }

    private YamlConfiguration gui() {
        return YamlConfiguration.loadConfiguration(file);
    }

    public void open(Player player) {
        build(player, 0);
    }

    private void build(Player player, int page) {
        YamlConfiguration gui = gui();
        String base = "GlobalTicketsInv";
        String title = gui.getString(base + ".Name", "Players");

        // The holder must exist before the inventory is created, so the inventory is attached to
        // it afterwards.
        LotteryHolder holder = new LotteryHolder(LotteryHolder.Type.GLOBAL_TICKETS, null, page);
        Inventory inv = Bukkit.createInventory(holder, SIZE, plugin.getMessages().component(title, player));
        holder.setInventory(inv);

        var playing = plugin.getDataStore().playing();
        // Example: with 100 players, page 0 shows indices 0–44, page 1 shows 45–89 and page 2
        // shows 90–99.
        int start = page * PER_PAGE;
        int slot = 0;

        // slot stays below 45, so heads never spill into the button row.
        for (int i = start; i < playing.size() && slot < PER_PAGE; i++, slot++) {
            UUID id = UUID.fromString(playing.get(i));
            int tickets = plugin.getDataStore().playerTickets(id);
            OfflinePlayer off = Bukkit.getOfflinePlayer(id);
            String name = off.getName() != null ? off.getName() : id.toString();

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta meta = head.getItemMeta();
            if (meta instanceof SkullMeta skull) {
                skull.setOwningPlayer(off);
                skull.displayName(plugin.getMessages().item(gui.getString(base + ".Skulls.Name", "<yellow><player>"),
                        null, "player", name, "ptickets", String.valueOf(tickets)));
                List<String> lore = gui.getStringList(base + ".Skulls.Lore");
                skull.lore(plugin.getMessages().itemList(lore, null, "player", name, "ptickets", String.valueOf(tickets)));
                head.setItemMeta(skull);
            }
            inv.setItem(slot, head);
        }

        // Example: 100 players on page 1 gives 100 > 90, so a next button appears. On page 2, 100
        // > 135 is false, so none appears.
        boolean hasNext = playing.size() > (page + 1) * PER_PAGE;

        if (page > 0) {
            placeButton(inv, gui, base + ".PastPage", null);
        }
        if (hasNext) {
            placeButton(inv, gui, base + ".NextPage", null);
        }
        // The page index button is labelled one-based, so page 0 shows as 1. Clicking it does
        // nothing.
        placeButton(inv, gui, base + ".PageIndex", String.valueOf(page + 1));
        placeButton(inv, gui, base + ".BackButton", null);

        player.openInventory(inv);
    }

    public void handleClick(Player player, int rawSlot, LotteryHolder holder) {
        YamlConfiguration gui = gui();
        String base = "GlobalTicketsInv";
        int page = holder.page();

        // These slot defaults apply only to click handling. placeButton places nothing when a Slot
        // key is missing.
        int nextSlot = gui.getInt(base + ".NextPage.Slot", 51);
        int pastSlot = gui.getInt(base + ".PastPage.Slot", 47);
        int backSlot = gui.getInt(base + ".BackButton.Slot", 53);

        if (rawSlot == nextSlot) {
            // The page-count check is repeated on click against current data, since the player
            // list may have changed while the inventory was open.
            if (plugin.getDataStore().playing().size() > (page + 1) * PER_PAGE) {
                build(player, page + 1);
            }
        } else if (rawSlot == pastSlot) {
            if (page > 0) {
                build(player, page - 1);
            }
        } else if (rawSlot == backSlot) {
            String target = gui.getString(base + ".BackButton.InventoryToOpen", "MainInventory");
            plugin.getMenus().open(player, target);
        }
    }

    private void placeButton(Inventory inv, YamlConfiguration gui, String path, String pageNumber) {
        // A missing Slot key reads as −1, and any slot outside 0–53 is skipped.
        int slot = gui.getInt(path + ".Slot", -1);
        if (slot < 0 || slot >= SIZE) {
            return;
        }

        ItemStack stack = new ItemStack(MenuService.material(gui.getString(path + ".Item")));
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            String name = gui.getString(path + ".Name", "");
            if (pageNumber != null) {
                meta.displayName(plugin.getMessages().item(name, null, "page", pageNumber));
            } else {
                meta.displayName(plugin.getMessages().item(name, null));
            }
            stack.setItemMeta(meta);
        }
        inv.setItem(slot, stack);
    }
}
