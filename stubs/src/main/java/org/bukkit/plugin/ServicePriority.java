// Stand-in for the Paper/Bukkit API's org.bukkit.plugin.ServicePriority.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
