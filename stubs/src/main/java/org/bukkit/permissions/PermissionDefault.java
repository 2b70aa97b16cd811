// Stand-in for the Paper/Bukkit API's org.bukkit.permissions.PermissionDefault.
package org.bukkit.permissions;

public enum PermissionDefault {
    OP;

    /** Whether a sender with that op flag holds a permission of this default. */
    public boolean getValue(boolean op) {
        return switch (this) {
            case OP -> op;
        };
    }
}
