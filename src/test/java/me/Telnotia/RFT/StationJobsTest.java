/*
 * Runs the plug-in's station commands, sign clicks, selector slots and restarts through the stub
 * Server, and checks the printed console text and the saved files. run points System.out at a
 * buffer, clears the plug-in's static station and request maps, and feeds the script lines to one
 * server run, which ends by disabling the plug-in and writing world.txt. Tests that call run twice
 * share the temporary folder, so the second run loads what the first saved, as a restarted server
 * would. The has and lacks helpers assert on substrings of the captured output.
 */
package me.Telnotia.RFT;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plug-in, run through the stand-in server as a person runs it from the console: the
 * server loads the plug-in from target/classes, and each test checks what the console prints.
 */
class StationJobsTest {
	/** Alex owns station 0 "Home" at 0 64 0, Bea station 1 "Away" at 30 64 40; 50 blocks apart. */
	static final String[] TWO_STATIONS = { "join Alex", "join Bea", "money Alex 1000", "money Bea 1000",
			"sign Alex 0 64 0 Home|STATION", "Alex /station create", "sign Bea 30 64 40 Away|STATION", "Bea /station create" };
	/** Home is linked to Away with a ticket of 5 and a track of 5 (50 blocks, 1 a step of 10). */
	static final String[] LINKED = with(TWO_STATIONS, "look Alex 0 64 0", "Alex /station link 1 5", "Bea /station accept Alex");

	/**
	 * JUnit gives each test a new empty folder, and every run inside one test uses that same
	 * folder.
	 */
	@TempDir
	File dir;

	/**
	 * Returns a new array holding first's lines followed by more's; neither argument is changed,
	 * so the shared constants stay intact for other tests.
	 */
	static String[] with(String[] first, String... more) {
		List<String> all = new ArrayList<>(Arrays.asList(first));
		all.addAll(Arrays.asList(more));
		return all.toArray(new String[0]);
	}

