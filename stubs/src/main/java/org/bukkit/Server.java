// Stand-in for a Bukkit (Minecraft) server: one world, the players, the plug-ins and their services.
// It loads one plug-in from its jar, as a server does, and lets a person act as players from the
// console, one action a line (see the README). It keeps its signs and the names of the players it
// has seen in world.txt between starts.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final World world = new World("world");
	private final Map<String, Player> players = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final MemoryEconomy economy = new MemoryEconomy();
	private final CommandSender console = message -> System.out.println("[CONSOLE] " + message);
	private JavaPlugin plugin;

	/** Arguments: the plug-in's jar, and --without-vault to start with no Vault and no economy. */
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		List<String> a = new ArrayList<>(Arrays.asList(args));
		boolean vault = !a.remove("--without-vault");
		new Server(new File(".")).run(a.get(0), vault, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/** A server whose working folder is folder. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public ServicesManager getServicesManager() { return servicesManager; }
	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

	/**
	 * Only an exact, case-sensitive name matches here, unlike Bukkit's getPlayer(String), which
	 * also accepts a case-insensitive prefix of an online player's name.
	 */
	public Player getPlayer(String name) {
		Player p = players.get(name);
		return p != null && p.isOnline() ? p : null;
	}

	public Player getPlayer(UUID id) {
		OfflinePlayer p = getOfflinePlayer(id);
		return p instanceof Player && p.isOnline() ? (Player) p : null;
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		for (Player p : players.values()) {
			if (p.getUniqueId().equals(id)) return p;
		}
		return new OfflinePlayer(null, id);
	}

	/** Starts with the plug-in at pluginPath (a jar or a folder), runs the actions read from in, then stops. */
	@SuppressWarnings("unchecked")
	public void run(String pluginPath, boolean vault, BufferedReader in) throws Exception {
		File worldFile = new File(folder, "world.txt");
		if (worldFile.exists()) {
			for (String line : Files.readAllLines(worldFile.toPath())) {
				String[] w = line.split(" ", 4);
				if (w[0].equals("player")) player(w[1]);
				else world.getBlockAt(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])).setLines(w[3].split("\\|", -1));
			}
		}
		if (vault) {
			JavaPlugin v = new JavaPlugin();
			v.init("Vault", this, new File(folder, "plugins/Vault"), null, List.of());
			pluginManager.enablePlugin(v);
			servicesManager.register(Economy.class, economy);
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(pluginPath).toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream s = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(s);
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(name, this, new File(folder, "plugins/" + name), loader, ((Map<String, Object>) description.get("commands")).keySet());
		pluginManager.enablePlugin(plugin);

		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				act(line.trim());
			} catch (Exception e) {
				System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		pluginManager.disablePlugin(plugin);
		StringBuilder signs = new StringBuilder();
		for (String known : players.keySet()) {
			signs.append("player " + known + "\n");
		}
		for (Block b : world.getBlocks()) {
			if (b.getType() == Material.SIGN) {
				signs.append(b.getX() + " " + b.getY() + " " + b.getZ() + " " + String.join("|", b.getLines()) + "\n");
			}
		}
		Files.writeString(worldFile.toPath(), signs);
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, new Location(world, 0, 64, 0)));
	}

	private void act(String line) throws Exception {
		String[] w = line.split(" +");
		if (w[0].isEmpty()) return;
		if (w[0].startsWith("/")) {
			command(console, w);
			return;
		}
		if (w.length < 2) {
			System.out.println("not understood: " + line);
			return;
		}
		if (w[1].startsWith("/")) {
			Player typing = getPlayer(w[0]);
			if (typing != null) command(typing, Arrays.copyOfRange(w, 1, w.length));
			else System.out.println(w[0] + " is not online");
			return;
		}
		Player p = player(w[1]);
		switch (w[0]) {
		case "join" -> p.setOnline(true);
		case "quit" -> p.setOnline(false);
		case "money" -> economy.depositPlayer(p, Double.parseDouble(w[2]));
		case "sign" -> {
			String[] parts = line.split(" +", 6);
			String[] text = Arrays.copyOf((parts.length > 5 ? parts[5] : "").split("\\|", -1), 4);
			Arrays.setAll(text, i -> Objects.toString(text[i], ""));
			Block b = world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
			b.setLines(text);
			p.lookAt(b);
		}
		case "look" -> p.lookAt(world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
		case "click" -> pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getTargetBlock(null, 10)));
		case "break" -> {
			BlockBreakEvent e = new BlockBreakEvent(p.getTargetBlock(null, 10), p);
			pluginManager.callEvent(e);
			if (!e.isCancelled()) e.getBlock().setType(Material.AIR);
		}
		case "slot" -> {
			if (p.getOpenInventory() == null) {
				System.out.println(w[1] + " has no inventory open");
				return;
			}
			int slot = Integer.parseInt(w[2]);
			InventoryClickEvent e = new InventoryClickEvent(p, p.getOpenInventory(), slot);
			pluginManager.callEvent(e);
			if (!e.isCancelled() && e.getCurrentItem() != null) {
				System.out.println(w[1] + " takes " + e.getCurrentItem() + " from slot " + slot);
				e.getInventory().setItem(slot, null);
			}
		}
		default -> System.out.println("not understood: " + line);
		}
	}

	private void command(CommandSender sender, String[] words) {
		org.bukkit.command.Command c = plugin.getCommand(words[0].substring(1));
		if (c == null || !plugin.isEnabled()) {
			System.out.println("unknown command: " + words[0]);
			return;
		}
		// Neither this nor the stub Command looks at the executor's boolean result, whereas Bukkit
		// sends the command's usage message when it returns false.
		c.execute(sender, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
	}
}
