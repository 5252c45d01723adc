/*
 * Sets up Vault's economy, the sign listener and the station command, then rebuilds the station
 * registry from the config and writes it back on shutdown. onEnable needs an economy first;
 * without one it disables the plugin before any config is read. Stations live in the static
 * STATIONS map, which Commands shares, and pending link offers live in STATION_REQUESTS; onDisable
 * saves only STATIONS, under the config's stations section. The money helpers use the economy that
 * setupEconomy stores, so they rely on onEnable having got past that step.
 */
package me.Telnotia.RFT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	public static HashMap<Integer, Station> STATIONS = new HashMap<Integer, Station>();
	/**
	 * Keyed by the player who sent the offer, so each player has at most one pending offer; this
	 * map is never written to the config.
	 */
	public static HashMap<OfflinePlayer, tPrice> STATION_REQUESTS = new HashMap<OfflinePlayer, tPrice>();
	private static final Logger log = Logger.getLogger("Minecraft");
	public static Economy ServerEconomy;
	/**
	 * These options are read from the options section in onEnable and stay null until then.
	 */
	public static Integer StationPrice;
	public static Integer trackLayingPrice;
	public static Integer trackChargeFrequency;
	/**
	 * Clamped to the range 0 to 100 in onEnable.
	 */
	public static Integer OwnerTicketYieldPercentage;
	/**
	 * Set once the saved stations have been loaded. Until then, onDisable leaves the file alone.
	 */
	private boolean stationsLoaded = false;
	
	public void onEnable() {
		if(!setupEconomy()) {
			log.severe("RFT (Real Fast Travel) requires vault to work! Please install vault!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new SignManager(), this);
		this.getCommand("station").setExecutor(new Commands());
		// copyDefaults lets the bundled default config fill in missing options, and saveConfig
		// below writes them out.
		getConfig().options().copyDefaults(true);
		StationPrice = getConfig().getInt("options.stationPrice");
		trackLayingPrice = getConfig().getInt("options.trackLayingPrice");
		trackChargeFrequency = getConfig().getInt("options.trackLayingChargeFrequency");
		OwnerTicketYieldPercentage = getConfig().getInt("options.ownerTicketYield");
		// For example 150 becomes 100 here, and -5 becomes 0 in the next check.
		if(OwnerTicketYieldPercentage > 100) {
			OwnerTicketYieldPercentage = 100;
			log.info("Owner ticket yield percentage was set to a number greater than 100, so it has been set to 100.");
		}
		if(OwnerTicketYieldPercentage < 0) {
			OwnerTicketYieldPercentage = 0;
			log.info("Owner ticket yield percentage was set to a number less than 0, so it has been set to 0.");
		}
		if(getConfig().getConfigurationSection("stations") != null) {
			ArrayList<Integer> invalids = new ArrayList<Integer>();
			// Each key under stations is one saved station; the id it is registered with comes
			// from its id field.
			for(String sID : getConfig().getConfigurationSection("stations").getKeys(false)) {
				boolean failed = false;
				Integer ID = getConfig().getInt("stations." + sID + ".id");
				String name = getConfig().getString("stations." + sID + ".name");
				HashMap<Integer, tPrice> connections = new HashMap<Integer, tPrice>();
				if(getConfig().getConfigurationSection("stations." + sID + ".connections") != null) {			
					for(String connection : getConfig().getConfigurationSection("stations." + sID + ".connections").getKeys(false)) {
						Integer connectionPrice = getConfig().getInt("stations." + sID + ".connections." + connection + ".price");
						Integer originStation = getConfig().getInt("stations." + sID + ".connections." + connection + ".origin");
						Integer destinationStation = getConfig().getInt("stations." + sID + ".connections." + connection + ".destination");
						// Connections are keyed by destination id, which matches the key onDisable
						// writes them under.
						connections.put(destinationStation, new tPrice(connectionPrice, originStation, destinationStation));
					}
				}
				
				Integer blockx = getConfig().getInt("stations." + sID + ".block.x");
				Integer blocky = getConfig().getInt("stations." + sID + ".block.y");
				Integer blockz = getConfig().getInt("stations." + sID + ".block.z");
				// Bukkit.getWorld returns null for a world that is not loaded.
				World blockworld = Bukkit.getWorld(getConfig().getString("stations." + sID + ".block.world"));
				Location blockLocation = new Location(blockworld, blockx, blocky, blockz);
				// A station whose world isn't loaded has no sign, and is destroyed like one whose sign is
				// gone.
				Block origin = blockworld == null ? null : blockworld.getBlockAt(blockLocation);
				if(origin == null || !(origin.getState() instanceof Sign)) {
					failed = true;
					log.warning("The station named " + name + " cannot be loaded because the sign location was improper!");
				} else {
					// The second sign line must carry the station marker.
					if(!((Sign)origin.getState()).getLine(1).equals("§3[STATION]")) {
						failed = true;
					    log.warning("The station named " + name + " cannot be loaded because the sign was not a valid station sign!");
					} else {
						System.out.println(origin.getType());
					}
				}
				
				UUID ownerUUID = UUID.fromString(getConfig().getString("stations." + sID + ".owner"));
				Integer tv = getConfig().getInt("stations."+sID+".totalVisitors");
				// A station is built and registered even when its sign failed, so that
				// destroyStation, run after the loop, gets an id that is present in STATIONS.
				Station s = new Station(ID, name, connections, origin, ownerUUID, tv);
				STATIONS.put(ID, s);
				if(failed) {
					invalids.add(ID);
				}
			}

		    for(Integer i : invalids) {
		    	SignManager.destroyStation(i, null);
		    }
		}
		// Set before saving so that onDisable from now on writes the stations back.
		stationsLoaded = true;
		saveConfig();
	}
	
	private boolean setupEconomy() {
        // Needs both the Vault plugin and a registered Economy provider.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        ServerEconomy = rsp.getProvider();
        return ServerEconomy != null;
    }
	
	/**
	 * Only checks the balance and moves no money.
	 */
	public static boolean canAfford(Player p, Integer amount) {
		if(ServerEconomy.has(p, amount)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the balance before withdrawing, so a player who cannot pay loses nothing and gets
	 * false.
	 */
	public static boolean purchase(Player p, Integer amount) {
		if(ServerEconomy.has(p, amount)) {
			ServerEconomy.withdrawPlayer(p, amount);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Deposits to the player whether they are online or not.
	 */
	public static void grant(OfflinePlayer p, Integer amount) {
		ServerEconomy.depositPlayer(p, amount);
	}
	
	public void onDisable() {
		// If onEnable stopped early, for example because Vault was missing, nothing was loaded,
		// and saving would replace the stored stations with an empty map.
		if(!stationsLoaded) {
			return;
		}
		// Clears the whole section first, so stations destroyed during the session do not remain
		// in the file.
		getConfig().set("stations", null);
		for(Integer i : STATIONS.keySet()) {
			Station s = STATIONS.get(i);			
			getConfig().set("stations." + s.getID().toString() + ".name", s.getName());
			getConfig().set("stations." + s.getID().toString() + ".id", s.getID());
			for(Integer ii : s.getConnections().keySet()) {
				tPrice p = s.getConnections().get(ii);
				getConfig().set("stations." + s.getID().toString() + ".connections." + ii  + ".price", p.getPrice());
				getConfig().set("stations." + s.getID().toString() + ".connections." + ii  + ".origin", p.getOrigin());
				getConfig().set("stations." + s.getID().toString() + ".connections." + ii  + ".destination", p.getDestination());
			}
			
			// Coordinates are stored as ints, which matches the whole-number block positions that
			// onEnable reads back.
			getConfig().set("stations." + s.getID().toString() + ".block.x", (int)s.getStationSign().getLocation().getX());
			getConfig().set("stations." + s.getID().toString() + ".block.y", (int)s.getStationSign().getLocation().getY());
			getConfig().set("stations." + s.getID().toString() + ".block.z", (int)s.getStationSign().getLocation().getZ());
			getConfig().set("stations." + s.getID().toString() + ".block.world", s.getStationSign().getLocation().getWorld().getName());
			
			getConfig().set("stations."+s.getID().toString()+".owner", s.getOwner().toString());
			
			getConfig().set("stations." + s.getID().toString() + ".totalVisitors", s.getVisitors());
			
			log.info("Saved station " + s.getName());
		}
		saveConfig();
	}
}