	/** Starts the stand-in server in dir with the plug-in, as a fresh server would, and runs the lines. */
	String run(boolean vault, String... lines) throws Exception {
		// Main's static maps would otherwise keep stations and pending requests from an earlier
		// run in this JVM, and a second run must start only from what was saved.
		Main.STATIONS.clear();
		Main.STATION_REQUESTS.clear();
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The server, the stub blocks, the players and the economy all print through System.out,
		// so everything they print lands in out.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			// Lines are joined with newlines so the server reads one action per readLine until the
			// string ends.
			new Server(dir).run("target/classes", vault, new BufferedReader(new StringReader(String.join("\n", lines))));
		} finally {
			// Restored in finally so that a failing run does not leave the console redirected for
			// later tests.
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * The usual case: Vault is present and its in-memory economy is registered.
	 */
	String run(String... lines) throws Exception { return run(true, lines); }

	static void has(String out, String... expected) {
		// A substring check whose failure message prints the whole output, to show what was
		// printed instead.
		for (String e : expected) assertTrue(out.contains(e), "expected «" + e + "» in:\n" + out);
	}

	static void lacks(String out, String... unexpected) {
		for (String e : unexpected) assertFalse(out.contains(e), "unexpected «" + e + "» in:\n" + out);
	}

	/**
	 * The server gives each plug-in the folder plugins/<name from plugin.yml>, and this plug-in
	 * keeps its options and stations there.
	 */
	File config() { return new File(dir, "plugins/RFT/config.yml"); }

	@Test
	void enableLoadsTheSavedStationsAndOptions() throws Exception {
		run(LINKED);
		// The first run saved stationPrice: 100, and rewriting it to 7 checks that a restart reads
		// the option from the file.
		Files.writeString(config().toPath(), Files.readString(config().toPath()).replace("stationPrice: 100", "stationPrice: 7"));
		String out = run("join Alex", "Alex /station", "look Alex 0 64 0", "click Alex");
		// "costs: 7)" is the help text's station price, and slot 10 is the reloaded link to Away
		// with its ticket of 5.
		has(out, "costs: 7)", "slot 10: PAPER §31 [§7Travel to §2Away§7., §7Ticket price: 5 coins.]");
		has(Files.readString(config().toPath()), "trackLayingPrice: 1", "ownerTicketYield: 50");
	}

	@Test
	void enableWithoutVaultDisablesThePlugin() throws Exception {
		run(TWO_STATIONS);
		// Without Vault the plug-in is disabled, so no message reaches Alex and the server answers
		// /station as unknown.
		String out = run(false, "join Alex", "Alex /station", "sign Alex 5 64 5 New|STATION", "Alex /station create");
		lacks(out, "[Alex]");
		has(out, "unknown command: /station");
		// The stations saved by the first run are still in the config after the run without Vault.
		has(Files.readString(config().toPath()), "name: Home", "name: Away");
	}

	@Test
	void disableSavesEveryStation() throws Exception {
		// Bea travels once from Home, so Home's visitor count is 1 when the disable saves it.
		run(with(LINKED, "look Bea 0 64 0", "click Bea", "slot Bea 10"));
		String saved = Files.readString(config().toPath());
		// Stub players get a UUID from the bytes of their name, so a new Player named Alex has
		// Alex's id.
		has(saved, "name: Home", "name: Away", "price: 5", "origin: 0", "destination: 1", "x: 30", "z: 40",
				"world: world", "totalVisitors: 1", "owner: " + new org.bukkit.entity.Player("Alex", null).getUniqueId());
	}

	@Test
	void helpGoesToAnyoneButSubcommandsNotToTheConsole() throws Exception {
		// "/station" and "/station link" are typed by the console, which gets the help text but no
		// red error for the subcommand.
		String out = run("join Alex", "Alex /station", "/station", "/station link");
		has(out, "[Alex] §eReal Fast Travel", "costs: 100)", "[CONSOLE] §eReal Fast Travel");
		lacks(out, "[CONSOLE] §c");
	}

	@Test
	void createMakesAStationSign() throws Exception {
		// Alex pays 100 of his 150 for the station, leaving 50; the sign's lines become the name,
		// the coloured header, id 0 and a divider.
		String out = run("join Alex", "money Alex 150", "sign Alex 0 64 0 Home|STATION", "Alex /station create");
		has(out, "balance Alex: 50.0", "block 0 64 0: SIGN Home|§3[STATION]|0|=-=-=-=-=-=", "[Alex] §aYou have successfully purchased");
	}

	@Test
	void createRefusesWithoutASignTheRightLinesOrTheMoney() throws Exception {
		// Four tries: the empty block at Alex's feet, an empty first line, a lower-case header,
		// and a proper sign with no money, because Alex was never given any.
		String out = run("join Alex", "Alex /station create", "sign Alex 0 64 0 |STATION", "Alex /station create",
				"sign Alex 1 64 0 Home|station", "Alex /station create", "sign Alex 2 64 0 Home|STATION", "Alex /station create");
		has(out, "[Alex] §cPlease create a sign", "[Alex] §cType the name of the station on the first line", "can't afford to buy a station liscence! The price is: 100 coins");
		lacks(out, "[STATION]");
	}

	@Test
	void freedStationIdsAreReused() throws Exception {
		// TWO_STATIONS used ids 0 and 1; after 0 is destroyed the new station takes 0 again, shown
		// on the sign's third line.
		String out = run(with(TWO_STATIONS, "Alex /station destroy 0", "sign Alex 5 64 5 New|STATION", "Alex /station create"));
		has(out, "block 5 64 5: SIGN New|§3[STATION]|0|");
	}

	@Test
	void linkSendsARequestToTheDestinationOwner() throws Exception {
		// The request starts from the station sign Alex looks at; Bea owns destination 1, so she
		// receives it.
		String out = run(with(TWO_STATIONS, "look Alex 0 64 0", "Alex /station link 1 5"));
		has(out, "[Alex] §aLink request sent.", "[Bea] §eSTATION REQUEST", "(id: 1)", "Use the command '/station accept Alex'");
	}

	@Test
	void linkChecksItsArgumentsTheSignAndTheOwners() throws Exception {
		// In order: missing price, non-numeric price, non-numeric id, unknown id 9, Alex at Bea's
		// station, Alex offline, air, a sign without the header, then two headed signs with a bad
		// and an unknown id.
		String out = run(with(TWO_STATIONS, "look Alex 0 64 0", "Alex /station link 1", "Alex /station link 1 x",
				"Alex /station link x 5", "Alex /station link 9 5", "look Alex 30 64 40", "Alex /station link 0 5",
				"look Bea 30 64 40", "quit Alex", "Bea /station link 0 5", "look Bea 9 64 9", "Bea /station link 0 5",
				"sign Bea 6 64 6 Shop|Sale|x", "Bea /station link 0 5", "sign Bea 7 64 7 Fake|§3[STATION]|x", "Bea /station link 0 5", "sign Bea 8 64 8 Fake|§3[STATION]|9", "Bea /station link 0 5"));
		has(out, "[Alex] §cUsage: /station link", "[Alex] §cThe price must be a whole number!", "[Alex] §cPlease enter the destination's station id",
				"[Alex] Invalid destination id!", "[Alex] §cYou do not own this station!", "[Bea] The owner of the destination station is offline!",
				"[Bea] §cYou aren't looking at a sign!", "[Bea] §cInvalid sign format!", "block 7 64 7: AIR", "[Bea] Invalid station id format!", "block 8 64 8: AIR");
		// Only signs carrying the station header are destroyed for a bad id, so the plain sign at
		// 6 64 6 stays.
		lacks(out, "STATION REQUEST", "block 6 64 6: AIR");
	}

	@Test
	void aStationHasAtMostFourConnectionsAndAPlayerOnePendingRequest() throws Exception {
		List<String> lines = new ArrayList<>(Arrays.asList("join Alex", "join Bea", "money Alex 10000", "money Bea 10000",
				"sign Alex 0 64 0 Home|STATION", "Alex /station create"));
		// Each round builds station i for Bea, sends the same link twice, where the second is
		// refused as pending, and accepts; round 5 hits the limit of four.
		for (int i = 1; i <= 5; i++) {
			lines.addAll(List.of("sign Bea " + i + " 64 0 S" + i + "|STATION", "Bea /station create",
					"look Alex 0 64 0", "Alex /station link " + i + " 1", "Alex /station link " + i + " 1", "Bea /station accept Alex"));
		}
		String out = run(lines.toArray(new String[0]));
		has(out, "[Alex] §cYou already have a pending link request.", "[Alex] §cYour station already has 4 outgoing connections, the maximum!");
		// Splitting on the message gives one more part than it occurs, so 5 parts mean four
		// connections were made.
		assertTrue(out.split("Connection created!").length == 5, out);
	}

	@Test
	void acceptAddsTheConnectionAndChargesTheRequesterTheTrack() throws Exception {
		// After LINKED, Bea accepts again with no request pending; then Alex asks for a link to
		// station 2, which Bea destroys before she accepts.
		String out = run(with(LINKED, "Bea /station accept Alex", "sign Bea 9 64 9 New|STATION", "Bea /station create",
				"look Alex 0 64 0", "Alex /station link 2 5", "Bea /station destroy 2", "Bea /station accept Alex"));
		// Alex: 1000, minus 100 for Home, minus 5 of track for the 50 blocks to Away, gives 895.
		has(out, "balance Alex: 895.0", "[Bea] §aConnection created!");
		// Two refusals follow the first connection: the repeated accept and the accept after
		// station 2 is gone. Because the server prints exceptions as "error:", its absence shows
		// that neither threw.
		assertTrue(out.substring(out.indexOf("Connection created!")).split("That person has not requested").length == 3, out);
		lacks(out, "error:");
	}

	@Test
	void acceptRemovesTheConnectionAgainWhenTheRequesterCannotPay() throws Exception {
		// Alex has 102, so 2 after buying Home, which is short of the 5 of track. The failed
		// accept leaves his selector with no destinations; after 3 more coins a later accept
		// charges the 5 and leaves 0.0.
		String out = run("join Alex", "join Bea", "money Alex 102", "money Bea 1000", "sign Alex 0 64 0 Home|STATION", "Alex /station create",
				"sign Bea 30 64 40 Away|STATION", "Bea /station create", "look Alex 0 64 0", "Alex /station link 1 5",
				"Bea /station accept", "Bea /station accept Alex", "click Alex", "money Alex 3", "Bea /station accept Alex", "Bea /station accept Alex");
		has(out, "[Bea] §cUsage: /station accept", "[Bea] §cYou can't afford to buy this connection. It costs 5",
				"No destinations!", "balance Alex: 0.0", "[Bea] §aConnection created!");
	}

	@Test
	void checkpriceQuotesDistanceAndTrackPrice() throws Exception {
		// Home to Away is sqrt(30² + 40²) = 50 blocks, quoted as 5 at 1 per 10 blocks. Bea is
		// refused at Alex's Home, and at a sign without the header, which is kept.
		String out = run(with(TWO_STATIONS, "look Alex 0 64 0", "Alex /station checkprice 1", "Alex /station checkprice 9", "look Bea 0 64 0", "Bea /station checkprice 1",
				"sign Bea 6 64 6 Shop|Sale|9", "Bea /station checkprice 1"));
		has(out, "[Alex] Distance: 50 \nConnection price: 5", "[Alex] §cDestination station not found", "[Bea] §cyou dont own the station", "[Bea] Invalid station id format!");
		lacks(out, "block 6 64 6: AIR");
	}

	@Test
	void destroyBreaksTheSignAndRemovesConnectionsToIt() throws Exception {
		// First a non-numeric id, then an unknown id, then Bea's own Away; Alex is told that Home
		// lost its link, and his selector shows no destinations.
		String out = run(with(LINKED, "Bea /station destroy x", "Bea /station destroy 9", "Bea /station destroy 1", "click Alex"));
		has(out, "[Bea] §cPlease enter the station id", "[Bea] §cInvalid station ID!", "[Bea] §aThe station has been destroyed.",
				"block 30 64 40: AIR", "[Alex] §cSTATION DELETED | §4The station named Away has been destroyed. Your station named Home has lost a connection.",
				"slot 13: BARRIER §4No destinations!");
	}

	@Test
	void clickingAStationSignOpensTheSelector() throws Exception {
		// Slot 10 holds the link to Away, and the compass in slot 22 describes the clicked station
		// itself.
		String out = run(with(LINKED, "click Alex"));
		has(out, "Alex opens §2Destination Selector:", "slot 10: PAPER §31 [§7Travel to §2Away§7., §7Ticket price: 5 coins.]",
				"slot 22: COMPASS §30 [§7Owner: Alex, §7Name: Home, §7Total outgoing users: 0]");
	}

	@Test
	void theSelectorShowsInvalidStationsAndDestroysBadMarkers() throws Exception {
		// The two headed signs with numbers (9, which has no station, and 0, whose station stands
		// at 0 64 0) each show the invalid barrier; the one with "x" is broken.
		String out = run(with(TWO_STATIONS, "sign Alex 5 64 5 X|§3[STATION]|9", "click Alex", "sign Alex 6 64 6 X|§3[STATION]|0", "click Alex",
				"sign Alex 7 64 7 X|§3[STATION]|x", "click Alex"));
		assertTrue(out.split("slot 13: BARRIER §4Invalid station!").length == 3, out);
		has(out, "block 7 64 7: AIR", "[Alex] §cYou interacted with an invalid station sign, so the sign was destroyed.");
	}

	@Test
	void stationSignsCannotBeBroken() throws Exception {
		// Breaking the station sign is refused, while the plain sign at 5 64 5 breaks normally.
		String out = run(with(TWO_STATIONS, "look Alex 0 64 0", "break Alex", "sign Alex 5 64 5 plain", "break Alex"));
		has(out, "[Alex] §cYou can't break station signs!", "block 5 64 5: AIR");
		lacks(out, "block 0 64 0: AIR");
	}

	@Test
	void travelChargesTheTicketTeleportsAndPaysTheOwner() throws Exception {
		// Alex opening Away's selector in between must not disturb Bea's selector, and her click
		// on the compass at slot 22 starts no travel.
		String out = run(with(LINKED, "look Bea 0 64 0", "click Bea", "look Alex 30 64 40", "click Alex", "slot Bea 22", "slot Bea 10", "look Bea 0 64 0", "click Bea"));
		// Bea: 1000 − 100 − 5 ticket = 895. Alex: 895 + 2, his share of the 5-coin ticket at
		// ownerTicketYield 50.
		has(out, "balance Bea: 895.0", "Bea is teleported to world 30.0 63.0 40.0", "balance Alex: 897.0",
				"[Alex] §eSomeone just used one of your RFT stations. You have earned 2 coins", "Total outgoing users: 1]");
		// No "takes" line means the plug-in cancels these clicks, so the stub server never moves
		// an item out of the selector.
		lacks(out, "takes");
	}

	@Test
	void travelNeedsTheTicketPrice() throws Exception {
		// Cy has no money, so the 5-coin ticket is refused and he is not teleported.
		String out = run(with(LINKED, "join Cy", "look Cy 0 64 0", "click Cy", "slot Cy 10"));
		has(out, "[Cy] §cYou can't afford that ticket! It costs §65 coins");
		lacks(out, "Cy is teleported");
	}

	@Test
	void ownerTicketYieldIsClampedToZeroToHundred() throws Exception {
		String[] travel = with(LINKED, "look Bea 0 64 0", "click Bea", "slot Bea 10");
		config().getParentFile().mkdirs();
		// The config holds only this option. 150 is clamped to 100, so Alex earns the whole 5, and
		// -100 is clamped to 0, so he earns nothing.
		Files.writeString(config().toPath(), "options:\n  ownerTicketYield: 150\n");
		has(run(travel), "You have earned 5 coins");
		Files.writeString(config().toPath(), "options:\n  ownerTicketYield: -100\n");
		has(run(travel), "You have earned 0 coins");
	}

	@Test
	void enableDestroysStationsWhoseWorldOrSignIsGoneOrNoStationSign() throws Exception {
		run(with(LINKED, "sign Bea 60 64 60 Fourth|STATION", "Bea /station create", "sign Bea 50 64 50 Third|STATION", "Bea /station create"));
		File world = new File(dir, "world.txt");
		// world.txt lines read "x y z line1|line2|line3|line4"; this drops Away's sign and turns
		// Third's header into plain text.
		Files.writeString(world.toPath(), Files.readString(world.toPath()).replaceAll("(?m)^30 64 40 .*\n", "").replace("50 64 50 Third|§3[STATION]", "50 64 50 Third|plain"));
		// The lazy match runs from "name: Fourth" to its next "world: ", so only Fourth's world
		// becomes one the server lacks.
		Files.writeString(config().toPath(), Files.readString(config().toPath()).replaceFirst("(name: Fourth(?s:.*?)world: )world", "$1gone"));
		String out = run("join Alex", "look Alex 0 64 0", "click Alex");
		// On enable, Third's sign is broken, and Home, having lost Away, has no destinations left.
		has(out, "block 50 64 50: AIR", "No destinations!");
		lacks(Files.readString(config().toPath()), "Away", "Third", "Fourth");
	}
}
