/*
 * Registers the lottery's Bukkit permissions with the server's plugin manager and removes them
 * again. Each single permission is a final field that defaults to operators only. Two grouped
 * permissions, lottery.player.all and lottery.admin.all, get their child entries filled in during
 * register(), before the list of all twelve permissions is handed to the plugin manager.
 * unregister() removes every name in that same list by name.
 */
package no.pritebex.lotteryreloaded.handlers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;

/**
 * Registers the plugin's bukkit permissions and the grouped {@code .all}
 * permissions (which grant their grouped permissions).
 */
public class Permissions {

    // Player level permissions
    public final Permission BUY = new Permission("lottery.buy",
            "Allows buying lottery tickets with /lottery buy.", PermissionDefault.OP);
    public final Permission STATUS = new Permission("lottery.status",
            "Allows viewing the lottery status with /lottery status.", PermissionDefault.OP);
    public final Permission GUI = new Permission("lottery.gui",
            "Allows opening the lottery menu with /lottery gui.", PermissionDefault.OP);
    public final Permission HISTORY = new Permission("lottery.history",
            "Allows viewing recent draws with /lottery history.", PermissionDefault.OP);

    // Admin level permissions
    public final Permission DRAW = new Permission("lottery.draw",
            "Allows forcing a draw with /lottery draw.", PermissionDefault.OP);
    public final Permission RELOAD = new Permission("lottery.reload",
            "Allows reloading the plugin with /lottery reload.", PermissionDefault.OP);
    public final Permission ADDPOT = new Permission("lottery.addpot",
            "Allows adding money to the pot with /lottery addpot.", PermissionDefault.OP);
    public final Permission ADMIN = new Permission("lottery.admin",
            "Grants access to the admin commands (/lottery admin and /lottery testdraw).", PermissionDefault.OP);

    public final Permission COOLDOWN_BYPASS = new Permission("lottery.cooldown.bypass",
            "Bypasses the buy cooldown.", PermissionDefault.OP);
    public final Permission TICKETLIMIT_BYPASS = new Permission("lottery.ticketlimit.bypass",
            "Bypasses the per-rank ticket limit.", PermissionDefault.OP);

    // All admin permissions granted above.
    private final Map<String, Boolean> childrenAdmin = new HashMap<>();
    /**
     * Its children are the four admin command permissions (draw, reload, addpot, admin). The two
     * bypass permissions are in neither group, so they must be granted on their own.
     */
    private final Permission ADMIN_ALL = new Permission("lottery.admin.all",
            "Grants all administrative lottery permissions at once.", PermissionDefault.OP, childrenAdmin);

    // All player permissions granted above.
    private final Map<String, Boolean> childrenPlayer = new HashMap<>();
    /**
     * Its children are the four player command permissions (buy, status, gui, history), each
     * mapped to true so the group grants them rather than denies them.
     */
    private final Permission PLAYER_ALL = new Permission("lottery.player.all",
            "Grants all player lottery permissions at once.", PermissionDefault.OP, childrenPlayer);

    /**
     * The list order puts the single permissions before the two groups, so their names are
     * registered by the time the groups that point to them are added. The same list drives
     * unregister().
     */
    private final List<Permission> permissions = List.of(BUY, STATUS, GUI, HISTORY, DRAW, RELOAD,
            ADDPOT, ADMIN, COOLDOWN_BYPASS, TICKETLIMIT_BYPASS, ADMIN_ALL, PLAYER_ALL);

    /**
     * The child maps are filled here rather than at construction, so both groups have no children
     * until this method runs.
     */
    public void register() {
        // Map the grouped permissions to all the per role permissions.
        childrenPlayer.put(BUY.getName(), true);
        childrenPlayer.put(STATUS.getName(), true);
        childrenPlayer.put(GUI.getName(), true);
        childrenPlayer.put(HISTORY.getName(), true);

        childrenAdmin.put(DRAW.getName(), true);
        childrenAdmin.put(RELOAD.getName(), true);
        childrenAdmin.put(ADDPOT.getName(), true);
        childrenAdmin.put(ADMIN.getName(), true);

        // The Permission constructor copies the children, so apply them now that they are filled.
        PLAYER_ALL.getChildren().putAll(childrenPlayer);
        ADMIN_ALL.getChildren().putAll(childrenAdmin);

        addPermissions(permissions);
    }

    /**
     * Any name the plugin manager already knows, for example from an earlier register() without an
     * unregister(), is skipped. This avoids the exception Bukkit throws when a permission name is
     * added twice.
     */
    private void addPermissions(List<Permission> permissions) {
        PluginManager pm = Bukkit.getPluginManager();

        permissions.forEach(permission -> {
            if (pm.getPermission(permission.getName()) == null) {
                pm.addPermission(permission);
            }
        });
    }

    /**
     * Removal goes by name, so it also clears a permission that another registration added under
     * the same name.
     */
    public void unregister() {
        PluginManager pm = Bukkit.getPluginManager();
        permissions.forEach(permission -> pm.removePermission(permission.getName()));
    }
}
