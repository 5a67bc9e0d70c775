import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class MainPanel extends JPanel implements Runnable, MouseMotionListener, MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener, MouseWheelListener
{
	private int lblPrevL=0;
	private int lblPrevT=0;
	private int lblHiL=276;
	private int lblHiT=0;
	private int[] pixAll;
	private int iniSpeedLevel;
	private int c_BGM=1;
	private int c_Sound=1;
	private int gameBeginPos;
	private int bokuJourneyCX;
	private int ch_bokuJourneyCX;
	private int c_gotRubies;
	private int c_gotStar;
	private int c_killedDogs;
	private int c_Time;
	private int c_currBcn;
	private int ch_gotRubies;
	private int ch_gotStar;
	private int ch_killedDogs;
	private int ch_Time;
	private int ch_currBcn;
	
	private int c_activeBlks;
	/**
	 * Six block slots; getData caps c_activeBlks to this size.
	 */
	private int[] c_blkCX = new int[6];
	private int[] c_blkCY = new int[6];
	private int[] c_blkCZ = new int[6];
	private int[] c_blkWidth  = new int[6];
	private int[] c_blkHeight = new int[6];
	private int[] c_isFixed = new int[6];
	private int c_activePits;
	/**
	 * Three pit slots; getData caps c_activePits to this size.
	 */
	private int[] c_isExistMbd = new int[3];
	private int[] c_pitSteps = new int[3];
	private int[][] c_pitCX = new int[3][];
	private int[][] c_pitCY = new int[3][];
	private int[][] c_pitCZ = new int[3][];
	private int[][] c_pitWidth = new int[3][];
	private int[][] c_pitHeight = new int[3][];
	private int[] c_mbdCX = new int[3];
	private int[] c_mbdCY = new int[3];
	private int[] c_mbdCZ = new int[3];
	private int[] c_mbdWidth = new int[3];
	private int[] c_mbdHeight = new int[3];
	private int[] c_mbdVX = new int[3];
	private int[] c_mbdDir = new int[3];
	private int c_lastObjRight;
	private int c_isBokuOnBlk;
	private int c_onblkBlk;
	private int c_isBokuOnMbd;
	private int c_onmbdPit;
	private int stageW;
	private int stageHalfW;
	private int stageH;
	private int gcx;
	private int gcy;
	private int grndDY;
	private int[] pixBack;
	private int[] iniPixBack;
	private int stgCenterX;
	/**
	 * Seven clouds; the same index selects height, depth and pixel width, and the cloudReal arrays
	 * below use the same seven slots.
	 */
	private final int cloudCY[] = {400, 400, 400, 400, 1200, 1800, 2400};
	private final int cloudCZ[] = {-4000, -5000, -6000, -12000, -14000, -18000, -22000};
	private final int cloudW[] = {107, 170, 44, 143, 200, 69, 100};
	private int[] cloudRealLeft = new int[7];
	private int[] cloudRealRight = new int[7];
	private int[] cloudRealW = new int[7];
	private double prjEyeY;
	private final Projector PRJ = new Projector();
	public static int PanelWIDTH;
	public static int userPanelWIDTH;
	public static int PanelHEIGHT;
	public static int userPanelHEIGHT;

	private int stageSize;
	
	// Saves settings and game state as one line of "key=value:" pairs
	private void setData() {
		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter("info.txt"));
			String str;
			str = "width=" + userPanelWIDTH + ":";
			str += "height=" + userPanelHEIGHT + ":";
			str += "bgm=" + c_BGM + ":";
			str += "sound=" + c_Sound + ":";
			str += "lblPrevL=" + lblPrevL + ":";
			str += "lblPrevT=" + lblPrevT + ":";
			str += "lblHiL=" + lblHiL + ":";
			str += "lblHiT=" + lblHiT + ":";
			str += "inispeed=" + iniSpeedLevel + ":";
			str += "beginpos=" + gameBeginPos + ":";
			str += "startcx=" + bokuJourneyCX + ":";
			str += "rubies=" + c_gotRubies + ":";
			str += "star=" + c_gotStar + ":";
			str += "dogs=" + c_killedDogs + ":";
			str += "time=" + c_Time + ":";
			str += "bcn=" + c_currBcn + ":";
			str += "chstartcx=" + ch_bokuJourneyCX + ":";
			str += "chrubies=" + ch_gotRubies + ":";
			str += "chstar=" + ch_gotStar + ":";
			str += "chdogs=" + ch_killedDogs + ":";
			str += "chtime=" + ch_Time + ":";
			str += "chbcn=" + ch_currBcn + ":";
			str += "activeblks=" + c_activeBlks + ":";
			// Only the first c_activeBlks slots are saved; getData reads back exactly that many
			// groups of six values.
			for (int i=0; i<c_activeBlks; i++) {
				str += "blkcx" + i + "=" + c_blkCX[i] + ":";
				str += "blkcy" + i + "=" + c_blkCY[i] + ":";
				str += "blkcz" + i + "=" + c_blkCZ[i] + ":";
				str += "blkwidth" + i + "=" + c_blkWidth[i] + ":";
				str += "blkheight" + i + "=" + c_blkHeight[i] + ":";
				str += "isfixed" + i + "=" + c_isFixed[i] + ":";
			}
			str += "activepits=" + c_activePits + ":";
			for (int i=0; i<c_activePits; i++) {
				str += "isexistmbd" + i + "=" + c_isExistMbd[i] + ":";
				str += "pitsteps" + i + "=" + c_pitSteps[i] + ":";
				for (int j=0; j<c_pitSteps[i]; j++) {
					// Pit and step indices are joined without a separator, so keys can repeat,
					// which is harmless because getData ignores key names.
					str += "pitcx" + i + "" + j + "=" + c_pitCX[i][j] + ":";
					str += "pitcy" + i + "" + j + "=" + c_pitCY[i][j] + ":";
					str += "pitcz" + i + "" + j + "=" + c_pitCZ[i][j] + ":";
					str += "pitwidth" + i + "" + j + "=" + c_pitWidth[i][j] + ":";
					str += "pitheight" + i + "" + j + "=" + c_pitHeight[i][j] + ":";
				}
			}
			// Board records are written only after every pit record, and only for pits whose flag
			// is 1; getData expects exactly this order.
			for (int i=0; i<c_activePits; i++) {
				if (c_isExistMbd[i] == 1) {
					str += "mbdcx" + i + "=" + c_mbdCX[i] + ":";
					str += "mbdcy" + i + "=" + c_mbdCY[i] + ":";
					str += "mbdcz" + i + "=" + c_mbdCZ[i] + ":";
					str += "mbdwidth" + i + "=" + c_mbdWidth[i] + ":";
					str += "mbdheight" + i + "=" + c_mbdHeight[i] + ":";
					str += "mbdvx" + i + "=" + c_mbdVX[i] + ":";
					str += "mbcdir" + i + "=" + c_mbdDir[i] + ":";
				}
			}
			str += "lastobjright=" + c_lastObjRight + ":";
			str += "isbokuonblk=" + c_isBokuOnBlk + ":";
			str += "onblkblk=" + c_onblkBlk + ":";
			str += "isbokuonmbd=" + c_isBokuOnMbd + ":";
			str += "onmbdpit=" + c_onmbdPit + ":";
			bw.write(str);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
		// Reads the values back in the order setData wrote them; keys are skipped
		private void getData() {
			BufferedReader br;
			int start, end;
			String sLine;
			int j;
			try {
				br = new BufferedReader(new FileReader("info.txt"));
				// Values are taken by position, not by key: each step reads the text between the
				// next "=" and the following ":". Any field added to, removed from or reordered in
				// setData must change here in the same place, or every later field shifts.
				while ((sLine = br.readLine()) != null) {
					start = sLine.indexOf("=") + 1;
					end = sLine.indexOf(":", start);
					userPanelWIDTH = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					userPanelHEIGHT = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_BGM = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_Sound = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					lblPrevL = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					lblPrevT = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					lblHiL = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					lblHiT = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					iniSpeedLevel = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					gameBeginPos = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					bokuJourneyCX = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_gotRubies = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_gotStar = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_killedDogs = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_Time = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_currBcn = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					ch_bokuJourneyCX = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					ch_gotRubies = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					ch_gotStar = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					ch_killedDogs = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					ch_Time = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					ch_currBcn = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_activeBlks = Integer.parseInt(sLine.substring(start, end));
					// Capped to the six block slots of the c_blk arrays; an out-of-range count
					// becomes 0 so no block fields are read.
					if (c_activeBlks < 0 || c_activeBlks > 6) c_activeBlks = 0;
					for (int i=0; i<c_activeBlks; i++) {
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_blkCX[i] = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_blkCY[i] = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_blkCZ[i] = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_blkWidth[i] = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_blkHeight[i] = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_isFixed[i] = Integer.parseInt(sLine.substring(start, end));
				}
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_activePits = Integer.parseInt(sLine.substring(start, end));
					// Capped to the three pit slots; an out-of-range count becomes 0 so no pit or
					// moving-board fields are read.
					if (c_activePits < 0 || c_activePits > 3) c_activePits = 0;
					for (int i=0; i<c_activePits; i++) {
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_isExistMbd[i] = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_pitSteps[i] = Integer.parseInt(sLine.substring(start, end));
					// Per-pit arrays are rebuilt at the saved step count, replacing whatever each
					// pit held before.
					c_pitCX[i] = new int[c_pitSteps[i]];
					c_pitCY[i] = new int[c_pitSteps[i]];
					c_pitCZ[i] = new int[c_pitSteps[i]];
					c_pitWidth[i] = new int[c_pitSteps[i]];
					c_pitHeight[i] = new int[c_pitSteps[i]];
					for (j=0; j<c_pitSteps[i]; j++) {
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_pitCX[i][j] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_pitCY[i][j] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_pitCZ[i][j] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_pitWidth[i][j] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_pitHeight[i][j] = Integer.parseInt(sLine.substring(start, end));
					}
					}
					// Board fields follow all pit records and exist only for pits flagged 1,
					// matching the layout setData writes.
					for (int i=0; i<c_activePits; i++) {
						if (c_isExistMbd[i] == 1) {
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_mbdCX[i] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_mbdCY[i] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_mbdCZ[i] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_mbdWidth[i] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_mbdHeight[i] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_mbdVX[i] = Integer.parseInt(sLine.substring(start, end));
						start = sLine.indexOf("=", end) + 1;
						end = sLine.indexOf(":", start);
						c_mbdDir[i] = Integer.parseInt(sLine.substring(start, end));
						}
					}
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_lastObjRight = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_isBokuOnBlk = Integer.parseInt(sLine.substring(start, end));
					// Standing on a block is cleared when no blocks were loaded.
					if (c_activeBlks == 0) c_isBokuOnBlk = 0;
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_onblkBlk = Integer.parseInt(sLine.substring(start, end));
					// Keeps the index inside the six block slots (0 to 5).
					if (c_onblkBlk < 0 || c_onblkBlk > 5) c_onblkBlk = 0;
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_isBokuOnMbd = Integer.parseInt(sLine.substring(start, end));
					// Standing on a board is cleared when no pits were loaded.
					if (c_activePits == 0) c_isBokuOnMbd = 0;
					start = sLine.indexOf("=", end) + 1;
					// The last field needs no saved end position because nothing is read after it.
					c_onmbdPit = Integer.parseInt(sLine.substring(start, sLine.indexOf(":", start)));
					// Keeps the index inside the three pit slots (0 to 2).
					if (c_onmbdPit < 0 || c_onmbdPit > 2) c_onmbdPit = 0;
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// These bounds also run when the file is missing or unreadable; an unset width of 0
			// falls back to PanelWIDTH. For a 800x600 panel, stageW is 800, stageH 510, stageSize
			// 408000 and stageHalfW 400.
			if (userPanelWIDTH<500 || userPanelWIDTH > PanelWIDTH) userPanelWIDTH = PanelWIDTH;
			if (userPanelHEIGHT<400 || userPanelHEIGHT > PanelHEIGHT) userPanelHEIGHT = PanelHEIGHT;
			stageW = userPanelWIDTH;
			stageH = userPanelHEIGHT-90;
			stageSize = stageW*stageH;
			stageHalfW = stageW/2;
		}
	// When the flag is set, the background is restored from the saved sky copy instead of reloaded
	private void createBackGround(boolean from_txtData){
		// The eye height is assigned before setScrn so the screen setup runs with it.
		Projector.eyeY = prjEyeY;
		Projector.setScrn();
		if (!from_txtData) {
			pixBack = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/sky.jpg")).getScaledInstance(stageW, stageH, Image.SCALE_SMOOTH), stageW , stageH);	
			// A missing sky image leaves a blank stage-sized buffer so later copies still have a
			// source.
			if (pixBack==null) pixBack = new int[stageSize];
			// Keeps an unpainted sky copy before the ground is drawn over pixBack, so a later
			// reload can start again from plain sky.
			System.arraycopy(pixBack, 0, iniPixBack, 0, iniPixBack.length);
			// For each of the seven clouds, find world x values whose projection falls just past
			// the left and right frame edges. Steps are 100 world units, so each result overshoots
			// the edge by up to 100.
			for (int i=0; i<7; i++) {
				int i_inFrame = stageW;
				cloudRealLeft[i] = -100;
				while (i_inFrame > 0) {
					cloudRealLeft[i] -= 100;
					PRJ.displayPos(cloudRealLeft[i], cloudCY[i], cloudCZ[i]);
					i_inFrame = PRJ.dcx + gcx;
				}
				i_inFrame = 0;
				cloudRealRight[i] = 100;
				while (i_inFrame < stageW) {
					cloudRealRight[i] += 100;
					PRJ.displayPos(cloudRealRight[i], cloudCY[i], cloudCZ[i]);
					i_inFrame = PRJ.dcx + gcx;
				}
				i_inFrame = 0;
				// Grows the world width until its projected width reaches the cloud's pixel width;
				// no gcx offset here because this is a width, not a screen position.
				while (i_inFrame < cloudW[i]) {
					cloudRealW[i] += 100;
					PRJ.displayPos(cloudRealW[i], cloudCY[i], cloudCZ[i]);
					i_inFrame = PRJ.dcx;
				}
			}
		} else {
			// Restores plain sky so the ground below is painted onto a clean buffer rather than
			// over an earlier one.
			System.arraycopy(iniPixBack, 0, pixBack, 0, pixBack.length);
		}
		PRJ.displayPos(stgCenterX, 0.0, 0.0);
		// Ground line is the projected screen row of the stage center at height 0, shifted one row
		// up; rows strictly below it are filled.
		grndDY = PRJ.dcy + gcy -1;
		for (int j=0; j<stageH; j++) {
			for (int i=0; i<stageW; i++) {
				// The fill color is 0x553333 packed as RGB.
				if (j > grndDY) pixBack[j*stageW + i] = 0x553333;
			}
		}
		// pixAll starts each frame from this finished sky-and-ground background.
		System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
		}
}
