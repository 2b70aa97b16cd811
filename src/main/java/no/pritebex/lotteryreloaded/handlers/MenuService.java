/*
 * Builds and handles the configurable inventories defined under "Inventorys" in gui.yml, which is
 * reloaded on every call, so file edits take effect without a restart. open lays out each
 * configured item by slot. handleClick finds the item at the clicked slot and either opens another
 * menu, runs commands as the player or runs them from the console. The special target
 * "GlobalTickets" hands off to the global tickets menu.
 */
package no.pritebex.lotteryreloaded.handlers;

import java.io.File;
import java.util.List;

import no.pritebex.lotteryreloaded.LotteryReloaded;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuService {

    private final LotteryReloaded plugin;
    private final File file;

    public MenuService(LotteryReloaded plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "gui.yml");
    }

    /**
     * Matching ignores case. A null or unknown name falls back to STONE, so a configuration typo
     * shows up as stone instead of failing.
     */
    static Material material(String name) {
        if (name == null) {
            return Material.STONE;
        }

        Material m = Material.matchMaterial(name.toUpperCase());
        return m != null ? m : Material.STONE;
    }

    private YamlConfiguration gui() {
        return YamlConfiguration.loadConfiguration(file);
    }

    public String mainMenuId() {
        // The top-level "MainInventory" key names the main menu id, and the key name itself is the
        // default.
        return gui().getString("MainInventory", "MainInventory");
    }

    public void open(Player player, String menuId) {
        YamlConfiguration gui = gui();
        String base = "Inventorys." + menuId;
        // An unknown menu id opens nothing.
        if (!gui.contains(base)) {
            return;
        }

        int size = gui.getInt(base + ".Size", 27);
        String title = gui.getString(base + ".Name", "Lottery");

        LotteryHolder holder = new LotteryHolder(LotteryHolder.Type.CONFIGURED, menuId, 0);
        Inventory inv = Bukkit.createInventory(holder, size, plugin.getMessages().component(title, player));
        holder.setInventory(inv);

        ConfigurationSection items = gui.getConfigurationSection(base + ".Items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                String path = base + ".Items." + key;
                // An item with no Slot key reads as 0. Slots outside the inventory size are
                // skipped.
                int slot = gui.getInt(path + ".Slot");
                if (slot < 0 || slot >= size) {
                    continue;
                }

                ItemStack stack = new ItemStack(material(gui.getString(path + ".ItemType")));
                ItemMeta meta = stack.getItemMeta();
                if (meta != null) {
                    meta.displayName(plugin.getMessages().item(gui.getString(path + ".Name", ""), player));
                    List<String> lore = gui.getStringList(path + ".Lore");
                    if (!lore.isEmpty()) {
                        meta.lore(plugin.getMessages().itemList(lore, player));
                    }
                    stack.setItemMeta(meta);
                }
                inv.setItem(slot, stack);
            }
        }

        player.openInventory(inv);
    }

    public void handleClick(Player player, String menuId, int rawSlot) {
        YamlConfiguration gui = gui();
        String base = "Inventorys." + menuId;
        ConfigurationSection items = gui.getConfigurationSection(base + ".Items");
        if (items == null) {
            return;
        }

        for (String key : items.getKeys(false)) {
            String path = base + ".Items." + key;
            // The first item whose slot matches handles the click, and the method returns after
            // it, so any other items on the same slot are ignored.
            if (gui.getInt(path + ".Slot") != rawSlot) {
                continue;
            }

            String type = gui.getString(path + ".Type", "INFO");
            switch (type.toUpperCase()) {
                case "INVENTORYOPEN" -> {
                    String target = gui.getString(path + ".InventoryToOpen", "");
                    if (target.equalsIgnoreCase("GlobalTickets")) {
                        plugin.getGlobalTickets().open(player);
                    } else if (!target.isEmpty()) {
                        open(player, target);
                    }
                }
                case "COMMANDPLAYER" -> {
                    for (String cmd : gui.getStringList(path + ".Commands")) {
                        // Commands run with the clicking player's own permissions, while
                        // COMMANDCONSOLE runs them as the console.
                        player.performCommand(plugin.getMessages().resolveCommand(cmd, player));
                    }
                }
                case "COMMANDCONSOLE" -> {
                    for (String cmd : gui.getStringList(path + ".Commands")) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), plugin.getMessages().resolveCommand(cmd, player));
                    }
                }
                // INFO, the default, and any unrecognised type do nothing when clicked.
                default -> {
                }
            }
            return;
        }
    }
}
