/*
 * Holds one connection's ticket price with its origin and destination station IDs, fixed at
 * construction. Station keys its connections by destination.
 */
package me.Telnotia.RFT;

public class tPrice {
	private int priceMoney;
	private Integer originID;
	private Integer destinationID;

	public tPrice(int moneyPrice, Integer origin, Integer destination) {
		this.priceMoney = moneyPrice;
	    this.originID = origin;
	    this.destinationID = destination;
	}

	public int getPrice() {
		return priceMoney;
	}
	public Integer getOrigin() {
		return originID;
	}
	public Integer getDestination() {
		return destinationID;
	}
}
