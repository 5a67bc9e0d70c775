/*
 * Drives the running game end to end through Game: each test launches Main with a prepared
 * info.txt or none, sends keys, clicks and control events on the event thread, then checks what
 * shows by counting or locating colours in finished frames, by reading panel fields and label
 * texts through reflection, by reading keys back from info.txt and by asking MidiEngine which tune
 * runs. All tests share info.txt in the working directory and MidiEngine's static state, so each
 * one closes its Game in try-with-resources, which stops the game thread, disposes the window and
 * stops the music.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.KeyEvent;
import org.junit.jupiter.api.Test;

/** One test for each job of the program, run as a user runs it. */
class JobsTest {
	/**
	 * Matched within 8 a channel by Game.near, so SKY, 0x87ceeb, also counts pixels up to
	 * 0x8fd6f3.
	 */
	static final int SKY = 0x87ceeb, GROUND = 0x553333, BOARD = 0xd4a017, INFO0 = 0x88ccff,
			INFO1 = 0x66aadd, START = 0x33cc33, GO = 0x00e5e5, BOKU = 0x2244ff, LEVELUP = 0xff9900;

	@Test
	void start() throws Exception {
		// A null info deletes info.txt, so this checks the title as the game builds it with no
		// saved file.
		try (Game g = Game.launch(null)) {
			g.until(() -> g.<Boolean>get("isAppRunning"), 20000);
			// May be null while Boku is still off screen, which the walk-in check below allows.
			Rectangle first = g.find(BOKU);
			g.until(g::ready, 10000);
			Rectangle last = g.find(BOKU);
			assertTrue(first == null || first.x < last.x, "Boku walks in from the left");
			// The centre of Boku's bounds must lie within one pixel of mid-stage, e.g. 600 on a
			// 1200 wide stage.
			assertEquals(g.<Integer>get("stageW") / 2, last.x + last.width / 2, 1);
			int[] frame = g.frame();
			for (int rgb : new int[] { SKY, GROUND, BOARD, INFO0, INFO1, START })
				assertTrue(Game.count(frame, rgb) > 0, Integer.toHexString(rgb));
			// A cloud is any pixel with all three channels over 200; a tree is any pixel whose
			// green beats red and blue by over 40.
			boolean cloud = false, tree = false; // both drawn blended into the sky
			for (int p : frame) {
				int r = p >> 16 & 0xff, gr = p >> 8 & 0xff, b = p & 0xff;
				cloud |= r > 200 && gr > 200 && b > 200;
				tree |= gr > r + 40 && gr > b + 40;
			}
			assertTrue(cloud && tree, "clouds and trees");
			// control throws AssertionError when nothing matches, so calling it alone asserts the
			// control exists.
			g.control(Button.class, "Reset");
			assertTrue(g.control(Checkbox.class, "BGM").getState());
			assertTrue(g.control(Checkbox.class, "Sound").getState());
			List list = g.get("lstBeginPos");
			// Both the items and their order are checked; with no saved file the first entry is
			// selected.
			assertArrayEquals(new String[] { "最初から", "続きから" }, list.getItems());
			assertEquals(0, list.getSelectedIndex());
			g.control(Label.class, "獲得ルビー数");
			g.control(Label.class, "亡くなった犬");
			g.control(Label.class, "経過時間(秒)");
			assertTrue(g.<Scrollbar>get("sBar").isVisible() && g.<Scrollbar>get("sBarIni").isVisible());
			assertTrue(g.<Label>get("lblScore").isVisible());
			assertEquals("表示", g.<Button>get("btnDispPrev").getLabel());
			assertEquals("表示", g.<Button>get("btnDispHi").getLabel());
			g.control(Button.class, "更新");
			// Tune 0 loops on the title.
			assertEquals("0 true", Game.music());
		}
	}

