// Stand-in for the Paper/Bukkit API's org.bukkit.event.Listener: a class with event handlers.
package org.bukkit.event;

public interface Listener {
}
