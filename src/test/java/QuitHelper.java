import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import javax.swing.JFrame;

/** Test helper: starts the game as Main does, then quits it with Escape ("escape") or by closing the window. */
public class QuitHelper {
	public static void main(String[] args) throws Exception {
		Main.main(new String[0]);
		JFrame frame = (JFrame) Frame.getFrames()[0];
		MainPanel panel = (MainPanel) frame.getContentPane().getComponent(0);
		Field running = MainPanel.class.getDeclaredField("isAppRunning");
		running.setAccessible(true);
		while (!running.getBoolean(panel))
			Thread.sleep(50);
		EventQueue.invokeLater(() -> {
			if (args[0].equals("escape"))
				panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
			else
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		});
		Thread.sleep(30000);
		System.exit(3); // still open
	}
}
