import javax.swing.JFrame;

/**
 * Opens the game window.
 */
public class Main {
	public static void main(String[] args) {
		JFrame frame = new JFrame("Game");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The frame is made displayable first, so the panel's thread can create its images.
		frame.pack();
		frame.add(new MainPanel());
		frame.pack();
		frame.setVisible(true);
	}
}
