// Stand-in for the Vault API: the economy service a plug-in finds through the services manager.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
	boolean has(OfflinePlayer player, double amount);
	void withdrawPlayer(OfflinePlayer player, double amount);
	void depositPlayer(OfflinePlayer player, double amount);
	String currencyNamePlural();
}
