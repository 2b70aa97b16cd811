// Stand-in for the Paper/Bukkit API's org.bukkit.plugin.PluginManager: the plug-ins, their event
// handlers and the registered permissions of one server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public class PluginManager {

    private record Handler(Listener listener, Method method, Class<?> eventType) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Set<Plugin> enabled = new LinkedHashSet<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, Permission> permissions = new HashMap<>();

    /** Registers each {@code @EventHandler} method of the listener that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin is ignored and only public methods are scanned, whereas Bukkit requires an
        // enabled plugin and also takes private handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, method.getParameterTypes()[0]));
            }
        }
    }

    /** Hands the event to every registered handler of its type, in the order registered. */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.eventType().isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(Plugin plugin) {
        if (enabled.add(plugin)) plugin.onEnable();
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    /** Runs the plug-in's onDisable, once. */
    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin)) plugin.onDisable();
    }

    public void disablePlugins() {
        new ArrayList<>(enabled).forEach(this::disablePlugin);
    }

    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    public void addPermission(Permission permission) {
        String name = permission.getName().toLowerCase(Locale.ROOT);
        if (permissions.containsKey(name)) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
        permissions.put(name, permission);
    }

    public void removePermission(String name) {
        permissions.remove(name.toLowerCase(Locale.ROOT));
    }
}