	@Test
	void startRace() throws Exception {
		// SMALL is a 500 x 400 window with beginpos 0 and no stage objects.
		try (Game g = Game.launch(Game.SMALL)) {
			g.key(KeyEvent.VK_ENTER); // before the title is ready: ignored
			g.until(g::ready, 20000);
			// Gives a wrongly accepted Enter time to change the status before it is checked.
			Thread.sleep(300);
			assertEquals(0, g.status());
			Rectangle button = g.find(START);
			// Clicks the middle of the bounds of the START colour.
			g.click(button.x + button.width / 2, button.y + button.height / 2);
			// Status 1 is the countdown, shown with the GO colour, before the race status 2.
			g.until(() -> g.status() == 1 && g.count(GO) > 0, 3000);
			g.until(() -> g.status() == 2, 6000);
			// Tune 1 replaces the title tune once the race runs.
			g.until(() -> "1 true".equals(Game.music()), 1000);
			assertEquals("journey", g.label("lblJourney"));
			g.until(() -> "1".equals(g.label("lblTValue")), 3000);
		}
	}

	@Test
	void runAndScroll() throws Exception {
		// A clean stage at startcx 4000, so the 100 m, 110 m and 120 m marks are on screen.
		try (Game g = Game.race(Game.saved(4000, 0, 0, 0, 0, Game.CLEAN))) {
			Label mark100 = g.control(Label.class, "100m");
			// Boku's screen x relative to the 100 m mark, to tell running from mere scrolling.
			int markX = mark100.getX(), bokuX = g.find(BOKU).x - markX;
			g.control(Label.class, "110m");
			g.control(Label.class, "120m");
			Thread.sleep(300);
			assertEquals(markX, mark100.getX(), "no scrolling before Boku moves");
			g.press(KeyEvent.VK_RIGHT);
			g.until(() -> g.boku().VX > 0, 1000);
			g.release(KeyEvent.VK_RIGHT);
			// The mark moves left by over 20 pixels as the stage scrolls.
			g.until(() -> mark100.getX() < markX - 20, 3000);
			// Boku gains on the mark, so he moved through the world and not only the camera.
			assertTrue(g.find(BOKU).x - mark100.getX() > bokuX, "Boku ran");
			// beacon 1 at 100 m passes the middle of the stage
			g.until(() -> g.<Scrollbar>get("sBar").getValue() == 1, 5000);
			g.until(() -> g.count(LEVELUP) > 0, 1000);
			// Compared with System.currentTimeMillis, so it holds wall-clock milliseconds.
			long levelUp = g.get("levUpPauseStartTime");
			double held = g.boku().CX;
			g.press(KeyEvent.VK_RIGHT);
			int[] seen = { 0 };
			// While under a second has passed since the level-up, CX must equal the held value;
			// after that the check passes once CX exceeds it.
			g.until(() -> { // Right is held: Boku stays for a second from the level-up, then runs
				double cx = g.boku().CX;
				if (System.currentTimeMillis() - levelUp > 1000) return cx > held;
				assertEquals(held, cx, "one-second pause");
				seen[0]++;
				return false;
			}, 3000);
			// Without at least one poll inside the pause, the check above would pass without
			// testing it.
			assertTrue(seen[0] > 0, "Boku seen during the pause");
			g.release(KeyEvent.VK_RIGHT);
		}
	}

	@Test
	void jump() throws Exception {
		// bcn 1 at startcx 5000, with no objects nearby.
		try (Game g = Game.race(Game.saved(5000, 1, 0, 0, 0, Game.CLEAN))) {
			Rectangle rest = g.find(BOKU);
			g.press(KeyEvent.VK_UP);
			// More than 20 white pixels while Up is held.
			g.until(() -> g.count(0xffffff) > 20, 1000); // reach and height lines
			// A VY0 of 62 or more counts as fully charged.
			g.until(() -> g.boku().VY0 >= 62, 2000); // fully charged
			g.release(KeyEvent.VK_UP);
			// Screen y grows downward, so a smaller y means Boku is higher.
			g.until(() -> g.find(BOKU).y < rest.y - 50, 2000); // Boku rises
			// He must land at exactly the resting screen height.
			g.until(() -> !g.boku().isJumping && g.find(BOKU).y == rest.y, 3000); // and lands

			double x = g.boku().CX; // the stage scrolls from now on: where Boku stands in the world
			g.press(KeyEvent.VK_SPACE);
			g.press(KeyEvent.VK_O); // trim the jump to the right
			// Both the sideways trim and the charge must build before release.
			g.until(() -> g.boku().jumpVX >= 10 && g.boku().VY0 >= 62, 2000);
			g.release(KeyEvent.VK_O);
			g.release(KeyEvent.VK_SPACE);
			g.until(() -> g.boku().isJumping, 500);
			g.until(() -> !g.boku().isJumping, 3000);
			// More than one body width, 60, to the right of the take-off point.
			assertTrue(g.boku().CX > x + 60, "the trimmed jump went right");

			// K is held with Down, then with Control; once both are released Boku must be on the
			// ground at rest height, not in the air.
			for (int cancel : new int[] { KeyEvent.VK_DOWN, KeyEvent.VK_CONTROL }) {
				g.press(KeyEvent.VK_K);
				g.press(cancel);
				Thread.sleep(200);
				g.release(KeyEvent.VK_K);
				g.release(cancel);
				Thread.sleep(200);
				assertFalse(g.boku().isJumping);
				assertEquals(rest.y, g.find(BOKU).y);
			}
		}
	}

