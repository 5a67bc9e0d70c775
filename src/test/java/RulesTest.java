/*
 * Steps single game rules on a game whose own loop thread is stopped, so nothing moves between the
 * test's steps. A test writes the saved info file, sets the game's fields by name and calls one
 * step method such as getData, initStage or bokuDrive, then reads fields, labels or the saved info
 * back. The shared helpers first build a stopped game from a saved stage, then put Boku past the
 * left edge so a race ends, or feed the speed bar either an adjustment or a wheel event.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, stepped on a game whose own thread is stopped. */
class RulesTest {
	/** Two blocks, a three-step pit with a moving board and a one-step pit without one. */
	static final String OBJECTS = "activeblks=2:blkcx0=5300:blkcy0=20:blkcz0=0:blkwidth0=60:blkheight0=50:isfixed0=0"
			+ ":blkcx1=5450:blkcy1=0:blkcz1=0:blkwidth1=70:blkheight1=100:isfixed1=1:activepits=2:isexistmbd0=1"
			+ ":pitsteps0=3:pitcx00=6000:pitcy00=-130:pitcz00=0:pitwidth00=100:pitheight00=50:pitcx01=6000"
			+ ":pitcy01=-70:pitcz01=0:pitwidth01=220:pitheight01=60:pitcx02=6000:pitcy02=0:pitcz02=0:pitwidth02=380"
			+ ":pitheight02=70:isexistmbd1=0:pitsteps1=1:pitcx10=6600:pitcy10=0:pitcz10=0:pitwidth10=120"
			+ ":pitheight10=50:mbdcx0=6000:mbdcy0=0:mbdcz0=0:mbdwidth0=120:mbdheight0=16:mbdvx0=5:mbcdir0=-1:";

	/** A stopped game whose stage is the saved one in info, as a race from it starts. */
	static Game stopped(String info) throws Exception {
		Game g = Game.start(Game.SMALL);
		// The thread is stopped before the file is written and the fields are set, so the loop
		// cannot overwrite them before initStage reads them.
		g.stopThread();
		Files.write(Game.INFO, Game.small(info).getBytes("UTF-8")); // the window's own size
		g.set("gameStatus", 1);
		g.set("gameBeginPos", 1);
		g.call("initStage");
		return g;
	}

	/** Boku falls behind the left edge with these figures; returns the best record's journey. */
	static int gameOver(Game g, int chJourney) throws Exception {
		// The start time set 10.5 s back counts as 10 whole seconds in the score. A stage left
		// edge of 1100 is past Boku's CX of 1000, so a single bokuDrive ends the race.
		g.set("gameStatus", 2);
		g.set("ch_bokuJourneyCX", chJourney);
		g.set("gotRubies", 2);
		g.set("killedDogs", 1);
		g.set("currBcn", 3);
		g.set("begunTime", System.currentTimeMillis() - 10500);
		g.set("stgLeftX", 1100);
		g.boku().CX = 1000;
		g.call("bokuDrive");
		return Game.info("chstartcx");
	}

	@Test
	void bestRecordIsReplacedOnlyByAHigherScore() throws Exception {
		try (Game g = stopped(Game.saved(5000, 1, 0, 0, 0, Game.CLEAN))) {
			// 1000 + 2 * 10 * 3 - 1 * 100 * 3 - 10 s * 10 = 660
			assertEquals(660, gameOver(g, 660), "a tie keeps the best record");
			// The stored record now has 659, below the new score of 660, so the record is replaced
			// and its journey reads back as 1000.
			assertEquals(1000, gameOver(g, 659));
			assertEquals(2, Game.info("chrubies"));
			assertEquals(1, Game.info("chdogs"));
			assertEquals(3, Game.info("chbcn"));
			assertEquals(10, Game.info("chtime") / 1000);
		}
		// a clear weighs the best record by the same rule: a higher one stays
		String info = Game.saved(41600, 9, 3, 1, 60000, Game.CLEAN).replace("chstartcx=0", "chstartcx=41000")
				.replace("chtime=0", "chtime=14000");
		// The stored best record (41000, 14 s) outscores this clear, so after the clear it is left
		// as it was.
		try (Game g = Game.race(info)) {
			g.press(KeyEvent.VK_RIGHT);
			g.until(() -> g.status() == 3, 5000);
			// Status 3 comes before the file is written, so the test waits again until startcx has
			// been reset to 0.
			g.until(() -> Game.info("startcx") == 0, 2000); // the clear has written its result
			assertEquals(41000, Game.info("chstartcx"));
			assertEquals(14000, Game.info("chtime"));
		}
	}

