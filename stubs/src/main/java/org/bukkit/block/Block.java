// Stand-in for the Bukkit server API: one block of the world; a SIGN block holds four lines.
// Each change is printed on the stand-in server's console.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	String[] lines = { "", "", "", "" };

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public Location getLocation() { return new Location(world, x, y, z); }
	public Material getType() { return type; }
	public String[] getLines() { return lines.clone(); }

	public BlockState getState() { return type == Material.SIGN ? new Sign(this) : new BlockState(this); }

	public void setType(Material type) {
		this.type = type;
		lines = new String[] { "", "", "", "" };
		printChange();
	}

	/** Makes this block a sign with these lines. */
	public void setLines(String[] signLines) {
		type = Material.SIGN;
		lines = signLines.clone();
		printChange();
	}

	private void printChange() {
		System.out.println("block " + x + " " + y + " " + z + ": " + type + (type == Material.SIGN ? " " + String.join("|", lines) : ""));
	}

	public void breakNaturally() { setType(Material.AIR); }
}