	/**
	 * Two blocks at cx 5300 and 5450, only the second with isfixed 1, and one pit entry at cx 4600
	 * with two steps and a moving board of vx 4.
	 */
	static final String OBJECTS = "activeblks=2:blkcx0=5300:blkcy0=0:blkcz0=0:blkwidth0=60:blkheight0=50:isfixed0=0"
			+ ":blkcx1=5450:blkcy1=0:blkcz1=0:blkwidth1=60:blkheight1=100:isfixed1=1:activepits=1:isexistmbd0=1"
			+ ":pitsteps0=2:pitcx00=4600:pitcy00=-60:pitcz00=0:pitwidth00=100:pitheight00=60:pitcx01=4600:pitcy01=0"
			+ ":pitcz01=0:pitwidth01=240:pitheight01=60:mbdcx0=4600:mbdcy0=0:mbdcz0=0:mbdwidth0=80:mbdheight0=16"
			+ ":mbdvx0=4:mbcdir0=1:";

	@Test
	void stageObjects() throws Exception {
		try (Game g = Game.race(Game.saved(5000, 1, 0, 0, 0, OBJECTS))) {
			// Each of the three colours must cover over 100 pixels.
			for (int rgb : new int[] { 0x4488ee, 0x8888ee, 0x448888 }) // loose block, pit, moving board
				assertTrue(g.count(rgb) > 100, Integer.toHexString(rgb));
			// The bounds of the ground colour reach more than 90 pixels above grndDY, so something
			// of that colour stands on the ground.
			Rectangle fixed = g.find(GROUND);
			assertTrue(fixed.y < g.<Integer>get("grndDY") - 90, "the fixed block stands on the ground");
			// rubies appear only at random: two are laid on the ground ahead
			int[] rubyCX = g.get("rubyCX"), rubyCY = g.get("rubyCY");
			boolean[] alive = g.get("isRubyAlive");
			// Rubies at cx 5100 and 5160, both before the loose block's left face.
			for (int r = 0; r < 2; r++) {
				rubyCX[r] = 5100 + 60 * r;
				rubyCY[r] = 7;
				alive[r] = true;
			}
			g.press(KeyEvent.VK_RIGHT);
			g.until(() -> "2".equals(g.label("lblGRubyValue")), 3000);
			g.until(() -> g.boku().VX == 18, 1000); // 16 and one more for each ruby
			// 2 rubies times 10 times 2 gives 40.
			g.until(() -> "40".equals(g.label("lblBonusValue")), 1000); // 10 a ruby times beacon 2
			// 5240 is the block's cx 5300 less half its width 30 less half of Boku's width 30.
			g.until(() -> Math.abs(g.boku().CX - (5300 - 30 - 30)) <= 1, 1000); // stopped by the loose block
			// He must still be pressed against the block after 100 ms with Right held.
			Thread.sleep(100);
			assertEquals(5300 - 30 - 30, g.boku().CX, 1);
			g.release(KeyEvent.VK_RIGHT);
			// The bottom 90 pixels of the 600 high panel, under the stage; over 200 near-red
			// pixels counts as two icons.
			g.until(() -> { // two ruby icons
				int red = 0;
				java.awt.image.BufferedImage band = g.screen().getSubimage(0, 510, 1200, 90);
				for (int x = 0; x < 1200; x++)
					for (int y = 0; y < 90; y++)
						red += Game.near(band.getRGB(x, y), 0xff0022) ? 1 : 0;
				return red > 2 * 100;
			}, 2000);
			// a dog comes up from behind and catches Boku; jumping then costs a ruby
			g.<int[]>get("dogCX")[0] = (int) g.boku().CX - 150;
			// A dog 150 behind Boku moving right at 4, so it closes on him.
			g.<int[]>get("dogVX")[0] = 4;
			g.<int[]>get("dogDir")[0] = 1;
			g.set("aliveDogs", 1);
			g.<boolean[]>get("dogAlive")[0] = true;
			g.until(() -> g.<Integer>get("bokuAroundDogs") == 1, 2000);
			g.press(KeyEvent.VK_UP);
			// Charging then releasing while caught costs one ruby, 2 down to 1.
			g.until(() -> g.boku().isPreJump, 1000);
			g.release(KeyEvent.VK_UP);
			g.until(() -> "1".equals(g.label("lblGRubyValue")), 1000);
		}
	}

