import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * The player. CX, CY is the centre of his 60 x 74 body in world coordinates (y up).
 */
public class Boku {
	public double CX, CY, CY0, VX, VY0, jumpVX, preCX;
	public boolean isJumping, isPreJump;
	public int jTimes, posture, postureType;
	/**
	 * Frames per posture type: 0 standing, 1 running left, 2 running right, 3 crouching or
	 * charging, 4 charging while running left, 5 charging while running right, 6 in the air.
	 */
	public int[] postures = { 1, 4, 4, 4, 4, 4, 1 };
	// [type][frame][pixel]: the frame's non-zero pixels as offsets from its centre
	public int[][][] pixX, pixY, pixCol;
	public int left, right, top, bottom;
	public Polygon plgn = new Polygon();

	private final int W = 60, H = 74;

	public Boku() {
		pixX = new int[postures.length][][];
		pixY = new int[postures.length][][];
		pixCol = new int[postures.length][][];
		for (int t = 0; t < postures.length; t++) {
			pixX[t] = new int[postures[t]][];
			pixY[t] = new int[postures[t]][];
			pixCol[t] = new int[postures[t]][];
			for (int f = 0; f < postures[t]; f++) {
				// images/boku<type>_<frame>.gif, 60 x 74
				BufferedImage img;
				try {
					img = ImageIO.read(getClass().getResource("images/boku" + t + "_" + f + ".gif"));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				int[] tmp = img.getRGB(0, 0, W, H, null, 0, W);
				int k = 0;
				int[] tmpx = new int[W * H];
				int[] tmpy = new int[W * H];
				int[] tmpcol = new int[W * H];
				for (int p = -H / 2; p < H / 2; p++) {
					for (int q = -W / 2; q < W / 2; q++) {
						int ia = W * (p + H / 2) + q + W / 2;
						if (tmp[ia] != 0) {
							tmpx[k] = q;
							tmpy[k] = p;
							tmpcol[k] = tmp[ia];
							k++;
						}
					}
				}
				pixX[t][f] = new int[k];
				pixY[t][f] = new int[k];
				pixCol[t][f] = new int[k];
				System.arraycopy(tmpx, 0, pixX[t][f], 0, k);
				System.arraycopy(tmpy, 0, pixY[t][f], 0, k);
				System.arraycopy(tmpcol, 0, pixCol[t][f], 0, k);
			}
		}
	}

	// Recomputes the edges and the body polygon from CX, CY.
	public void vtxPos() {
		left = (int) (CX - W / 2);
		right = (int) (CX + W / 2);
		bottom = (int) (CY - H / 2);
		top = (int) (CY + H / 2);
		plgn.reset();
		plgn.addPoint(left, bottom);
		plgn.addPoint(right, bottom);
		plgn.addPoint(right, top);
		plgn.addPoint(left, top);
	}
}