	@Test
	void savedStageComesBackWhole() throws Exception {
		String info = Game.saved(5000, 1, 0, 0, 0, OBJECTS);
		try (Game g = stopped(info)) {
			gameOver(g, 0);
			String saved = Game.info();
			// Only the part from activeblks on is compared: the blocks, pits and moving board
			// written back must match the ones read, character for character.
			assertEquals(info.substring(info.indexOf("activeblks")), saved.substring(saved.indexOf("activeblks")));
		}
	}

	@Test
	void readingInfoKeepsItsBounds() throws Exception {
		try (Game g = stopped(Game.saved(5000, 1, 0, 0, 0, Game.CLEAN))) {
			// The counts run past the stage's objects and the width is below 500, so getData must
			// reset each count to 0 and fall back to the screen width.
			String bad = Game.saved(5000, 1, 0, 0, 0, "activeblks=7:activepits=4:").replace("isbokuonblk=0", "isbokuonblk=1")
					.replace("isbokuonmbd=0", "isbokuonmbd=1").replace("onblkblk=0", "onblkblk=9")
					.replace("onmbdpit=0", "onmbdpit=5").replace("width=1200", "width=400");
			Files.write(Game.INFO, bad.getBytes("UTF-8"));
			g.call("getData");
			for (String count : new String[] { "c_activeBlks", "c_activePits", "c_isBokuOnBlk", "c_onblkBlk",
					"c_isBokuOnMbd", "c_onmbdPit" })
				assertEquals(0, g.<Integer>get(count), count);
			assertEquals(MainPanel.PanelWIDTH, MainPanel.userPanelWIDTH, "below 500 wide");
			assertEquals(600, MainPanel.userPanelHEIGHT);
			assertEquals(5000, g.<Integer>get("bokuJourneyCX"));

			// The unreadable start position stops reading there. The height read before it is
			// kept, and the journey keeps its earlier value.
			Files.write(Game.INFO, bad.replace("startcx=5000", "startcx=5x").replace("height=600", "height=450").getBytes("UTF-8"));
			g.call("getData");
			assertEquals(450, MainPanel.userPanelHEIGHT, "read up to the bad number");
			assertEquals(5000, g.<Integer>get("bokuJourneyCX"));

			Files.delete(Game.INFO);
			// Height is zeroed first, so the screen height can only have come from the read with
			// no file.
			MainPanel.userPanelHEIGHT = 0;
			g.call("getData");
			assertEquals(MainPanel.PanelHEIGHT, MainPanel.userPanelHEIGHT, "no file: the screen's size");
		}
	}

	@Test
	void speedBarsRiseOnlyDuringARace() throws Exception {
		try (Game g = stopped(Game.saved(5000, 1, 0, 0, 0, Game.CLEAN))) {
			Scrollbar bar = g.get("sBar");
			for (boolean wheel : new boolean[] { false, true }) {
				// While racing, the bar only rises: a move to 1 stays at 3. A move to 5 makes
				// baseVX 9, and level 4 gives 8. Outside a race the bar may fall, but never below
				// the base level of 4.
				g.set("speedLevel", 3);
				g.set("gameStatus", 2);
				move(g, bar, 1, wheel);
				assertEquals(3, bar.getValue(), "not down while racing");
				move(g, bar, 5, wheel);
				assertEquals(5, g.<Integer>get("speedLevel"));
				assertEquals(9, g.<Integer>get("baseVX"));
				g.set("gameStatus", 0);
				g.set("baseSpeedLevel", 4);
				move(g, bar, 2, wheel);
				assertEquals(4, bar.getValue(), "not below the base level");
				assertEquals(8, g.<Integer>get("baseVX"));
				move(g, bar, 3, wheel);
				assertEquals(4, g.<Integer>get("speedLevel"));
			}
		}
	}