	@Test
	void gameOver() throws Exception {
		// Two rubies saved, in a 500 wide stage.
		try (Game g = Game.race(Game.small(Game.saved(5000, 1, 2, 0, 0, OBJECTS)))) {
			g.press(KeyEvent.VK_RIGHT); // the stage scrolls from now on and Boku falls behind
			g.until(() -> g.boku().VX > 0, 1000);
			g.release(KeyEvent.VK_RIGHT);
			// Status 3 once the scrolling stage leaves Boku behind.
			g.until(() -> g.status() == 3, 8000);
			g.until(() -> g.count(0xaa2222) > 1000, 2000); // game-over message
			// A lost race saves beginpos 1 so the next start can continue from it.
			assertEquals(1, Game.info("beginpos"));
			int journey = Game.info("startcx");
			// The stage's left edge, centre less half of 500, less 60, e.g. stgCenterX 5800 gives
			// 5490, within 10.
			assertEquals(g.<Integer>get("stgCenterX") - 250 - 60, journey, 10);
			assertEquals(2, Game.info("rubies"));
			assertEquals(2, Game.info("bcn"));
			// The two blocks remain while the pit at 4600 is no longer saved.
			assertEquals(2, Game.info("activeblks")); // the pit has scrolled away
			assertEquals(0, Game.info("activepits"));
			// the saved best record scored 0: this one beats it
			assertEquals(journey, Game.info("chstartcx"));
			assertEquals(2, Game.info("chrubies"));
			assertEquals(Game.info("time"), Game.info("chtime"));
			// Status 4 follows, then the title returns.
			g.until(() -> g.status() == 4, 7000);
			g.until(() -> g.count(BOARD) > 1000, 2000); // the title is back
		}
	}

	@Test
	void clear() throws Exception {
		// Beacon 9, 60 s already spent, and a best record of 648 in 14 s that the clear must
		// replace.
		String info = Game.saved(41200, 9, 3, 1, 60000, Game.CLEAN).replace("chstartcx=0", "chstartcx=648")
				.replace("chtime=0", "chtime=14000");
		try (Game g = Game.race(info)) {
			int ground = g.find(GROUND).y;
			g.press(KeyEvent.VK_RIGHT);
			g.until(() -> g.status() == 3, 5000);
			g.release(KeyEvent.VK_RIGHT);
			// The ground drops on screen as the camera rises.
			g.until(() -> g.find(GROUND).y > ground + 150, 3000); // the camera rises
			g.until(() -> g.count(0xff66cc) > 1000, 8000); // thanks message
			assertEquals(4, g.status());
			assertEquals("0 true", Game.music());
			int finish = Game.info("chstartcx");
			// 41667 / 41.67 gives 1000 on the journey label, within 40.
			assertEquals(41667, finish, 40, "the clear's own journey");
			assertEquals(3, Game.info("chrubies"));
			assertEquals(1, Game.info("chdogs"));
			assertEquals(10, Game.info("chbcn"));
			// The saved 60 s plus about 2 s of running, within 2 s.
			assertEquals(62, Game.info("chtime") / 1000, 2);
			// After a clear the saved stage starts over from 0.
			assertEquals(0, Game.info("startcx"));
			g.until(() -> g.status() == 0 && g.<Integer>get("stgCenterX") == 0, 25000); // faded out
		}
	}

