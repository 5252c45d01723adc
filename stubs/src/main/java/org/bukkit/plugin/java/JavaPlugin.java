// Stand-in for the Bukkit server API: the base of a plug-in, with its commands and its
// plugins/<name>/config.yml, whose defaults are the config.yml bundled in the plug-in's jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
	private String name;
	private Server server;
	private File configFile;
	private URL bundledConfig;
	private final Map<String, Command> commands = new HashMap<>();
	private boolean enabled;
	private ConfigurationSection config;

	/** Called by the server after it creates the plug-in; loader is null for a plug-in with no jar. */
	public void init(String name, Server server, File dataFolder, URLClassLoader loader, Collection<String> commandNames) {
		this.name = name;
		this.server = server;
		this.configFile = new File(dataFolder, "config.yml");
		this.bundledConfig = loader == null ? null : loader.findResource("config.yml");
		for (String c : commandNames) {
			commands.put(c, new Command(c));
		}
	}

	public void onEnable() {}
	public void onDisable() {}

	public String getName() { return name; }
	public Server getServer() { return server; }
	public Command getCommand(String name) { return commands.get(name); }
	public boolean isEnabled() { return enabled; }

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) onEnable(); else onDisable();
		}
	}

	public ConfigurationSection getConfig() {
		if (config == null) {
			try {
				config = new ConfigurationSection(load(configFile.exists() ? configFile.toURI().toURL() : null), load(bundledConfig));
			} catch (IOException e) {
				// A file that cannot be read makes this stub throw, whereas Bukkit logs the
				// failure and carries on with what it could load.
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveConfig() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			configFile.getParentFile().mkdirs();
			Files.writeString(configFile.toPath(), new Yaml(options).dump(getConfig().getSaved()));
		} catch (IOException e) {
			// Bukkit logs a failed save and returns, but this stub throws UncheckedIOException.
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, Object> load(URL url) throws IOException {
		Map<String, Object> values = null;
		if (url != null) {
			try (InputStream in = url.openStream()) {
				values = new Yaml().load(new String(in.readAllBytes(), "UTF-8"));
			}
		}
		return values == null ? new LinkedHashMap<>() : values;
	}
}
