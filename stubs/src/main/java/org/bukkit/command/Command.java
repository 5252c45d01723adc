// Stand-in for the Bukkit server API: a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
	private final String name;
	private final JavaPlugin owner;
	private CommandExecutor executor;

	public Command(String name, JavaPlugin owner) {
		this.name = name;
		this.owner = owner;
	}

	public String getName() { return name; }
	public void setExecutor(CommandExecutor executor) { this.executor = executor; }

	/** Runs the executor, while the owning plug-in is enabled. */
	public void execute(CommandSender sender, String label, String[] args) {
		if (owner.isEnabled() && executor != null) {
			executor.onCommand(sender, this, label, args);
		}
	}
}