	@Test
	void continueStage() throws Exception {
		String info = Game.saved(5000, 1, 3, 1, 60000, OBJECTS).replace("beginpos=1", "beginpos=0")
				.replace("star=0", "star=1");
		try (Game g = Game.start(info)) {
			List list = g.get("lstBeginPos");
			// List.select fires no ItemEvent, so the event is sent to run the game's handler,
			// which writes beginpos 1.
			list.select(1);
			g.send(list, new java.awt.event.ItemEvent(list, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, 1,
					java.awt.event.ItemEvent.SELECTED));
			assertEquals(1, Game.info("beginpos"));
			g.key(KeyEvent.VK_ENTER);
			g.until(() -> g.count(GO) > 0, 3000); // the countdown, from the saved stage
			// The saved 60 s, 3 rubies, 1 dog and star are restored.
			assertEquals("60", g.label("lblTValue"));
			assertEquals("3", g.label("lblGRubyValue"));
			assertEquals("1", g.label("lblKDogValue"));
			assertTrue(g.<Boolean>get("isGotStar"));
			for (int rgb : new int[] { 0x4488ee, 0x8888ee, 0x448888 })
				g.until(() -> g.count(rgb) > 100, 1000);
			g.until(() -> "120".equals(g.label("lblJourneyValue")), 5000); // 5000 / 41.67
			// The timer continues from the saved 60 s.
			g.until(() -> "61".equals(g.label("lblTValue")), 2000);

			// R during the countdown or race returns to the title.
			g.key(KeyEvent.VK_R);
			g.until(() -> g.status() == 0, 1000);
			list.select(0);
			g.send(list, new java.awt.event.ItemEvent(list, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, 0,
					java.awt.event.ItemEvent.SELECTED));
			g.key(KeyEvent.VK_ENTER);
			// The first entry starts fresh: no journey, rubies, dogs, star or pit.
			g.until(() -> "0".equals(g.label("lblJourneyValue")), 6000);
			assertEquals("0", g.label("lblGRubyValue"));
			assertEquals("0", g.label("lblKDogValue"));
			assertFalse(g.<Boolean>get("isGotStar"));
			assertEquals(0, g.count(0x8888ee));
		}
	}

	@Test
	void records() throws Exception {
		// last result: 100 m, 3 rubies and 1 dog at beacon 2, 65.999 s; best: 5000 at beacon 1, 10 s
		String info = Game.saved(4167, 2, 3, 1, 65999, Game.CLEAN).replace("beginpos=1", "beginpos=0")
				.replace("chstartcx=0", "chstartcx=5000").replace("chbcn=0", "chbcn=1").replace("chtime=0", "chtime=10000");
		try (Game g = Game.start(info)) {
			Button prev = g.get("btnDispPrev"), hi = g.get("btnDispHi");
			// push sends ActionEvent straight to the button, which toggles both the panel and its
			// label.
			g.push(prev);
			assertTrue(g.<javax.swing.JLabel>get("lblScorePrevValue").isVisible());
			assertEquals("非表示", prev.getLabel());
			assertEquals("3377", g.label("lblScorePrevValue")); // 4167 + 60 - 200 - 650
			assertEquals("100", g.label("lblJourneyPrevValue"));
			g.push(hi);
			assertTrue(g.<javax.swing.JLabel>get("lblScoreHiValue").isVisible());
			assertEquals("4900", g.label("lblScoreHiValue"));
			g.push(prev);
			assertFalse(g.<javax.swing.JLabel>get("lblScorePrevValue").isVisible());
			assertEquals("表示", prev.getLabel());
			g.push(hi);
			// The second push of hi hides the whole title label lblHi.
			assertFalse(g.<javax.swing.JLabel>get("lblHi").isVisible());

			// 8334 / 41.67 gives 200 once the button reloads info.txt.
			java.nio.file.Files.write(Game.INFO, Game.info().replace("startcx=4167", "startcx=8334").getBytes("UTF-8"));
			g.push(g.control(Button.class, "更新"));
			assertEquals("200", g.label("lblJourneyPrevValue"));

			for (String title : new String[] { "lblPrev", "lblHi" }) {
				javax.swing.JLabel l = g.get(title);
				int x = l.getX(), y = l.getY();
				// A press at 5, 5 then a drag to 25, 45 must move the label by the same 20, 40.
				g.send(l, new java.awt.event.MouseEvent(l, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, x + 5, y + 5, 1, false, 1));
				g.send(l, new java.awt.event.MouseEvent(l, java.awt.event.MouseEvent.MOUSE_DRAGGED, 0, 0, 5, 5, x + 25, y + 45, 1, false, 1));
				assertEquals(new java.awt.Point(x + 20, y + 40), l.getLocation());
			}
			// Drag positions are saved: lblPrev from 0, 0 and lblHi from 240, 0.
			assertEquals(20, Game.info("lblPrevL"));
			assertEquals(40, Game.info("lblPrevT"));
			assertEquals(260, Game.info("lblHiL"));
		}
	}

