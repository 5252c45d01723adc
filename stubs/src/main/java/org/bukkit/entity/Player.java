// Stand-in for the Bukkit server API: a player, acted by a person at the stand-in server's console.
// What it receives and does is printed there.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;

public class Player extends OfflinePlayer implements CommandSender {
	private Location location;
	private Block target;
	private Inventory open;

	public Player(String name, Location location) {
		super(name, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
		this.location = location;
	}

	public Inventory getOpenInventory() { return open; }
	public void lookAt(Block block) { target = block; }

	/** The block looked at, or the one at the player's feet when it looks at nothing. */
	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		return target != null ? target : location.getWorld().getBlockAt(location);
	}

	public void sendMessage(String message) { System.out.println("[" + getName() + "] " + message); }

	public void openInventory(Inventory inventory) {
		open = inventory;
		System.out.println(getName() + " opens " + inventory.getName() + ":");
		for (int i = 0; i < inventory.getSize(); i++) {
			if (inventory.getItem(i) != null) {
				System.out.println("  slot " + i + ": " + inventory.getItem(i));
			}
		}
	}

	public void closeInventory() {
		open = null;
		System.out.println(getName() + " closes the inventory");
	}

	public void teleport(Location to, TeleportCause cause) {
		location = to;
		target = null;
		System.out.println(getName() + " is teleported to " + to);
	}
}