	static void move(Game g, Scrollbar bar, int to, boolean wheel) throws Exception {
		if (wheel) {
			// The wheel turn is the gap to the target, so one event covers the whole move.
			g.send(bar, new MouseWheelEvent(bar, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, to - bar.getValue()));
		} else {
			bar.setValue(to);
			g.send(bar, new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, to));
		}
	}

	@Test
	void onlyACharchedJumpStarts() throws Exception {
		try (Game g = stopped(Game.saved(5000, 1, 0, 0, 0, Game.CLEAN))) {
			Boku boku = g.boku();
			// Up and Space each start a jump only from a charged state (isPreJump). Down or
			// Control, held while the jump key is released, cancels the charge.
			for (int key : new int[] { KeyEvent.VK_UP, KeyEvent.VK_SPACE }) {
				boku.isJumping = false;
				g.key(key);
				assertFalse(boku.isJumping, "no charge, no jump");
				for (int cancel : new int[] { KeyEvent.VK_DOWN, KeyEvent.VK_CONTROL }) {
					boku.isPreJump = true;
					g.press(cancel);
					g.release(key);
					g.release(cancel);
					assertFalse(boku.isJumping || boku.isPreJump, "cancelled");
				}
				// a ruby is lost only with dogs around, and never below 0
				for (int[] dogsRubies : new int[][] { { 0, 2, 2 }, { 1, 2, 1 }, { 1, 0, 0 } }) {
					g.set("bokuAroundDogs", dogsRubies[0]);
					g.set("gotRubies", dogsRubies[1]);
					boku.isJumping = false;
					boku.isPreJump = true;
					g.release(key);
					assertTrue(boku.isJumping);
					assertEquals(dogsRubies[2], g.<Integer>get("gotRubies"));
				}
			}
		}
	}

	@Test
	void aBlockLandedOnKillsTheDogUnderIt() throws Exception {
		try (Game g = stopped(Game.saved(5000, 1, 0, 0, 0, OBJECTS))) {
			// The dog stands at the loose block's x. Boku falls from above the block's top at 70,
			// lands on it and drives it down, so its centre goes from 20 to 0.
			g.<int[]>get("dogCX")[0] = 5300;
			g.<int[]>get("dogVX")[0] = -4;
			g.<boolean[]>get("dogAlive")[0] = true;
			g.set("aliveDogs", 1);
			Boku boku = g.boku();
			boku.CX = 5300; // above the loose block, whose top is at 70, and falling
			boku.CY = 112;
			boku.isJumping = true;
			boku.VY0 = 0;
			boku.jTimes = 3;
			g.set("isBokuOnGrnd", false);
			g.call("bokuDrive");
			assertFalse(g.<boolean[]>get("dogAlive")[0]);
			assertEquals("1", g.label("lblKDogValue"));
			assertEquals(0.0, g.<double[]>get("blkCY")[0]);
		}
	}

	@Test
	void projection() {
		// The eye stands 800 in front of the origin, with eyeLen 800, so the origin projects at
		// scale 1. The second point lies 1600 deep, so its scale is 0.5. Its x of 100 lands at 50.
		// Its y, 200 above the eye, lands at 37 - 100 - 37 = -100, because screen y grows
		// downward. A point at z 900 lies behind the eye and is not shown.
		Projector.eyeX = 0;
		Projector.eyeY = 37;
		Projector.eyeZ = 800;
		Projector.eyeLen = 800;
		Projector.alpha = 0;
		Projector.beta = Math.PI / 2;
		Projector.gamma = 0;
		Projector.setScrn();
		Projector p = new Projector();
		assertTrue(p.displayPos(0, 0, 0));
		assertEquals(0, p.dcx);
		assertEquals(37, p.dcy);
		assertEquals(1.0, p.ppr, 1e-9);
		assertTrue(p.displayPos(100.0, 237.0, -800.0)); // twice as deep: half as far from the centre
		assertEquals(50, p.dcx);
		assertEquals(-100, p.dcy);
		assertEquals(0.5, p.ppr, 1e-9);
		assertFalse(p.displayPos(0, 0, 900), "behind the eye");
	}
}
