// Stand-in for the Paper/Bukkit API's org.bukkit.event.Event.
package org.bukkit.event;

public abstract class Event {

    public abstract HandlerList getHandlers();
}
