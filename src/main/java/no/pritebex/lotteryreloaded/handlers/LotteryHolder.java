/*
 * Tags lottery inventories so that click handling can tell a configured menu (with its menu id)
 * from the paged global tickets view (with its page number).
 */
package no.pritebex.lotteryreloaded.handlers;

import lombok.Setter;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class LotteryHolder implements InventoryHolder {

    public enum Type {CONFIGURED, GLOBAL_TICKETS}

    private final Type type;
    private final String menuId;
    private final int page;
    /**
     * The inventory is assigned after Bukkit.createInventory, which needs this holder first. Until
     * then getInventory returns null.
     */
    @Setter
    private Inventory inventory;

    public LotteryHolder(Type type, String menuId, int page) {
        this.type = type;
        this.menuId = menuId;
        this.page = page;
    }

    public Type type() {
        return type;
    }

    public String menuId() {
        return menuId;
    }

    public int page() {
        return page;
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
