// Stand-in for the Bukkit server API: a player known by name and UUID, online or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
	private final String name;
	private final UUID id;
	private boolean online;

	public OfflinePlayer(String name, UUID id) {
		this.name = name;
		this.id = id;
	}

	public String getName() { return name; }
	public UUID getUniqueId() { return id; }
	public boolean isOnline() { return online; }
	public void setOnline(boolean online) { this.online = online; }
}
