// Stand-in for Vault and an economy plug-in: each player's balance in memory, starting at 0.
// Each change is printed on the stand-in server's console.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
	private final Map<UUID, Double> balances = new HashMap<>();

	private double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
	public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }
	public void withdrawPlayer(OfflinePlayer player, double amount) { depositPlayer(player, -amount); }

	public void depositPlayer(OfflinePlayer player, double amount) {
		balances.put(player.getUniqueId(), getBalance(player) + amount);
		System.out.println("balance " + player.getName() + ": " + getBalance(player));
	}

	public String currencyNamePlural() { return "coins"; }
}