	@Test
	void settings() throws Exception {
		try (Game g = Game.start(Game.SMALL)) {
			Checkbox bgm = g.control(Checkbox.class, "BGM"), sound = g.control(Checkbox.class, "Sound");
			// setState fires no ItemEvent, so the deselection is sent by hand.
			bgm.setState(false);
			g.send(bgm, new java.awt.event.ItemEvent(bgm, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, bgm,
					java.awt.event.ItemEvent.DESELECTED));
			assertEquals("0 false", Game.music());
			assertEquals(0, Game.info("bgm"));
			// M turns the BGM box and tune 0 back on at once.
			g.key(KeyEvent.VK_M);
			assertEquals("0 true", Game.music());
			assertTrue(bgm.getState());
			assertEquals(1, Game.info("bgm"));
			sound.setState(false);
			g.send(sound, new java.awt.event.ItemEvent(sound, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, sound,
					java.awt.event.ItemEvent.DESELECTED));
			assertEquals(0, Game.info("sound"));
			g.key(KeyEvent.VK_S);
			assertTrue(sound.getState());
			assertEquals(1, Game.info("sound"));

			Scrollbar bar = g.get("sBar"), ini = g.get("sBarIni");
			// Changing sBarIni writes inispeed and restarts the title stage with sBar at 2.
			ini.setValue(2);
			g.send(ini, new java.awt.event.AdjustmentEvent(ini, java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
					java.awt.event.AdjustmentEvent.TRACK, 2));
			assertEquals(2, Game.info("inispeed"));
			g.until(() -> !g.<Boolean>get("isLetGame0") && bar.getValue() == 2, 1000); // the title stage again, at the new speed
			bar.setValue(1);
			g.send(bar, new java.awt.event.AdjustmentEvent(bar, java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
					java.awt.event.AdjustmentEvent.TRACK, 1));
			// sBar snaps back to sBarIni's 2 when set below it.
			assertEquals(2, bar.getValue(), "not below the base level");
			// Three wheel units raise sBar from 2 to 5, with baseVX then 9.
			g.send(bar, new java.awt.event.MouseWheelEvent(bar, java.awt.event.MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0,
					false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3));
			assertEquals(5, bar.getValue());
			assertEquals(9, g.<Integer>get("baseVX"));
			// One wheel unit raises inispeed from 2 to 3 and sBar follows.
			g.send(ini, new java.awt.event.MouseWheelEvent(ini, java.awt.event.MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0,
					false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
			assertEquals(3, Game.info("inispeed"));
			g.until(() -> bar.getValue() == 3, 1000);
		}
	}

	@Test
	void reset() throws Exception {
		try (Game g = Game.race(Game.small(Game.saved(5000, 1, 0, 0, 0, Game.CLEAN)))) {
			// Reset in a race returns to the title, rewinds the stage and plays tune 0.
			g.push(g.control(Button.class, "Reset"));
			g.until(() -> g.status() == 0 && g.<Integer>get("stgCenterX") == 0, 1000);
			g.until(() -> "0 true".equals(Game.music()), 1000);
			// Right scrolls the title stage; R brings stgCenterX back to 0.
			g.press(KeyEvent.VK_RIGHT);
			g.until(() -> g.<Integer>get("stgCenterX") > 0, 2000);
			g.release(KeyEvent.VK_RIGHT);
			g.key(KeyEvent.VK_R);
			g.until(() -> g.<Integer>get("stgCenterX") == 0, 1000);

			g.until(g::ready, 5000); // the start button is back in place
			g.key(KeyEvent.VK_ENTER); // a race from the saved stage, lost on purpose
			g.until(() -> g.status() == 2, 6000);
			g.press(KeyEvent.VK_RIGHT);
			g.until(() -> g.boku().VX > 0, 1000);
			g.release(KeyEvent.VK_RIGHT);
			// Status 4 after the race is lost; Left then returns to the title at once.
			g.until(() -> g.status() == 4, 15000);
			g.key(KeyEvent.VK_LEFT);
			g.until(() -> g.status() == 0 && g.<Integer>get("stgCenterX") == 0, 1000);
		}
	}

	@Test
	void camera() throws Exception {
		try (Game g = Game.start(Game.SMALL)) {
			int ground = g.find(GROUND).y;
			// Shift with slash raises the camera, so the ground drops on screen; backslash lowers
			// it and R restores it.
			g.press(KeyEvent.VK_SHIFT);
			g.press(KeyEvent.VK_SLASH);
			g.until(() -> g.find(GROUND).y > ground + 20, 1000);
			g.release(KeyEvent.VK_SLASH);
			int raised = g.find(GROUND).y;
			g.press(KeyEvent.VK_BACK_SLASH);
			g.until(() -> g.find(GROUND).y < raised, 1000);
			g.release(KeyEvent.VK_BACK_SLASH);
			g.key(KeyEvent.VK_R);
			g.release(KeyEvent.VK_SHIFT);
			g.until(() -> g.find(GROUND).y == ground, 1000);
		}
	}

	@Test
	void window() throws Exception {
		try (Game g = Game.start(Game.SMALL)) {
			// Each entry is a requested size then the expected one: 300 x 200 ends as 500 x 400.
			for (int[] size : new int[][] { { 700, 500, 700, 500 }, { 300, 200, 500, 400 } }) {
				java.awt.EventQueue.invokeAndWait(() -> g.frame.setSize(size[0], size[1]));
				// the result panels write info.txt midway through the resize: wait for its end too
				g.until(() -> Game.info("width") == size[2] && Game.info("height") == size[3]
						&& !g.<Boolean>get("isSizeChange"), 2000);
				int stageW = g.get("stageW"), stageH = g.get("stageH");
				assertEquals(size[2], stageW);
				// The stage is the panel less 90 pixels, Reset sits 12 below it and pixAll holds
				// one int per stage pixel.
				assertEquals(size[3] - 90, stageH);
				assertEquals(stageH + 12, g.control(Button.class, "Reset").getY());
				assertEquals(stageW * stageH, g.<int[]>get("pixAll").length);
			}
			java.awt.EventQueue.invokeAndWait(() -> g.frame.setSize(700, 500));
			g.until(() -> Game.info("width") == 700, 2000);
		}
		// A relaunch from the saved info keeps the 700 x 500 size.
		try (Game g = Game.start(Game.info())) {
			assertEquals(new java.awt.Dimension(700, 500), g.panel.getSize());
		}
		for (String how : new String[] { "escape", "close" }) {
			// A separate JVM, with classes and test-classes on the classpath, runs QuitHelper with
			// escape then close and must exit with 0 within 60 s.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					"classes" + java.io.File.pathSeparator + "test-classes", "QuitHelper", how).inheritIO().start();
			assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS), how);
			assertEquals(0, p.exitValue(), how);
		}
	}

	@Test
	void dateBox() throws Exception {
		try (Game g = Game.start(Game.SMALL)) {
			int x = g.get("dateLeft"), y = g.get("dateTop");
			java.awt.image.BufferedImage[] shown = { null };
			// Over 40 of the 1440 pixels with a blue channel under 100 counts as text drawn.
			g.until(() -> { // date and time written
				shown[0] = g.screen().getSubimage(x, y, 60, 24);
				int dark = 0;
				for (int i = 0; i < 60; i++)
					for (int j = 0; j < 24; j++)
						dark += (shown[0].getRGB(i, j) & 0xff) < 100 ? 1 : 0;
				return dark > 40;
			}, 2000);
			java.awt.image.BufferedImage box = shown[0];
			// Any pixel change within 2.5 s shows the time keeps updating.
			g.until(() -> {
				java.awt.image.BufferedImage now = g.screen().getSubimage(x, y, 60, 24);
				for (int i = 0; i < 60; i++)
					for (int j = 0; j < 24; j++)
						if (now.getRGB(i, j) != box.getRGB(i, j)) return true;
				return false;
			}, 2500); // the seconds go on
		}
	}
}
