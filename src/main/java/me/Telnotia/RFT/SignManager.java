/*
 * Turns marked signs into travel stations kept in the shared Main.STATIONS map, keyed by ID.
 * Right-clicking one opens a StationInventory selector, and clicking a destination there charges
 * the ticket, teleports the player and pays the origin owner a share. Players cannot break station
 * signs. destroyStation removes a station with every connection into it, and createStation marks a
 * sign and registers it.
 */
package me.Telnotia.RFT;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;

public class SignManager implements Listener {
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		if (e.getAction() !=  Action.RIGHT_CLICK_BLOCK) return;

		if (e.getClickedBlock().getState() instanceof Sign) {
			Sign station = ((Sign) e.getClickedBlock().getState());
			// Lines are indexed from 0, so the marker is on the second line and the ID on the
			// third.
			if (station.getLine(1).equals("§3[STATION]")) {
				String stationID = station.getLine(2);
				try{
					Integer intID = Integer.parseInt(stationID);
					Station target = Main.STATIONS.get(intID);
					// A station registered to a different sign is treated as missing, so the
					// selector shows the invalid-station item.
					if (target != null && !target.getStationSign().getLocation().equals(e.getClickedBlock().getLocation())) {
						target = null;
					}
					e.getPlayer().openInventory(StationInventory.getStationInventory(target));
				} catch (NumberFormatException err) {
					if (err != null) {
						// A non-numeric ID makes the sign unusable, so the block is removed.
						e.getClickedBlock().setType(Material.AIR);
						e.getPlayer().sendMessage(ChatColor.RED + "You interacted with an invalid station sign, so the sign was destroyed.");
						return;
					}
				}
			}
		}
	}
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		if (e.getBlock().getState() instanceof Sign) {
			Sign s = (Sign) e.getBlock().getState();
			if (s.getLine(1).equals("§3[STATION]")) {
				// Cancelling keeps the sign in place so that removal goes through destroyStation,
				// which also strips connections.
				e.setCancelled(true);
				e.getPlayer().sendMessage(ChatColor.RED + "You can't break station signs! Use the /station destroy <id> command instead. \nThe station ID is the number on the third line of the sign.");
			}
		}
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// The selector is recognised only by its title, and every click in it is cancelled so no
		// item can be taken.
		if (e.getInventory().getName().equals("§2Destination Selector")) {
			e.setCancelled(true);
			ItemStack it =  e.getCurrentItem();
			if (it != null && it.getType().equals(Material.PAPER)) {
				// Display names start with a two-character colour code, so substring(2) leaves the
				// ID: "§35" gives 5.
				String rawdID = it.getItemMeta().getDisplayName().substring(2);
				Integer dID = Integer.parseInt(rawdID);
				//get origin station id
				String rawoID = e.getInventory().getItem(22).getItemMeta().getDisplayName().substring(2);
				// Slot 22 holds the information item that StationInventory names after the origin
				// ID.
				Integer oID = Integer.parseInt(rawoID);
				if (Main.STATIONS.containsKey(oID) && Main.STATIONS.containsKey(dID)) {
					Station origin = Main.STATIONS.get(oID);
					if (origin.getConnections().containsKey(dID)) {
						tPrice connectionPrice = origin.getConnections().get(dID);
						Player p = (Player) e.getWhoClicked();
						if (Main.canAfford(p, connectionPrice.getPrice())) {
							Main.purchase(p, connectionPrice.getPrice());
							Station dest = Main.STATIONS.get(dID);
							// The player lands one block below the sign, so a sign at y 64 sends
							// them to y 63.
							p.teleport(new Location(dest.getStationSign().getWorld(), dest.getStationSign().getX(), dest.getStationSign().getY()-1, dest.getStationSign().getZ()), PlayerTeleportEvent.TeleportCause.PLUGIN);
							//Give money to the origin owner
							Integer amountForOwner = (connectionPrice.getPrice()*Main.OwnerTicketYieldPercentage)/100;
							// The share truncates in integer arithmetic: a price of 25 at 30
							// percent gives 750 / 100 = 7.
							Main.grant(Bukkit.getOfflinePlayer(origin.getOwner()), amountForOwner);
							origin.addVisitor();
							if (Bukkit.getOfflinePlayer(origin.getOwner()).isOnline()) {
								Bukkit.getPlayer(origin.getOwner()).sendMessage(ChatColor.YELLOW + "Someone just used one of your RFT stations. You have earned " + amountForOwner + " " + Main.ServerEconomy.currencyNamePlural());
							}
						} else {
							p.sendMessage(ChatColor.RED + "You can't afford that ticket! It costs §6" + connectionPrice.getPrice() + " " + Main.ServerEconomy.currencyNamePlural());
						}
					} else {
						((Player)e.getWhoClicked()).closeInventory();
					}
				} else {
					((Player)e.getWhoClicked()).sendMessage(ChatColor.RED + "Something big has gone wrong in the plugin. Please message @ExampleDev#0001 (the developer) on discord.");
				}
			}
		}
	}

	/**
	 * Returns false for an unknown ID. Otherwise breaks the sign, if one still stands there, and
	 * strips every connection pointing to the station. p may be null.
	 */
	public static boolean destroyStation(Integer id, Player p) {
		if (!Main.STATIONS.containsKey(id)) {
			return false;
		}
		if (p != null) p.sendMessage(ChatColor.GREEN + "The station has been destroyed.");
		Block sign = Main.STATIONS.get(id).getStationSign();
		// Only a block that still holds a sign is broken.
		if (sign != null && sign.getState() instanceof Sign) sign.breakNaturally();
		for (Integer i : Main.STATIONS.keySet()) {
			HashMap<Integer, tPrice> conns = Main.STATIONS.get(i).getConnections();
			// Keys are collected here and removed after the loop, since removing from a HashMap
			// while iterating its keys throws ConcurrentModificationException.
			ArrayList<Integer> toRemove = new ArrayList<>();
			for (Integer ii : conns.keySet()) {
				if (id.equals(conns.get(ii).getDestination())) {
					toRemove.add(ii);
				}
			}
			conns.keySet().removeAll(toRemove);
			if (toRemove.size() > 0) {
				if (Bukkit.getOfflinePlayer(Main.STATIONS.get(i).getOwner()).isOnline()) {
					Bukkit.getPlayer(Main.STATIONS.get(i).getOwner()).sendMessage(ChatColor.RED + "STATION DELETED | §4The station named " + Main.STATIONS.get(id).getName() + " has been destroyed. Your station named " + Main.STATIONS.get(i).getName() + " has lost a connection.");
				}
			}
		}
		// Removal comes last because the loop above still reads the destroyed station's name for
		// the owner messages.
		Main.STATIONS.remove(id);
		return true;
	}

	public static void createStation(Player owner, Block originSign) {
		Sign os = (Sign) originSign.getState();
		Integer id = findStationID();
		// The first line becomes the station name, and the other three lines are overwritten.
		String name = os.getLine(0);
		os.setLine(1, "§3[STATION]");
		os.setLine(2, id.toString());
		os.setLine(3, "=-=-=-=-=-=");
		// Until update() runs, the state is a detached snapshot, so the new lines would not reach
		// the world.
		os.update();
		Station ns = new Station(id, name, new HashMap<Integer, tPrice>(), originSign, owner.getUniqueId(), 0);
		Main.STATIONS.put(id, ns);
	}
	/**
	 * Picks the lowest unused non-negative ID, which reuses freed ones: keys 0, 1 and 3 give 2.
	 */
	public static Integer findStationID() {
		Integer i = 0;
		while (Main.STATIONS.containsKey(i)) {
			i++;
		}
		return i;
	}
}
