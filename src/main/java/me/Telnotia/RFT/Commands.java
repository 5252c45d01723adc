/*
 * Handles the station command for players: with no arguments it prints help, otherwise the first
 * argument picks one of five subcommands, each checked in turn in its own if block. The create,
 * link and checkprice subcommands find the sign the player is looking at within 10 blocks and read
 * a station id from its third line. They then work on the static maps in Main: STATIONS, keyed by
 * station id, and STATION_REQUESTS, keyed by the requesting player. A link request is only stored
 * by link; it becomes a connection when the destination's owner runs accept, which also charges
 * the requester for the track.
 */
package me.Telnotia.RFT;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Main registers one instance as the executor, so blockSet lives across every call of the command.
 */
public class Commands implements CommandExecutor {
	
	/**
	 * Materials that getTargetBlock sees through; it is filled lazily with AIR before each lookup,
	 * so it only ever holds AIR and the lookup stops at the first non-air block.
	 */
	Set<Material> blockSet = new HashSet<Material>();
	
	/**
	 * Returns true on every path, so Bukkit never prints the command's usage text itself; all
	 * feedback comes from the messages sent here.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Handled before the subcommands so that args[0] below always exists.
		if(args.length == 0) {
			sender.sendMessage(ChatColor.YELLOW + "Real Fast Travel (RFT) Version 1.0, by Alex Doe. - Commands: \n" + 
					"/station create     - Create a new station (costs: " + Main.StationPrice + ")\n" + 
					"/station link       - Link two stations together.\n" + 
					"/station accept     - Accept a link offer. \n" + 
					"/station checkprice - Check the price linking two stations.\n " + 
					"/station destroy    - Destroy a station you own. \n" + 
					ChatColor.GOLD + "A quick start video guide can be found at: §bguide.example/rft");
			return true;
		}

		if(cmd.getName().equalsIgnoreCase("station")) {
			// Senders that are not players get no reply, because every subcommand casts the sender
			// to Player.
			if(!(sender instanceof Player)) {
				return true;
			} else {
				if(args[0].equalsIgnoreCase("create")) {
					Player p = (Player) sender;
					if(!blockSet.contains(Material.AIR)) {
						blockSet.add(Material.AIR);
					}
					// Looks at most 10 blocks along the player's line of sight.
					Block tb = p.getTargetBlock(blockSet, 10);
					
					if(tb == null) {
						sender.sendMessage(ChatColor.RED + "Please create a sign and write the name of the station you want to create on the first line of it, then look at that sign and use this command again. ");
					} else {
						if(tb.getState() instanceof Sign) {
							// Sign lines are indexed from 0: the first line must be non-empty and
							// the second must equal STATION exactly, so "Central" over "STATION"
							// passes while "Central" over "station" fails, because equals is
							// case-sensitive.
							if(((Sign) tb.getState()).getLine(0).equals("") || !((Sign) tb.getState()).getLine(1).equals("STATION")) {
								sender.sendMessage(ChatColor.RED + "Type the name of the station on the first line, and 'STATION' on the second!");
								// Prints both rejected lines to the console.
								System.out.println(((Sign) tb.getState()).getLine(0) + " - " +  ((Sign) tb.getState()).getLine(1));
							} else {
								// purchase withdraws only when the balance covers the price, so
								// the station is created only after payment.
								boolean pur = Main.purchase(p, Main.StationPrice);						
								if(pur) {
									SignManager.createStation(p, tb);
									sender.sendMessage(ChatColor.GREEN + "You have successfully purchased a station! To connect your station to others, use the /station link command!");
								} else {
									sender.sendMessage(ChatColor.RED + "You can't afford to buy a station liscence! The price is: " + Main.StationPrice + " " + Main.ServerEconomy.currencyNamePlural());
								}
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Please create a sign and write the name of the station you want to create on the first line of it, then look at that sign and use this command again. ");
						}
					}
				}

				if(args[0].equalsIgnoreCase("link")) {
					// Needs exactly link, the destination id and the ticket price.
					if(args.length != 3) {
						sender.sendMessage(ChatColor.RED + "Usage: /station link <Destination ID> <Ticket price>");
					} else {
						Player p = (Player) sender;
						if(!blockSet.contains(Material.AIR)) {
							blockSet.add(Material.AIR);
						}
						Block tb = p.getTargetBlock(blockSet, 10);
						if(tb == null) {
							sender.sendMessage(ChatColor.RED + "Please look at a station sign you own."); 
							return true;
						} else {
							if(tb.getState() instanceof Sign) {
								Sign ss = (Sign) tb.getState();
								// The third sign line (index 2) holds the station id.
								String stringid = ss.getLine(2);
								Integer id = -1;
								try {
									id = Integer.parseInt(stringid);
								} catch (NumberFormatException e) {
									if(e != null) {
										// A sign that carries the station marker but has no number
										// on its id line is turned into air.
										if(ss.getLine(1).equals("§3[STATION]")) tb.setType(Material.AIR);
										sender.sendMessage(ChatColor.RED + "Invalid sign format!");
										return true;
									}
								}
								// A negative id such as "-3" parses but ends the command without a
								// message.
								if(id < 0) {
									return true;
								}
								Station originStation = Main.STATIONS.get(id);
								if(originStation == null) {
									// A station sign whose id has no registered station is also removed.
									if(ss.getLine(1).equals("§3[STATION]")) tb.setType(Material.AIR);
									sender.sendMessage("Invalid station id format!");
									return true;
								}
								// Only the owner of the origin station may offer a link from it.
								if(originStation.getOwner().equals(p.getUniqueId())) {
									{
										Integer cost = -1;
										try {
											cost = Integer.parseInt(args[2]);
										} catch (NumberFormatException e) {
											if(e != null) {
												sender.sendMessage(ChatColor.RED + "The price must be a whole number!");
												return true;
											} 
										}
										// A negative ticket price ends the command silently, while
										// zero is accepted.
										if(cost < 0) {
											return true;
										}
										Integer destination = -1;
										try {
											destination = Integer.parseInt(args[1]);
										} catch (NumberFormatException e) {
											if(e != null) {
											sender.sendMessage(ChatColor.RED + "Please enter the destination's station id as the second argument!");
											return true;
											}
										}
										// Only -1 stops here; any other number goes on to the
										// STATIONS lookup.
										if(destination == -1) {
											return true;
										}
										if(Main.STATIONS.containsKey(destination)) {
											Station destinationStation = Main.STATIONS.get(destination);
											@SuppressWarnings("deprecation")		
											OfflinePlayer offp = Bukkit.getOfflinePlayer(destinationStation.getOwner());
											// Requests go only to online owners, because the offer
											// is delivered as a chat message.
											if(offp.isOnline()) {
												// With 3 connections size() > 3 is false and the
												// request goes on; with 4 it is refused, which caps
												// a station at four outgoing connections.
												if(originStation.getConnections().size() > 3) {
													sender.sendMessage(ChatColor.RED + "Your station already has 4 outgoing connections, the maximum!");
													return true;
												}
												System.out.println(originStation.getConnections().size());
												// Each requester can have one pending offer at a
												// time, since the map is keyed by player; accept
												// removes it once the connection is paid for.
												if(Main.STATION_REQUESTS.containsKey(p)) {
													sender.sendMessage(ChatColor.RED + "You already have a pending link request. Please wait for that one to be accepted before creating more requests.");
												} else {
													// The tPrice carries the ticket price, origin id and
													// destination id, and the same object is later
													// handed to createOutgoingConnection by accept.
													tPrice tp = new tPrice(cost, originStation.getID(), destinationStation.getID());
													Main.STATION_REQUESTS.put(p, tp);
													sender.sendMessage(ChatColor.GREEN + "Link request sent. Wait for the owner of the other station to accept it.");
													Player onp = Bukkit.getPlayer(destinationStation.getOwner());
													// The message includes the exact accept command with
													// the requester's name, which is the key accept
													// needs to find this request.
													onp.sendMessage(ChatColor.YELLOW + "STATION REQUEST | " 
															+ ChatColor.GREEN + "A new request to link one of your stations (id: "+destinationStation.getID()+") to a station owned by " + ChatColor.GRAY + p.getName() + ChatColor.GREEN + " (id: " + originStation.getID() + "). He wants the ticket price to be " + cost + ". Use the command '/station accept " + p.getName() + "' To link your stations together.");
												}
											} else {
													sender.sendMessage("The owner of the destination station is offline! Please wait until they get online before sending them requests.");
													return true;
												}
											} else {
												sender.sendMessage("Invalid destination id! Please make sure it is correct.");
												return true;
											}
									}
								} else {
										sender.sendMessage(ChatColor.RED + "You do not own this station!");
									}
							} else {
								sender.sendMessage(ChatColor.RED + "You aren't looking at a sign!"); 
							}
							
						}
					}
				}
				
				if(args[0].equalsIgnoreCase("accept")) {
					if(args.length == 2) {
						// The requester is found among online players by the name given.
						Player reqr = Bukkit.getPlayer(args[1]);
						if(reqr == null) {
							sender.sendMessage(ChatColor.RED + "Requester not found (Are you sure the person is online?)");
						}
						// A request exists only if the named player ran link.
						if(Main.STATION_REQUESTS.containsKey(reqr)) {
							tPrice propCost = Main.STATION_REQUESTS.get(reqr);
							// Both stations are checked again, because either could have been
							// destroyed or changed hands since the request was made.
							if(Main.STATIONS.containsKey(propCost.getOrigin()) && Main.STATIONS.containsKey(propCost.getDestination()) && Main.STATIONS.get(propCost.getOrigin()).getOwner().equals(reqr.getUniqueId()) && Main.STATIONS.get(propCost.getDestination()).getOwner().equals(((Player)sender).getUniqueId())) {
								// Taken from STATIONS after the checks above confirmed its key is
								// present.
								Station oStation = Main.STATIONS.get(propCost.getOrigin());
								if(oStation == null) {
									sender.sendMessage("Something has gone badly wrong in the plugin. Please contact me, the developer, on discord @ExampleDev#0000");
								}
								// A true result means the connection now exists before payment is
								// checked, which is why the unaffordable branch deletes it again;
								// a false result is reported as an existing connection.
								if(oStation.createOutgoingConnection(propCost)) {
									// Distance in blocks between the two stations' sign locations.
									Double distanceBetween = oStation.getStationSign().getLocation().distance(Main.STATIONS.get(propCost.getDestination()).getStationSign().getLocation());
									Integer trackPrice = 0; 
									// With a frequency of 0 the price stays 0, so there is no
									// division. Example: distance 250.7, frequency 50, price 10
									// gives (int)(5.014) = 5 charged units, so 5 * 10 = 50.
									if(Main.trackLayingPrice >= 0 && Main.trackChargeFrequency > 0) {
										trackPrice = (int)(distanceBetween/Main.trackChargeFrequency) * Main.trackLayingPrice;
									}
									
									// The requester, not the accepting owner, pays for the track.
									boolean canAfford = Main.canAfford(reqr, trackPrice);
									if(canAfford) {
										Main.purchase(reqr, trackPrice);
										sender.sendMessage(ChatColor.GREEN + "Purchased connection. It cost you: " + trackPrice);
										// The request is removed only after payment, so a failed
										// accept leaves it pending and it can be accepted again.
										Main.STATION_REQUESTS.remove(reqr);
										sender.sendMessage(ChatColor.GREEN + "Connection created!");
									} else {
										sender.sendMessage(ChatColor.RED + "You can't afford to buy this connection. It costs " + trackPrice);
										// Undoes the connection that createOutgoingConnection made
										// above.
										oStation.deleteOutgoingConnection(propCost);
									}
								} else {
									sender.sendMessage(ChatColor.RED + "The origin station is already connected to the target station.");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "That person has not requested to connect a station of theirs to a station owned by you!");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "That person has not requested to connect a station of theirs to a station owned by you!");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Usage: /station accept <name of person offering link>, for example /station accept Steve");
					}
				}
				
				// Finds the origin sign the same way link does and works out the track price
				// without charging anyone.
				if(args[0].equalsIgnoreCase("checkprice")) {
					if(args.length == 2) {
						Player p = (Player) sender;
						if(!blockSet.contains(Material.AIR)) {
							blockSet.add(Material.AIR);
						}
						Block tb = p.getTargetBlock(blockSet, 10);
						if(tb == null) {
							sender.sendMessage(ChatColor.RED + "Please look at a station sign you want to originate the connection from.");
							return true;
						} else {
							if(tb.getState() instanceof Sign) {
								Sign ss = (Sign) tb.getState();
								String stringid = ss.getLine(2);
								Integer id = -1;
								try {
									id = Integer.parseInt(stringid);
								} catch (NumberFormatException e) {
									if(e != null) {
										if(ss.getLine(1).equals("§3[STATION]")) tb.setType(Material.AIR);
										sender.sendMessage(ChatColor.RED + "Invalid sign format!");
										return true;
									}
								}
								if(id < 0) {
									return true;
								}
								Station originStation = Main.STATIONS.get(id);
								if(originStation == null) {
									if(ss.getLine(1).equals("§3[STATION]")) tb.setType(Material.AIR);
									sender.sendMessage("Invalid station id format!");
									return true;
								}
								if(originStation.getOwner().equals(p.getUniqueId())) {
									Integer destination = -1;
									try {
										destination = Integer.parseInt(args[1]);
									} catch (NumberFormatException e) {
										if(e != null) {
											sender.sendMessage(ChatColor.RED + "Please enter the destination's station id as the second argument!");
											return true;
										} 
									}
									if(destination < 0) {
										return true;
									}
									if(!Main.STATIONS.containsKey(destination)) { 
										sender.sendMessage(ChatColor.RED + "Destination station not found");
									} else {
										Station ds = Main.STATIONS.get(destination);
										// The distance is cut to whole blocks before the division,
										// and the division is integer division: 250.7 becomes 250,
										// and 250 / 50 = 5.
										Integer distanceBetween = (int)ds.getStationSign().getLocation().distance(originStation.getStationSign().getLocation());
										Integer trackPrice = 0; 
										// Requires a price above 0, while accept also allows 0;
										// with a price of 0 both give a track price of 0.
										if(Main.trackLayingPrice > 0 && Main.trackChargeFrequency > 0) {
											trackPrice = ((distanceBetween/Main.trackChargeFrequency) * Main.trackLayingPrice);
										}
										// Only reports the numbers; nothing is stored or charged.
										sender.sendMessage("Distance: " + distanceBetween + " \n" + "Connection price: " + trackPrice);
									}
								} else {
									sender.sendMessage(ChatColor.RED + "you dont own the station youre looking at");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Usage: /station checkprice <Destination ID> - You must be looking at the sign of the origin station to use this command.");
							}
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Usage: /station checkprice <Destination ID> - You must be looking at the sign of the origin station to use this command!");
					}
				}
				
				// Destroy takes the station id as an argument instead of a looked-at sign, and
				// passes the player along with the id.
				if(args[0].equalsIgnoreCase("destroy")) {
					if(args.length == 2) {
						Player p = (Player) sender;
						Integer id = -1;
						try {
							id = Integer.parseInt(args[1]);
						} catch (NumberFormatException e) {
							if(e != null) {
							sender.sendMessage(ChatColor.RED + "Please enter the station id as the second argument!");
							return true;
							}
						}
						// Only -1 stops here; other values are checked against STATIONS.
						if(id == -1) {
							return true;
						}if(Main.STATIONS.containsKey(id)) {
							SignManager.destroyStation(id, p);
						} else {
							p.sendMessage(ChatColor.RED + "Invalid station ID!");
						}
					}
				}
				
				
			}
		}
		return true;
	}
}
