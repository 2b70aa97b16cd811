// Stand-in for the Paper/Bukkit API's org.bukkit.entity.Player: a player of the stand-in server,
// whose messages and opened inventories are printed by it.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;

public class Player extends OfflinePlayer implements CommandSender {

    private final Server server;
    /** Values set on this player, by lower-case node. */
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;
    private boolean online;
    private World world;
    private Inventory openInventory;

    public Player(Server server, String name, UUID uniqueId) {
        super(name, uniqueId);
        this.server = server;
    }

    /** A value set here wins; else a registered permission's default; else true for ops only. */
    @Override
    public boolean hasPermission(String name) {
        Boolean set = permissions.get(name.toLowerCase(Locale.ROOT));
        if (set != null) return set;
        Permission registered = server.getPluginManager().getPermission(name);
        return registered != null ? registered.getDefault().getValue(op) : op;
    }

    @Override
    public boolean hasPermission(Permission permission) {
        Boolean set = permissions.get(permission.getName().toLowerCase(Locale.ROOT));
        return set != null ? set : permission.getDefault().getValue(op);
    }

    /** Sets a node on this player; the children of a registered permission follow it. */
    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(Locale.ROOT), value);
        Permission registered = server.getPluginManager().getPermission(name);
        if (registered != null) {
            registered.getChildren().forEach((child, same) -> setPermission(child, same == value));
        }
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    /** Opens the inventory for this player and prints its title and each filled slot. */
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        server.print("[" + getName() + "] opens \"" + Server.plain(inventory.title()) + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " \"" + Server.plain(meta.displayName()) + "\"");
            for (Component lore : meta.lore()) {
                line.append(" | ").append(Server.plain(lore));
            }
            server.print(line.toString());
        }
    }

    /** The inventory last opened for this player, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + getName() + "] " + Server.plain(message));
    }
}
