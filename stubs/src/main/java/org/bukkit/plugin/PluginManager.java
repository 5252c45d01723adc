// Stand-in for the Bukkit server API: the loaded plug-ins, and the listeners that receive events.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new HashMap<>();
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();

	public JavaPlugin getPlugin(String name) { return plugins.get(name); }

	public void enablePlugin(JavaPlugin plugin) {
		plugins.put(plugin.getName(), plugin);
		plugin.setEnabled(true);
	}

	public void disablePlugin(JavaPlugin plugin) { plugin.setEnabled(false); }

	public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.put(listener, plugin); }

	/** Calls every @EventHandler method of an enabled plug-in's listeners that takes this event's type. */
	public void callEvent(Event event) throws ReflectiveOperationException {
		for (Map.Entry<Listener, JavaPlugin> l : listeners.entrySet()) {
			if (!l.getValue().isEnabled()) continue;
			for (Method m : l.getKey().getClass().getMethods()) {
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
					m.invoke(l.getKey(), event);
				}
			}
		}
	}
}
