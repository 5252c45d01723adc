// Stand-in for the Bukkit server API: a copy of a sign's four lines; update() writes them back to the block.
package org.bukkit.block;

public class Sign extends BlockState {
	private final String[] lines;

	Sign(Block block) {
		super(block);
		lines = block.getLines();
	}

	public String getLine(int i) { return lines[i]; }
	public void setLine(int i, String line) { lines[i] = line; }
	public void update() { block.setLines(lines); }
}
