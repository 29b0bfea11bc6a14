// Stand-in for the Paper API.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;

import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    public final Set<String> enabledPlugins = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }
    public boolean isPluginEnabled(String name) { return enabledPlugins.contains(name); }

    // Runs the handlers of this event from LOWEST to MONITOR; ignoreCancelled ones skip a cancelled event.
    public void callEvent(Event event) {
        List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
        for (Listener listener : listeners) {
            // Only public methods here; Bukkit also finds non-public handlers.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) handlers.add(Map.entry(method, listener));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (event.isCancelled() && handler.getKey().getAnnotation(EventHandler.class).ignoreCancelled()) continue;
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                // Throws at the first failure; Bukkit logs it and runs the rest.
                throw new IllegalStateException(e.getCause());
            }
        }
    }
}
