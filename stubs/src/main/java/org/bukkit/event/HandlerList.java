// Stand-in for the Paper/Bukkit API's org.bukkit.event.HandlerList. The stand-in PluginManager
// keeps each server's registered handlers itself, so this list only marks an event type.
package org.bukkit.event;

public class HandlerList {
}
