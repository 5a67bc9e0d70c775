import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.MemoryImageSource;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import javax.swing.JFrame;

/**
 * Test helper: the game as Main starts it, in the working directory target/, with ways to send
 * it events and to read what it shows.
 */
class Game implements AutoCloseable {
	static final Path INFO = Paths.get("info.txt");
	/** A 1200 x 600 window with a saved stage at startcx (beginpos 1); no object spawns there. */
	static String saved(int startcx, int bcn, int rubies, int dogs, int time, String objects) {
		return "width=1200:height=600:bgm=1:sound=1:lblPrevL=0:lblPrevT=0:lblHiL=240:lblHiT=0:inispeed=0"
				+ ":beginpos=1:startcx=" + startcx + ":rubies=" + rubies + ":star=0:dogs=" + dogs + ":time=" + time
				+ ":bcn=" + bcn + ":chstartcx=0:chrubies=0:chstar=0:chdogs=0:chtime=0:chbcn=0:" + objects
				+ "lastobjright=1000000:isbokuonblk=0:onblkblk=0:isbokuonmbd=0:onmbdpit=0:";
	}
	static final String CLEAN = "activeblks=0:activepits=0:";

	/** The same info in a 500 x 400 window. */
	static String small(String info) {
		return info.replace("width=1200:height=600", "width=500:height=400");
	}
	static final String SMALL = small(saved(0, 0, 0, 0, 0, CLEAN).replace("beginpos=1", "beginpos=0"));

	final JFrame frame;
	final MainPanel panel;

	/** Writes info.txt (none for null) and starts Main. */
	static Game launch(String info) throws Exception {
		Files.deleteIfExists(INFO);
		if (info != null) Files.write(INFO, info.getBytes(StandardCharsets.UTF_8));
		Main.main(new String[0]);
		return new Game();
	}

	/** Starts Main and waits until Boku has walked in and the start button is in place. */
	static Game start(String info) throws Exception {
		Game g = launch(info);
		g.until(g::ready, 20000);
		return g;
	}

	/** Starts Main and a race from the saved stage in info (Enter), until it runs. */
	static Game race(String info) throws Exception {
		Game g = start(info);
		g.key(KeyEvent.VK_ENTER);
		g.until(() -> g.status() == 2, 10000);
		return g;
	}

