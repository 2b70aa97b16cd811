/*
 * Intercepts inventory clicks on lottery menus and passes each one to the matching menu handler,
 * chosen by the holder's type. Clicks on any other inventory are left alone.
 */
package no.pritebex.lotteryreloaded.listeners;

import no.pritebex.lotteryreloaded.LotteryReloaded;
import no.pritebex.lotteryreloaded.handlers.LotteryHolder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

/** Routes clicks inside plugin menus. */
public class MenuListener implements Listener {

    private final LotteryReloaded plugin;

    public MenuListener(LotteryReloaded plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof LotteryHolder lottery) {
            // Every click in a lottery menu is cancelled before anything else, even one from a
            // non-player, so items can never be taken out or moved.
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)) {
                return;
            }
            switch (lottery.type()) {
                // Raw slot numbers count across the top menu and the player's own inventory, so
                // the handlers receive both areas.
                case CONFIGURED ->
                    plugin.getMenus().handleClick(player, lottery.menuId(), event.getRawSlot());
                case GLOBAL_TICKETS ->
                    plugin.getGlobalTickets().handleClick(player, event.getRawSlot(), lottery);
            }
        }
    }
}
