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
	static final int SKY = 0x87ceeb, GROUND = 0x553333, BOARD = 0xd4a017, INFO0 = 0x88ccff,
			INFO1 = 0x66aadd, START = 0x33cc33, GO = 0x00e5e5, BOKU = 0x2244ff, LEVELUP = 0xff9900;

	@Test
	void start() throws Exception {
		try (Game g = Game.launch(null)) {
			g.until(() -> g.<Boolean>get("isAppRunning"), 20000);
			Rectangle first = g.find(BOKU);
			g.until(g::ready, 10000);
			Rectangle last = g.find(BOKU);
			assertTrue(first == null || first.x < last.x, "Boku walks in from the left");
			assertEquals(g.<Integer>get("stageW") / 2, last.x + last.width / 2, 1);
			for (int rgb : new int[] { SKY, GROUND, BOARD, INFO0, INFO1, START })
				assertTrue(g.count(rgb) > 0, Integer.toHexString(rgb));
			boolean cloud = false, tree = false; // both drawn blended into the sky
			for (int p : g.<int[]>get("pixAll")) {
				int r = p >> 16 & 0xff, gr = p >> 8 & 0xff, b = p & 0xff;
				cloud |= r > 200 && gr > 200 && b > 200;
				tree |= gr > r + 40 && gr > b + 40;
			}
			assertTrue(cloud && tree, "clouds and trees");
			g.control(Button.class, "Reset");
			assertTrue(g.control(Checkbox.class, "BGM").getState());
			assertTrue(g.control(Checkbox.class, "Sound").getState());
			List list = g.get("lstBeginPos");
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
			assertEquals("0 true", Game.music());
		}
	}

	@Test
	void startRace() throws Exception {
		try (Game g = Game.launch(Game.SMALL)) {
			g.key(KeyEvent.VK_ENTER); // before the title is ready: ignored
			g.until(g::ready, 20000);
			Thread.sleep(300);
			assertEquals(0, g.status());
			Rectangle button = g.find(START);
			g.click(button.x + button.width / 2, button.y + button.height / 2);
			g.until(() -> g.count(GO) > 0, 3000);
			assertEquals(1, g.status());
			g.until(() -> g.status() == 2, 6000);
			assertEquals("1 true", Game.music());
			assertEquals("journey", g.label("lblJourney"));
			g.until(() -> "1".equals(g.label("lblTValue")), 3000);
			g.press(KeyEvent.VK_RIGHT); // keep ahead of the left edge
		}
	}

	@Test
	void runAndScroll() throws Exception {
		try (Game g = Game.race(Game.saved(4000, 0, 0, 0, 0, Game.CLEAN))) {
			Label mark100 = g.control(Label.class, "100m");
			int markX = mark100.getX(), bokuX = g.find(BOKU).x - markX;
			g.control(Label.class, "110m");
			g.control(Label.class, "120m");
			Thread.sleep(300);
			assertEquals(markX, mark100.getX(), "no scrolling before Boku moves");
			g.press(KeyEvent.VK_RIGHT);
			Thread.sleep(100);
			g.release(KeyEvent.VK_RIGHT);
			g.until(() -> mark100.getX() < markX - 20, 3000);
			assertTrue(g.find(BOKU).x - mark100.getX() > bokuX, "Boku ran");
			// beacon 1 at 100 m passes the middle of the stage
			g.until(() -> g.<Scrollbar>get("sBar").getValue() == 1, 5000);
			g.until(() -> g.count(LEVELUP) > 0, 1000);
			g.press(KeyEvent.VK_RIGHT);
			Rectangle paused = g.find(BOKU);
			Thread.sleep(600);
			assertEquals(paused.x, g.find(BOKU).x, "one-second pause");
			g.until(() -> g.find(BOKU).x > paused.x, 1500);
			g.release(KeyEvent.VK_RIGHT);
		}
	}

	@Test
	void jump() throws Exception {
		try (Game g = Game.race(Game.saved(5000, 1, 0, 0, 0, Game.CLEAN))) {
			Rectangle rest = g.find(BOKU);
			g.press(KeyEvent.VK_UP);
			g.until(() -> g.count(0xffffff) > 20, 1000); // reach and height lines
			Thread.sleep(300);
			g.release(KeyEvent.VK_UP);
			int top = rest.y;
			while (g.boku().isJumping || top == rest.y) {
				top = Math.min(top, g.find(BOKU).y);
				Thread.sleep(10);
			}
			assertTrue(top < rest.y - 50, "Boku rose");
			g.until(() -> g.find(BOKU).y == rest.y, 1000);

			Label mark = g.control(Label.class, "120m");
			int x = g.find(BOKU).x - mark.getX();
			g.press(KeyEvent.VK_SPACE);
			g.press(KeyEvent.VK_O); // trim the jump to the right
			Thread.sleep(400);
			g.release(KeyEvent.VK_O);
			g.release(KeyEvent.VK_SPACE);
			g.until(() -> g.boku().isJumping, 500);
			g.until(() -> !g.boku().isJumping, 3000);
			assertTrue(g.find(BOKU).x - mark.getX() > x + 60, "the trimmed jump went right");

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

	static final String OBJECTS = "activeblks=2:blkcx0=5300:blkcy0=0:blkcz0=0:blkwidth0=60:blkheight0=50:isfixed0=0"
			+ ":blkcx1=5450:blkcy1=0:blkcz1=0:blkwidth1=60:blkheight1=100:isfixed1=1:activepits=1:isexistmbd0=1"
			+ ":pitsteps0=2:pitcx00=4600:pitcy00=-60:pitcz00=0:pitwidth00=100:pitheight00=60:pitcx01=4600:pitcy01=0"
			+ ":pitcz01=0:pitwidth01=240:pitheight01=60:mbdcx0=4600:mbdcy0=0:mbdcz0=0:mbdwidth0=80:mbdheight0=16"
			+ ":mbdvx0=4:mbcdir0=1:";

	@Test
	void stageObjects() throws Exception {
		try (Game g = Game.race(Game.saved(5000, 1, 0, 0, 0, OBJECTS))) {
			for (int rgb : new int[] { 0x4488ee, 0x8888ee, 0x448888 }) // loose block, pit, moving board
				assertTrue(g.count(rgb) > 100, Integer.toHexString(rgb));
			Rectangle fixed = g.find(GROUND);
			assertTrue(fixed.y < g.<Integer>get("grndDY") - 90, "the fixed block stands on the ground");
			// rubies appear only at random: two are laid on the ground ahead
			int[] rubyCX = g.get("rubyCX"), rubyCY = g.get("rubyCY");
			boolean[] alive = g.get("isRubyAlive");
			for (int r = 0; r < 2; r++) {
				rubyCX[r] = 5100 + 60 * r;
				rubyCY[r] = 7;
				alive[r] = true;
			}
			g.press(KeyEvent.VK_RIGHT);
			g.until(() -> "2".equals(g.label("lblGRubyValue")), 3000);
			g.until(() -> g.boku().VX == 18, 1000); // 16 and one more for each ruby
			g.until(() -> "40".equals(g.label("lblBonusValue")), 1000); // 10 a ruby times beacon 2
			g.until(() -> Math.abs(g.boku().CX - (5300 - 30 - 30)) <= 1, 1000); // stopped by the loose block
			Thread.sleep(100);
			assertEquals(5300 - 30 - 30, g.boku().CX, 1);
			g.release(KeyEvent.VK_RIGHT);
			int red = 0;
			java.awt.image.BufferedImage band = g.screen().getSubimage(0, 510, 1200, 90);
			for (int x = 0; x < 1200; x++)
				for (int y = 0; y < 90; y++)
					red += Game.near(band.getRGB(x, y), 0xff0022) ? 1 : 0;
			assertTrue(red > 2 * 100, "two ruby icons");
			// a dog comes up from behind and catches Boku; jumping then costs a ruby
			g.<int[]>get("dogCX")[0] = (int) g.boku().CX - 150;
			g.<int[]>get("dogVX")[0] = 4;
			g.<int[]>get("dogDir")[0] = 1;
			g.set("aliveDogs", 1);
			g.<boolean[]>get("dogAlive")[0] = true;
			g.until(() -> g.<Integer>get("bokuAroundDogs") == 1, 2000);
			g.press(KeyEvent.VK_UP);
			Thread.sleep(100);
			g.release(KeyEvent.VK_UP);
			g.until(() -> "1".equals(g.label("lblGRubyValue")), 1000);
		}
	}
}