	private Game() {
		JFrame found = null;
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable() && f instanceof JFrame) found = (JFrame) f;
		frame = found;
		panel = (MainPanel) frame.getContentPane().getComponent(0);
	}

	/** Stops the game thread, closes the window and the music. */
	@Override
	public void close() throws Exception {
		Thread t = get("thread");
		set("thread", null);
		if (t != null) t.join(5000);
		EventQueue.invokeAndWait(frame::dispose);
		MidiEngine.stop();
	}

	/** Stops only the game thread, so a test can step the game itself. */
	void stopThread() throws Exception {
		Thread t = get("thread");
		set("thread", null);
		t.join(5000);
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) {
		try {
			Field f = MainPanel.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(panel);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	void set(String name, Object value) {
		try {
			Field f = MainPanel.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(panel, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	Object call(String name, Object... args) throws Exception {
		for (Method m : MainPanel.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(panel, args);
			}
		throw new NoSuchMethodException(name);
	}

	/** Boku has walked in and the start button stands in place. */
	boolean ready() {
		return this.<Boolean>get("isAppRunning") && !this.<Boolean>get("isPrologue")
				&& this.<Integer>get("giSX").equals(get("giCX"));
	}

	Boku boku() {
		return get("boku");
	}

	int status() {
		return get("gameStatus");
	}

	interface Check {
		boolean holds() throws Exception;
	}

	void until(Check condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	void send(Component target, AWTEvent e) throws Exception {
		EventQueue.invokeAndWait(() -> target.dispatchEvent(e));
	}

	void press(int key) throws Exception {
		send(panel, new KeyEvent(panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	void release(int key) throws Exception {
		send(panel, new KeyEvent(panel, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	void key(int key) throws Exception {
		press(key);
		release(key);
	}

	void click(int x, int y) throws Exception {
		send(panel, new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** The control whose label or text is the given one. */
	<T extends Component> T control(Class<T> type, String text) {
		for (Component c : ((Container) panel).getComponents()) {
			String s = c instanceof java.awt.Button ? ((java.awt.Button) c).getLabel()
					: c instanceof java.awt.Checkbox ? ((java.awt.Checkbox) c).getLabel()
					: c instanceof java.awt.Label ? ((java.awt.Label) c).getText()
					: c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : null;
			if (type.isInstance(c) && text.equals(s)) return type.cast(c);
		}
		throw new AssertionError("no control " + text);
	}

	void push(java.awt.Button b) throws Exception {
		send(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	String label(String field) {
		Object c = get(field);
		return c instanceof java.awt.Label ? ((java.awt.Label) c).getText() : ((javax.swing.JLabel) c).getText();
	}

	/**
	 * The second whole frame that the game thread finishes after this call, as it hands it to the
	 * screen: that frame is drawn wholly after the call. pixAll itself may be read mid-redraw.
	 */
	int[] frame() throws Exception {
		Shot shot = new Shot();
		MemoryImageSource[] at = { null };
		until(() -> {
			MemoryImageSource s = get("source"); // a resize makes a new one
			if (s != at[0]) {
				if (at[0] != null) at[0].removeConsumer(shot);
				shot.waiting = 0;
				shot.pixels = null;
				s.addConsumer(shot); // hands over the buffer as it is now, which is not kept
				shot.waiting = 2;
				at[0] = s;
			}
			return shot.pixels != null;
		}, 5000);
		at[0].removeConsumer(shot);
		return shot.pixels;
	}

	/** Keeps the pixels of the frame that finishes when waiting is 1. */
	private static class Shot implements ImageConsumer {
		volatile int waiting;
		volatile int[] pixels;
		private int[] copy;

		@Override
		public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pix, int off, int scan) {
			if (waiting == 1) copy = Arrays.copyOfRange(pix, off, off + h * scan);
		}

		@Override
		public void imageComplete(int status) {
			if (waiting == 1) pixels = copy;
			if (waiting > 0) waiting--;
		}

		@Override
		public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pix, int off, int scan) {}

		@Override
		public void setDimensions(int width, int height) {}

		@Override
		public void setProperties(Hashtable<?, ?> props) {}

		@Override
		public void setColorModel(ColorModel model) {}

		@Override
		public void setHints(int hints) {}
	}

	/** How many pixels of the next whole frame have the colour, give or take 8 a channel. */
	int count(int rgb) throws Exception {
		return count(frame(), rgb);
	}

	static int count(int[] pix, int rgb) {
		int n = 0;
		for (int p : pix)
			if (near(p, rgb)) n++;
		return n;
	}

	static boolean near(int p, int rgb) {
		for (int s = 0; s < 24; s += 8)
			if (Math.abs((p >> s & 0xff) - (rgb >> s & 0xff)) > 8) return false;
		return true;
	}

	/** The bounds of the colour in the next whole frame, or null when it lacks it. */
	Rectangle find(int rgb) throws Exception {
		int[] pix = frame();
		int w = get("stageW");
		Rectangle r = null;
		for (int i = 0; i < pix.length; i++)
			if (near(pix[i], rgb)) {
				if (r == null) r = new Rectangle(i % w, i / w, 1, 1);
				else r.add(new Rectangle(i % w, i / w, 1, 1));
			}
		return r;
	}

	/** What the screen shows of the panel. */
	BufferedImage screen() throws Exception {
		Rectangle r = new Rectangle(panel.getLocationOnScreen(), panel.getSize());
		return new Robot().createScreenCapture(r);
	}

	/** info.txt, once the game has written it whole. */
	static String info() throws Exception {
		for (int i = 0; ; i++, Thread.sleep(10)) {
			String s = new String(Files.readAllBytes(INFO), StandardCharsets.UTF_8);
			if (s.contains(":onmbdpit=") && s.endsWith(":") || i == 100) return s;
		}
	}

	/** The value of a key in info.txt. */
	static int info(String key) throws Exception {
		String s = ":" + info();
		int i = s.indexOf(":" + key + "=") + 1;
		return Integer.parseInt(s.substring(i + key.length() + 1, s.indexOf(':', i)));
	}

	/** The tune the sequencer holds and whether it runs, as "tune running". */
	static String music() throws Exception {
		Field fs = MidiEngine.class.getDeclaredField("sequencer");
		Field ft = MidiEngine.class.getDeclaredField("tunes");
		fs.setAccessible(true);
		ft.setAccessible(true);
		javax.sound.midi.Sequencer s = (javax.sound.midi.Sequencer) fs.get(null);
		return ((java.util.List<?>) ft.get(null)).indexOf(s.getSequence()) + " " + s.isRunning();
	}
}
