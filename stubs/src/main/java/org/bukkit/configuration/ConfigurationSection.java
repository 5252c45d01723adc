// Stand-in for the Bukkit server API: configuration values in nested maps, read by dotted paths,
// with defaults for what they lack.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private boolean copyDefaults;

	public ConfigurationSection(Map<String, Object> values, Map<String, Object> defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	public ConfigurationSection options() { return this; }
	public void copyDefaults(boolean copy) { copyDefaults = copy; }
	public Set<String> getKeys(boolean deep) { return values.keySet(); }

	private static Object find(Map<String, Object> map, String path) {
		Object o = map;
		for (String key : path.split("\\.")) {
			if (!(o instanceof Map)) return null;
			o = ((Map<String, Object>) o).get(key);
		}
		return o;
	}

	private Object get(String path) {
		Object v = find(values, path);
		return v != null ? v : find(defaults, path);
	}

	public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }

	public String getString(String path) {
		Object v = get(path);
		return v == null ? null : v.toString();
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof Map m ? new ConfigurationSection(m, Map.of()) : null;
	}

	/** Sets the value at the path, creating the sections on the way; null removes it. */
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = values;
		for (int i = 0; i < keys.length - 1; i++) {
			map = (Map<String, Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
		}
		if (value == null) map.remove(keys[keys.length - 1]); else map.put(keys[keys.length - 1], value);
	}

	/** The values to write to the file: after copyDefaults(true), with the defaults they lack. */
	public Map<String, Object> getSaved() {
		if (copyDefaults) copyInto(values, defaults);
		return values;
	}

	private static void copyInto(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			Object v = into.get(e.getKey());
			if (v == null) into.put(e.getKey(), e.getValue());
			else if (v instanceof Map && e.getValue() instanceof Map) copyInto((Map<String, Object>) v, (Map<String, Object>) e.getValue());
		}
	}
}
