/*
 * Builds the 27-slot destination selector that SignManager opens and reads back. A missing
 * station, or one without connections, gets a single barrier item in the centre. Otherwise each
 * destination becomes a paper item named after its ID, and slot 22 gets a compass describing the
 * origin.
 */
package me.Telnotia.RFT;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StationInventory {
	/**
	 * Each call makes a new inventory, so each player's open selector keeps its own station.
	 */
	public static Inventory getStationInventory(Station s) {
		// SignManager recognises selector clicks by this exact title.
		Inventory inventory = Bukkit.createInventory(null, 27, "§2Destination Selector");
		if (s == null) {
			ItemStack StationItem = new ItemStack(Material.BARRIER);
			ItemMeta etm = StationItem.getItemMeta();
			etm.setDisplayName("§4Invalid station!");
			ArrayList<String> elore = new ArrayList<>();
			elore.add("§7There is no station associated with this sign. Please break the sign.");
			etm.setLore(elore);
			StationItem.setItemMeta(etm);
			inventory.setItem(13, StationItem);
			return inventory;
		}
		HashMap<Integer, tPrice> destinations = s.getConnections();
		if (destinations.size() == 0) {
			ItemStack StationItem = new ItemStack(Material.BARRIER);
			ItemMeta etm = StationItem.getItemMeta();
			etm.setDisplayName("§4No destinations!");
			ArrayList<String> elore = new ArrayList<>();
			elore.add("§7If you own this station, construct connections using the /station link command.");
			etm.setLore(elore);
			StationItem.setItemMeta(etm);
			inventory.setItem(13, StationItem);
			return inventory;
		}
		// Destinations fill every other slot starting at the second row's second slot (10, 12, 14
		// and on), in HashMap key order.
		int c = 1;
		for (Integer i : destinations.keySet()) {
			// Each key is a destination ID, looked up again in Main.STATIONS for its name.
			inventory.setItem(c + 9, getDestinationItem(Main.STATIONS.get(i), destinations.get(i)));
			c += 2;
		}
		// The click handler parses the origin ID from this slot's display name.
		inventory.setItem(22, getInformationItem(s));
		return inventory;
	}
	
	private static ItemStack getDestinationItem(Station s, tPrice price) {
		ItemStack StationItem = new ItemStack(Material.PAPER);
		ItemMeta etm = StationItem.getItemMeta();
		// The "§3" prefix is two characters, which the click handler strips before parsing the ID.
		etm.setDisplayName("§3" + s.getID());
		ArrayList<String> elore = new ArrayList<String>(); 
		elore.add("§7Travel to " + ChatColor.DARK_GREEN + s.getName() + "§7.");
		String sCost = price.getPrice() + " " + Main.ServerEconomy.currencyNamePlural();
		elore.add("§7Ticket price: " + sCost + ".");
		etm.setLore(elore);
		StationItem.setItemMeta(etm);
		return StationItem;
	}

	private static ItemStack getInformationItem(Station s) {
		ItemStack StationItem = new ItemStack(Material.COMPASS);
		ItemMeta etm = StationItem.getItemMeta();
		etm.setDisplayName("§3" + s.getID());
		ArrayList<String> elore = new ArrayList<String>(); 
		elore.add("§7Owner: " + Bukkit.getOfflinePlayer(s.getOwner()).getName());
		elore.add("§7Name: " + s.getName());
		// Counts paid trips leaving this station, as added by Station.addVisitor.
		elore.add("§7Total outgoing users: " + s.getVisitors());
		etm.setLore(elore);
		StationItem.setItemMeta(etm);
		return StationItem;
	}
}
