// Stand-in for the Paper/Bukkit API's org.bukkit.plugin.Plugin: a named plug-in entry.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    default void onEnable() {
    }

    default void onDisable() {
    }
}
