/*
 * Holds one station's sign block, owner, name, visitor count and outgoing connections keyed by
 * destination ID. The connection methods check Main.STATIONS so that both ends are registered
 * stations.
 */
package me.Telnotia.RFT;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.block.Block;

public class Station {
	private HashMap<Integer, tPrice> linkedStations;
	private Block StationSign;
	private Integer ID;
	private String name;
	private UUID ownerUUID;
	private Integer TotalVisitors;

	public Station(Integer id, String name, HashMap<Integer, tPrice> linkedStations, Block stationSign, UUID ownerUUID, Integer totalVisitors) {
		this.linkedStations = linkedStations;
		this.StationSign = stationSign;
		this.ID = id;
		this.ownerUUID = ownerUUID;
		this.TotalVisitors = totalVisitors;
		this.name = name;
	}

	public HashMap<Integer, tPrice> getConnections() {return linkedStations;}
	public boolean createOutgoingConnection(tPrice price) {
		// Station does not override equals, so the price's origin must map to this very object. If
		// a link to the destination already exists, it is kept and false is returned.
		if (Main.STATIONS.get(price.getOrigin()).equals(this) && !linkedStations.containsKey(price.getDestination())) {
			if (Main.STATIONS.containsKey(price.getDestination())) {
				linkedStations.put(price.getDestination(), price);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	public boolean deleteOutgoingConnection(tPrice price) {
		// Removal needs both ends registered and goes by the destination key only, without
		// comparing the price amount.
		if (Main.STATIONS.containsKey(price.getDestination()) && Main.STATIONS.containsKey(price.getOrigin())) {
			if (Main.STATIONS.get(price.getOrigin()).equals(this) && linkedStations.containsKey(price.getDestination())) {
				linkedStations.remove(price.getDestination());
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	public Block getStationSign() {return StationSign;}
	public Integer getVisitors() {return TotalVisitors;}
	/**
	 * Incremented for each paid trip leaving this station.
	 */
	public void addVisitor() {TotalVisitors = TotalVisitors+1;}
	public Integer getID() {return ID;}
	public String getName() {return name;}
	public UUID getOwner() {return ownerUUID;}
}
