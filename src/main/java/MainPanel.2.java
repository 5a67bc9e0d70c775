import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel is its own listener for mouse, key, item, action, scrollbar and resize events. init
 * builds the controls and loads sounds, MIDI and sprites.
 */
public class MainPanel extends JPanel implements Runnable,
		MouseMotionListener, MouseListener, KeyListener, ActionListener,
		ItemListener, AdjustmentListener, ComponentListener,
		MouseWheelListener {
	private List lstBeginPos;
	private Label lblBeginPos;
	private Checkbox chkBGM;
	private Checkbox chkSound;
	private Button btnReset;
	private Button btnDispPrev;
	private Button btnDispHi;
	private Button btnUpdate;
	private Label lblDispPrev;
	private Label lblDispHi;
	private JLabel lblPrev;
	private JLabel lblHi;
	private JLabel lblGRubyPrev;
	private JLabel lblGRubyPrevValue;
	private JLabel lblKDogPrev;
	private JLabel lblKDogPrevValue;
	private JLabel lblTimePrev;
	private JLabel lblTPrevValue;
	private JLabel lblScorePrev;
	private JLabel lblScorePrevValue;
	private JLabel lblJourneyPrev;
	private JLabel lblJourneyPrevValue;
	private JLabel lblBonusPrev;
	private JLabel lblBonusPrevValue;
	private JLabel lblPenaltyPrev;
	private JLabel lblPenaltyPrevValue;
	private JLabel lblGRubyHi;
	private JLabel lblGRubyHiValue;
	private JLabel lblKDogHi;
	private JLabel lblKDogHiValue;
	private JLabel lblTimeHi;
	private JLabel lblTHiValue;
	private JLabel lblScoreHi;
	private JLabel lblScoreHiValue;
	private JLabel lblJourneyHi;
	private JLabel lblJourneyHiValue;
	private JLabel lblBonusHi;
	private JLabel lblBonusHiValue;
	private JLabel lblPenaltyHi;
	private JLabel lblPenaltyHiValue;
	private Label lblGRuby;
	private Label lblGRubyValue;
	private Label lblKDog;
	private Label lblKDogValue;
	private Label lblTime;
	private Label lblTValue;
	private Label lblScore;
	private Label lblScoreValue;
	private Label lblJourney;
	private Label lblJourneyValue;
	private Label lblBonus;
	private Label lblBonusValue;
	private Label lblPenalty;
	private Label lblPenaltyValue;
	private Label[] lblDistance = new Label[4];
	private Label lblNowSpeed;
	private Label lblIniSpeed;
	private Scrollbar sBar;
	private Scrollbar sBarIni;
	/**
	 * Beacon sprite widths by beacon index 0 to 10. Their length must match the 11 rows of
	 * pixBcnX, pixBcnY and pixBcnCol.
	 */
	private final int[] bcnW = { 10, 28, 30, 30, 30, 30, 30, 30, 30, 30, 75 };
	/**
	 * Beacon sprite heights by beacon index. Their length is kept equal to bcnW.
	 */
	private final int[] bcnH = { 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 26 };
	private int[][] pixBcnX = new int[11][];
	private int[][] pixBcnY = new int[11][];
	private int[][] pixBcnCol = new int[11][];
	private Vertex[][] blkVertices = new Vertex[6][4];
	private Face[][] blkFaces = new Face[6][1];
	private int[][] blkCol = new int[6][1];
	private int[][] blkColF = new int[6][1];
	private Vertex[][] mbdVertices = new Vertex[3][4];
	private Face[][] mbdFaces = new Face[3][1];
	private int[][] mbdCol = new int[3][1];
	private int[] pitCol = new int[3];
	private boolean isSound;
	private boolean isBGM;
	private int iniSpeedLevel;
	private int c_BGM = 1;
	private int c_Sound = 1;
	private int gameBeginPos;
	/**
	 * The journey is in world coordinates; the shown distance is this value divided by lRatio.
	 */
	private int bokuJourneyCX;
	private int ch_bokuJourneyCX;

	private int c_gotRubies;
	private int c_killedDogs;
	private int c_Time;
	private int c_currBcn;

	/**
	 * The ch_ fields feed the high-score panel with the same formulas as the c_ fields.
	 */
	private int ch_gotRubies;
	private int ch_killedDogs;
	private int ch_Time;
	private int ch_currBcn;
	private int[] pixGameBoro;
	private int[] pixGInfo0;
	private int[] pixGInfo1;
	private int[] pixLevUpMsg;
	private int[] pixGameOver;
	private int[] pixStart;
	private int[] pixThanks;
	private int[][] pixGo = new int[4][];
	/**
	 * Widths of the four go images. Their length must match pixGo.
	 */
	private final int[] goW = { 121, 19, 36, 35 };
	private final int[] goH = { 70, 61, 61, 61 };
	private Image imgRuby;
	private int[] pixRubyX;
	private int[] pixRubyY;
	private int[] pixRubyCol;
	private Image imgStar;
	private int[][] pixStarX;
	private int[][] pixStarY;
	private int[][] pixStarCol;
	/**
	 * Dog sprite arrays are indexed as [i][j1][j]: i 0 to 4, j1 0 to 1 for facing, j 0 to 1 for
	 * the animation image.
	 */
	private int[][][][] pixDogX = new int[5][2][2][];
	private int[][][][] pixDogY = new int[5][2][2][];
	private int[][][][] pixDogCol = new int[5][2][2][];
	private Boku boku;
	private double lRatio;
	private int[][] pixCloudCol = new int[7][];
	private int[][] pixCloudX = new int[7][];
	private int[][] pixCloudY = new int[7][];
	/**
	 * Sizes of the seven cloud images. Their length must match the cloud pixel arrays.
	 */
	private final int[] cloudW = { 107, 170, 44, 143, 200, 69, 100 };
	private final int[] cloudH = { 37, 46, 26, 70, 10, 50, 80 };
	private int[][] pixTreeCol = new int[3][];
	private int[][] pixTreeX = new int[3][];
	private int[][] pixTreeY = new int[3][];
	/**
	 * Tree sizes for the three scaled copies of tree.gif.
	 */
	private final int[] treeW = { 80, 70, 60 };
	private final int[] treeH = { 80, 70, 60 };
	private double prjEyeY;
	private double userPRJEyeY;

	public void init() {
		System.out.println("ver 3.00");
		int i, j, k;

		for (i = 0; i < 6; i++) {
			// The inner loops run once, giving one color per block.
			for (j = 0; j < 1; j++)
				blkCol[i][j] = 4491502;
			for (j = 0; j < 1; j++)
				blkColF[i][j] = 5583667;
			for (j = 0; j < 4; j++)
				blkVertices[i][j] = new Vertex();
			// Each block is one four-vertex face. Its vertices are created first because the Face
			// constructor takes them.
			blkFaces[i][0] = new Face(blkVertices[i][0], blkVertices[i][1],
					blkVertices[i][2], blkVertices[i][3]);
		}
		for (i = 0; i < 3; i++) {
			for (j = 0; j < 1; j++)
				mbdCol[i][j] = 4491400;
			for (j = 0; j < 4; j++)
				mbdVertices[i][j] = new Vertex();
			// Each middle piece is built the same way as a block: four vertices, then one face.
			mbdFaces[i][0] = new Face(mbdVertices[i][0], mbdVertices[i][1],
					mbdVertices[i][2], mbdVertices[i][3]);
		}
		for (i = 0; i < 3; i++) {
			pitCol[i] = 8947950;
		}

		boku = new Boku();
		// ratio between the journey coordinate and the displayed distance
		lRatio = 41.666666666666664;

		setBackground(new Color(170, 238, 0));

		Font ftB12 = new Font("SansSerif", Font.BOLD, 12);

		lblBeginPos = new Label("ゲーム開始位置", Label.LEFT);
		lblBeginPos.setFont(new Font("SansSerif", Font.PLAIN, 10));
		add(lblBeginPos);
		lblBeginPos.setSize(72, 10);

		lstBeginPos = new List();
		lstBeginPos.add("最初から");
		lstBeginPos.add("続きから");
		lstBeginPos.setFont(new Font("SansSerif", Font.PLAIN, 12));
		// gameBeginPos must be 0 or 1 to match the two entries just added.
		lstBeginPos.select(gameBeginPos);
		add(lstBeginPos);
		lstBeginPos.setSize(76, 34);
		lstBeginPos.addItemListener(this);

		btnReset = new Button("Reset");
		btnReset.setBackground(new Color(170, 238, 255));
		add(btnReset);
		btnReset.addActionListener(this);
		btnReset.setSize(72, 20);

		Color backCol = new Color(34, 51, 68);
		Color foreCol = new Color(170, 170, 255);
		lblGRuby = new Label("獲得ルビー数", Label.RIGHT);
		lblGRuby.setBackground(backCol);
		lblGRuby.setForeground(foreCol);
		lblGRuby.setFont(ftB12);
		add(lblGRuby);
		lblGRuby.setSize(90, 18);

		lblGRubyValue = new Label("", Label.RIGHT);
		lblGRubyValue.setBackground(backCol);
		lblGRubyValue.setForeground(foreCol);
		lblGRubyValue.setFont(ftB12);
		add(lblGRubyValue);
		lblGRubyValue.setSize(40, 18);

		lblKDog = new Label("亡くなった犬", Label.RIGHT);
		lblKDog.setBackground(backCol);
		lblKDog.setForeground(foreCol);
		lblKDog.setFont(ftB12);
		add(lblKDog);
		lblKDog.setSize(90, 18);

		lblKDogValue = new Label("", Label.RIGHT);
		lblKDogValue.setBackground(backCol);
		lblKDogValue.setForeground(foreCol);
		lblKDogValue.setFont(ftB12);
		add(lblKDogValue);
		lblKDogValue.setSize(40, 18);

		lblTime = new Label("経過時間(秒)", Label.RIGHT);
		lblTime.setBackground(backCol);
		lblTime.setForeground(foreCol);
		lblTime.setFont(ftB12);
		add(lblTime);
		lblTime.setSize(90, 18);

		lblTValue = new Label("", Label.RIGHT);
		lblTValue.setBackground(backCol);
		lblTValue.setForeground(foreCol);
		lblTValue.setFont(ftB12);
		add(lblTValue);
		lblTValue.setSize(40, 18);

		lblNowSpeed = new Label("移動速度", Label.RIGHT);
		lblNowSpeed.setForeground(backCol);
		lblNowSpeed.setFont(new Font("SansSerif", Font.PLAIN, 10));
		add(lblNowSpeed);
		lblNowSpeed.setSize(44, 10);

		lblIniSpeed = new Label("初期速度", Label.RIGHT);
		lblIniSpeed.setForeground(backCol);
		lblIniSpeed.setFont(new Font("SansSerif", Font.PLAIN, 10));
		add(lblIniSpeed);
		lblIniSpeed.setSize(44, 10);

		// With a visible amount of 1 and a maximum of 10, the values reachable are 0 through 9.
		sBar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 10);
		sBar.setBackground(backCol);
		add(sBar);
		sBar.setSize(130, 12);
		sBar.addAdjustmentListener(this);
		sBar.setUnitIncrement(1);
		sBar.setBlockIncrement(2);
		sBar.addMouseWheelListener(this);
		sBar.addMouseListener(this);

		sBarIni = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 10);
		sBarIni.setBackground(foreCol);
		add(sBarIni);
		sBarIni.setSize(130, 12);
		sBarIni.addAdjustmentListener(this);
		sBarIni.setUnitIncrement(1);
		sBarIni.setBlockIncrement(2);
		// AWT moves an out-of-range iniSpeedLevel into 0 through 9 rather than throwing.
		sBarIni.setValue(iniSpeedLevel);
		sBarIni.addMouseWheelListener(this);
		sBarIni.addMouseListener(this);

		Color backCol2 = new Color(0, 68, 68);
		Color foreCol2 = new Color(136, 170, 255);
		lblScore = new Label("", Label.RIGHT);
		lblScore.setBackground(new Color(0, 68, 136));
		lblScore.setForeground(new Color(170, 238, 255));
		lblScore.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScore);
		lblScore.setSize(62, 18);

		lblScoreValue = new Label("", Label.RIGHT);
		lblScoreValue.setBackground(new Color(0, 68, 136));
		lblScoreValue.setForeground(new Color(170, 238, 255));
		lblScoreValue.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScoreValue);
		lblScoreValue.setSize(60, 18);

		lblJourney = new Label("", Label.RIGHT);
		lblJourney.setBackground(backCol2);
		lblJourney.setForeground(foreCol2);
		lblJourney.setFont(ftB12);
		add(lblJourney);
		lblJourney.setSize(62, 18);

		lblJourneyValue = new Label("", Label.RIGHT);
		lblJourneyValue.setBackground(backCol2);
		lblJourneyValue.setForeground(foreCol2);
		lblJourneyValue.setFont(ftB12);
		add(lblJourneyValue);
		lblJourneyValue.setSize(60, 18);

		lblBonus = new Label("", Label.RIGHT);
		lblBonus.setBackground(backCol2);
		lblBonus.setForeground(foreCol2);
		lblBonus.setFont(ftB12);
		add(lblBonus);
		lblBonus.setSize(62, 18);

		lblBonusValue = new Label("", Label.RIGHT);
		lblBonusValue.setBackground(backCol2);
		lblBonusValue.setForeground(foreCol2);
		lblBonusValue.setFont(ftB12);
		add(lblBonusValue);
		lblBonusValue.setSize(60, 18);

		lblPenalty = new Label("", Label.RIGHT);
		lblPenalty.setBackground(backCol2);
		lblPenalty.setForeground(foreCol2);
		lblPenalty.setFont(ftB12);
		add(lblPenalty);
		lblPenalty.setSize(62, 18);

		lblPenaltyValue = new Label("", Label.RIGHT);
		lblPenaltyValue.setBackground(backCol2);
		lblPenaltyValue.setForeground(new Color(200, 0, 0));
		lblPenaltyValue.setFont(ftB12);
		add(lblPenaltyValue);
		lblPenaltyValue.setSize(60, 18);

		for (i = 0; i < 4; i++) {
			// Each distance label starts showing its own index.
			lblDistance[i] = new Label(Integer.toString(i), Label.RIGHT);
			lblDistance[i].setForeground(backCol2);
			add(lblDistance[i]);
		}

		lblDispPrev = new Label("前回の記録", Label.CENTER);
		lblDispPrev.setFont(new Font("SansSerif", Font.PLAIN, 10));
		add(lblDispPrev);
		lblDispPrev.setSize(80, 18);

		lblDispHi = new Label("ハイスコア", Label.CENTER);
		lblDispHi.setFont(new Font("SansSerif", Font.PLAIN, 10));
		add(lblDispHi);
		lblDispHi.setSize(80, 18);

		btnDispPrev = new Button("表示");
		btnDispPrev.setBackground(new Color(170, 238, 255));
		add(btnDispPrev);
		btnDispPrev.setSize(80, 18);
		btnDispPrev.addActionListener(this);

		btnDispHi = new Button("表示");
		btnDispHi.setBackground(new Color(170, 238, 255));
		add(btnDispHi);
		btnDispHi.setSize(80, 18);
		btnDispHi.addActionListener(this);

		btnUpdate = new Button("更新");
		btnUpdate.setBackground(new Color(170, 238, 255));
		add(btnUpdate);
		btnUpdate.setSize(80, 18);
		btnUpdate.addActionListener(this);

		Color backCol3 = new Color(200, 255, 255, 50);
		Color foreCol3 = new Color(200, 0, 0, 255);
		lblPrev = new JLabel("前回スコア", JLabel.CENTER);
		lblPrev.setBackground(backCol3);
		lblPrev.setForeground(foreCol3);
		lblPrev.setFont(ftB12);
		add(lblPrev);
		lblPrev.setSize(130, 18);
		// One listener object handles both clicks and motion on this label.
		PrevMouseListener pml = new PrevMouseListener();
		lblPrev.addMouseListener(pml);
		lblPrev.addMouseMotionListener(pml);

		foreCol3 = new Color(136, 170, 255, 238);
		lblGRubyPrev = new JLabel("獲得ルビー数");
		lblGRubyPrev.setBackground(backCol3);
		lblGRubyPrev.setForeground(foreCol3);
		lblGRubyPrev.setFont(ftB12);
		add(lblGRubyPrev);
		lblGRubyPrev.setSize(90, 18);

		lblGRubyPrevValue = new JLabel("", JLabel.RIGHT);
		lblGRubyPrevValue.setBackground(backCol3);
		lblGRubyPrevValue.setForeground(foreCol3);
		lblGRubyPrevValue.setFont(ftB12);
		add(lblGRubyPrevValue);
		lblGRubyPrevValue.setSize(40, 18);

		lblKDogPrev = new JLabel("亡くなった犬");
		lblKDogPrev.setBackground(backCol3);
		lblKDogPrev.setForeground(foreCol3);
		lblKDogPrev.setFont(ftB12);
		add(lblKDogPrev);
		lblKDogPrev.setSize(90, 18);

		lblKDogPrevValue = new JLabel("", JLabel.RIGHT);
		lblKDogPrevValue.setBackground(backCol3);
		lblKDogPrevValue.setForeground(foreCol3);
		lblKDogPrevValue.setFont(ftB12);
		add(lblKDogPrevValue);
		lblKDogPrevValue.setSize(40, 18);

		lblTimePrev = new JLabel("経過時間(秒)");
		lblTimePrev.setBackground(backCol3);
		lblTimePrev.setForeground(foreCol3);
		lblTimePrev.setFont(ftB12);
		add(lblTimePrev);
		lblTimePrev.setSize(90, 18);

		lblTPrevValue = new JLabel("", JLabel.RIGHT);
		lblTPrevValue.setBackground(backCol3);
		lblTPrevValue.setForeground(foreCol3);
		lblTPrevValue.setFont(ftB12);
		add(lblTPrevValue);
		lblTPrevValue.setSize(40, 18);

		lblScorePrev = new JLabel("SCORE");
		lblScorePrev.setBackground(new Color(0, 68, 136));
		lblScorePrev.setForeground(new Color(0, 255, 68, 255));
		lblScorePrev.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScorePrev);
		lblScorePrev.setSize(62, 18);

		lblScorePrevValue = new JLabel("", JLabel.RIGHT);
		lblScorePrevValue.setBackground(new Color(0, 68, 136));
		lblScorePrevValue.setForeground(new Color(255, 255, 0, 255));
		lblScorePrevValue.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScorePrevValue);
		lblScorePrevValue.setSize(60, 18);

		lblJourneyPrev = new JLabel("journey");
		lblJourneyPrev.setBackground(backCol3);
		lblJourneyPrev.setForeground(foreCol3);
		lblJourneyPrev.setFont(ftB12);
		add(lblJourneyPrev);
		lblJourneyPrev.setSize(62, 18);

		lblJourneyPrevValue = new JLabel("", JLabel.RIGHT);
		lblJourneyPrevValue.setBackground(backCol3);
		lblJourneyPrevValue.setForeground(foreCol3);
		lblJourneyPrevValue.setFont(ftB12);
		add(lblJourneyPrevValue);
		lblJourneyPrevValue.setSize(60, 18);

		lblBonusPrev = new JLabel("bonus");
		lblBonusPrev.setBackground(backCol3);
		lblBonusPrev.setForeground(foreCol3);
		lblBonusPrev.setFont(ftB12);
		add(lblBonusPrev);
		lblBonusPrev.setSize(62, 18);

		lblBonusPrevValue = new JLabel("", JLabel.RIGHT);
		lblBonusPrevValue.setBackground(backCol3);
		lblBonusPrevValue.setForeground(foreCol3);
		lblBonusPrevValue.setFont(ftB12);
		add(lblBonusPrevValue);
		lblBonusPrevValue.setSize(60, 18);

		lblPenaltyPrev = new JLabel("penalty");
		lblPenaltyPrev.setBackground(backCol3);
		lblPenaltyPrev.setForeground(foreCol3);
		lblPenaltyPrev.setFont(ftB12);
		add(lblPenaltyPrev);
		lblPenaltyPrev.setSize(62, 18);

		lblPenaltyPrevValue = new JLabel("", JLabel.RIGHT);
		lblPenaltyPrevValue.setBackground(backCol3);
		lblPenaltyPrevValue.setForeground(new Color(200, 0, 0));
		lblPenaltyPrevValue.setFont(ftB12);
		add(lblPenaltyPrevValue);
		lblPenaltyPrevValue.setSize(60, 18);

		lblGRubyPrevValue.setText(Integer.toString(c_gotRubies));
		lblKDogPrevValue.setText(Integer.toString(c_killedDogs));
		// c_Time is in milliseconds; integer division shows whole seconds, so 65999 shows as 65.
		lblTPrevValue.setText(Integer.toString(c_Time / 1000));
		// The displayed distance is the journey coordinate divided by lRatio and truncated: 4167 /
		// 41.666... = 100.008 shows as 100.
		lblJourneyPrevValue.setText(Integer.toString((int) (bokuJourneyCX / lRatio)));
		// The bonus scales with the beacon count: 3 rubies at c_currBcn 2 give 3 * 10 * 2 = 60.
		int bonus = c_gotRubies * 10 * c_currBcn;
		lblBonusPrevValue.setText(Integer.toString(bonus));
		// The penalty is ten times the per-ruby rate: 1 dog at c_currBcn 2 gives 100 * 2 = 200.
		int penalty = c_killedDogs * 100 * c_currBcn;
		lblPenaltyPrevValue.setText(Integer.toString(penalty));
		// The score uses the raw journey coordinate, not the displayed distance, and whole seconds
		// are cut before the factor 10. With 4167 journey, bonus 60, penalty 200 and 65999 ms, the
		// score is 4167 + 60 - 200 - 650 = 3377.
		int score = bokuJourneyCX + bonus - penalty - c_Time / 1000 * 10;
		lblScorePrevValue.setText(Integer.toString(score));

		// The previous-score panel is filled in above but starts hidden.
		lblPrev.setVisible(false);
		lblGRubyPrev.setVisible(false);
		lblGRubyPrevValue.setVisible(false);
		lblKDogPrev.setVisible(false);
		lblKDogPrevValue.setVisible(false);
		lblTimePrev.setVisible(false);
		lblTPrevValue.setVisible(false);
		lblJourneyPrev.setVisible(false);
		lblJourneyPrevValue.setVisible(false);
		lblBonusPrev.setVisible(false);
		lblBonusPrevValue.setVisible(false);
		lblPenaltyPrev.setVisible(false);
		lblPenaltyPrevValue.setVisible(false);
		lblScorePrev.setVisible(false);
		lblScorePrevValue.setVisible(false);

		Color backCol4 = new Color(200, 255, 255, 50);
		Color foreCol4 = new Color(200, 0, 0, 255);
		lblHi = new JLabel("ハイスコア", JLabel.CENTER);
		lblHi.setBackground(backCol4);
		lblHi.setForeground(foreCol4);
		lblHi.setFont(ftB12);
		add(lblHi);
		lblHi.setSize(130, 18);
		HiMouseListener hml = new HiMouseListener();
		lblHi.addMouseListener(hml);
		lblHi.addMouseMotionListener(hml);

		foreCol4 = new Color(136, 170, 255, 238);
		lblGRubyHi = new JLabel("獲得ルビー数");
		lblGRubyHi.setBackground(backCol4);
		lblGRubyHi.setForeground(foreCol4);
		lblGRubyHi.setFont(ftB12);
		add(lblGRubyHi);
		lblGRubyHi.setSize(90, 18);

		lblGRubyHiValue = new JLabel("", JLabel.RIGHT);
		lblGRubyHiValue.setBackground(backCol4);
		lblGRubyHiValue.setForeground(foreCol4);
		lblGRubyHiValue.setFont(ftB12);
		add(lblGRubyHiValue);
		lblGRubyHiValue.setSize(40, 18);

		lblKDogHi = new JLabel("亡くなった犬");
		lblKDogHi.setBackground(backCol4);
		lblKDogHi.setForeground(foreCol4);
		lblKDogHi.setFont(ftB12);
		add(lblKDogHi);
		lblKDogHi.setSize(90, 18);

		lblKDogHiValue = new JLabel("", JLabel.RIGHT);
		lblKDogHiValue.setBackground(backCol4);
		lblKDogHiValue.setForeground(foreCol4);
		lblKDogHiValue.setFont(ftB12);
		add(lblKDogHiValue);
		lblKDogHiValue.setSize(40, 18);

		lblTimeHi = new JLabel("経過時間(秒)");
		lblTimeHi.setBackground(backCol4);
		lblTimeHi.setForeground(foreCol4);
		lblTimeHi.setFont(ftB12);
		add(lblTimeHi);
		lblTimeHi.setSize(90, 18);

		lblTHiValue = new JLabel("", JLabel.RIGHT);
		lblTHiValue.setBackground(backCol4);
		lblTHiValue.setForeground(foreCol4);
		lblTHiValue.setFont(ftB12);
		add(lblTHiValue);
		lblTHiValue.setSize(40, 18);

		lblScoreHi = new JLabel("SCORE");
		lblScoreHi.setBackground(new Color(0, 68, 136));
		lblScoreHi.setForeground(new Color(0, 255, 68, 255));
		lblScoreHi.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScoreHi);
		lblScoreHi.setSize(62, 18);

		lblScoreHiValue = new JLabel("", JLabel.RIGHT);
		lblScoreHiValue.setBackground(new Color(0, 68, 136));
		lblScoreHiValue.setForeground(new Color(255, 255, 0, 255));
		lblScoreHiValue.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScoreHiValue);
		lblScoreHiValue.setSize(60, 18);

		lblJourneyHi = new JLabel("journey");
		lblJourneyHi.setBackground(backCol4);
		lblJourneyHi.setForeground(foreCol4);
		lblJourneyHi.setFont(ftB12);
		add(lblJourneyHi);
		lblJourneyHi.setSize(62, 18);

		lblJourneyHiValue = new JLabel("", JLabel.RIGHT);
		lblJourneyHiValue.setBackground(backCol4);
		lblJourneyHiValue.setForeground(foreCol4);
		lblJourneyHiValue.setFont(ftB12);
		add(lblJourneyHiValue);
		lblJourneyHiValue.setSize(60, 18);

		lblBonusHi = new JLabel("bonus");
		lblBonusHi.setBackground(backCol4);
		lblBonusHi.setForeground(foreCol4);
		lblBonusHi.setFont(ftB12);
		add(lblBonusHi);
		lblBonusHi.setSize(62, 18);

		lblBonusHiValue = new JLabel("", JLabel.RIGHT);
		lblBonusHiValue.setBackground(backCol4);
		lblBonusHiValue.setForeground(foreCol4);
		lblBonusHiValue.setFont(ftB12);
		add(lblBonusHiValue);
		lblBonusHiValue.setSize(60, 18);

		lblPenaltyHi = new JLabel("penalty");
		lblPenaltyHi.setBackground(backCol4);
		lblPenaltyHi.setForeground(foreCol4);
		lblPenaltyHi.setFont(ftB12);
		add(lblPenaltyHi);
		lblPenaltyHi.setSize(62, 18);

		lblPenaltyHiValue = new JLabel("", JLabel.RIGHT);
		lblPenaltyHiValue.setBackground(backCol4);
		lblPenaltyHiValue.setForeground(new Color(200, 0, 0, 255));
		lblPenaltyHiValue.setFont(ftB12);
		add(lblPenaltyHiValue);
		lblPenaltyHiValue.setSize(60, 18);

		lblGRubyHiValue.setText(Integer.toString(ch_gotRubies));
		lblKDogHiValue.setText(Integer.toString(ch_killedDogs));
		lblTHiValue.setText(Integer.toString(ch_Time / 1000));
		lblJourneyHiValue.setText(Integer.toString((int) (ch_bokuJourneyCX / lRatio)));
		int hiBonus = ch_gotRubies * 10 * ch_currBcn;
		lblBonusHiValue.setText(Integer.toString(hiBonus));
		int hiPenalty = ch_killedDogs * 100 * ch_currBcn;
		lblPenaltyHiValue.setText(Integer.toString(hiPenalty));
		// Same formula as the previous-score panel, fed from the ch_ fields.
		int hiScore = ch_bokuJourneyCX + hiBonus - hiPenalty - ch_Time / 1000 * 10;
		lblScoreHiValue.setText(Integer.toString(hiScore));

		// The high-score panel is filled in above but starts hidden.
		lblHi.setVisible(false);
		lblGRubyHi.setVisible(false);
		lblGRubyHiValue.setVisible(false);
		lblKDogHi.setVisible(false);
		lblKDogHiValue.setVisible(false);
		lblTimeHi.setVisible(false);
		lblTHiValue.setVisible(false);
		lblJourneyHi.setVisible(false);
		lblJourneyHiValue.setVisible(false);
		lblBonusHi.setVisible(false);
		lblBonusHiValue.setVisible(false);
		lblPenaltyHi.setVisible(false);
		lblPenaltyHiValue.setVisible(false);
		lblScoreHi.setVisible(false);
		lblScoreHiValue.setVisible(false);

		// c_BGM starts at 1, so BGM is checked unless the value is changed before init.
		isBGM = (c_BGM > 0);
		chkBGM = new Checkbox("BGM", isBGM);
		chkBGM.setBackground(Color.YELLOW);
		add(chkBGM);
		chkBGM.setSize(60, 16);
		chkBGM.addItemListener(this);

		// The same rule as BGM applies: any positive c_Sound starts the checkbox checked.
		isSound = (c_Sound > 0);
		chkSound = new Checkbox("Sound", isSound);
		chkSound.setBackground(Color.YELLOW);
		add(chkSound);
		chkSound.setSize(60, 16);
		chkSound.addItemListener(this);

		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addComponentListener(this);
		// With no layout manager, each component keeps the size set by its setSize call above, and
		// no manager repositions it.
		setLayout(null);

		// Audio
		try {
			race_start = Applet.newAudioClip(getClass().getResource("sounds/start.au"));
			rappa = Applet.newAudioClip(getClass().getResource("sounds/rappa.au"));
			sdoyasumi = Applet.newAudioClip(getClass().getResource("waves/oyasumi.wav"));
			sdjump = Applet.newAudioClip(getClass().getResource("waves/jump.wav"));
			sdfall = Applet.newAudioClip(getClass().getResource("waves/bokufall.wav"));
			sdland = Applet.newAudioClip(getClass().getResource("waves/bokuland.wav"));
			sdlandblk = Applet.newAudioClip(getClass().getResource("waves/landheaven.wav"));
			sdbokubump = Applet.newAudioClip(getClass().getResource("waves/bump.wav"));
			sdoneone = Applet.newAudioClip(getClass().getResource("waves/oneone.wav"));
			sddogunderb = Applet.newAudioClip(getClass().getResource("waves/dogunderb.wav"));
			sdbokuinpit = Applet.newAudioClip(getClass().getResource("waves/bokuinblock.wav"));
			sdgetruby = Applet.newAudioClip(getClass().getResource("waves/getruby.wav"));
			sdlostruby = Applet.newAudioClip(getClass().getResource("waves/lostruby.wav"));
		} catch (RuntimeException re) {
		}

		String[] midiar = { "aku1.mid", "sports.mid" };
		for (int j2 = 0; j2 < midiar.length; j2++) {
			// Each MIDI file is tried on its own, so one failure is printed and the next file
			// still loads.
			try {
				MidiEngine.load("midis/" + midiar[j2]);
			} catch (MidiUnavailableException e) {
				e.printStackTrace();
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Image img;

		// game start message image
		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/borogame.gif"));
		// The index math in the loops below assumes getPixels returns a row-major array of exactly
		// width * height ints.
		pixGameBoro = getPixels(img, 238, 37);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/ginfo0.gif"));
		pixGInfo0 = getPixels(img, 67, 12);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/ginfo1.gif"));
		pixGInfo1 = getPixels(img, 107, 13);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/levupmsg.gif"));
		pixLevUpMsg = getPixels(img, 281, 23);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/start.gif"));
		pixStart = getPixels(img, 80, 23);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/gameover.gif"));
		pixGameOver = getPixels(img, 181, 30);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/thanks.gif"));
		pixThanks = getPixels(img, 395, 60);

		// the sprites below keep only their non-transparent pixels, as offsets from the image center
		for (i = 0; i < 7; i++) {
			int[] tmp = getPixels(
					Toolkit.getDefaultToolkit().getImage(
							this.getClass().getResource(
									"images/cloud" + Integer.toString(i) + ".gif")),
					cloudW[i], cloudH[i]);
			k = 0;
			// Sized for the case where every pixel is kept; the arrays are trimmed to k once
			// counting ends.
			int[] tmpx = new int[cloudW[i] * cloudH[i]];
			int[] tmpy = new int[cloudW[i] * cloudH[i]];
			int[] tmpcol = new int[cloudW[i] * cloudH[i]];
			// For odd sizes the last row or column is not scanned: cloud 0 at 107 by 37 gives q
			// from -53 to 52 and p from -18 to 17, so 106 by 36 pixels are read.
			for (int p = -cloudH[i] / 2; p < cloudH[i] / 2; p++) {
				for (int q = -cloudW[i] / 2; q < cloudW[i] / 2; q++) {
					// Row-major index into the w*h pixel array: with w 107, p -18 and q -53 give
					// 107*0 + 0 = 0, the top-left pixel.
					int ia = cloudW[i] * (p + cloudH[i] / 2) + q
							+ cloudW[i] / 2;
					// Only a pixel whose int is exactly 0 is dropped, so opaque black is kept.
					if (tmp[ia] != 0) {
						tmpx[k] = q;
						tmpy[k] = p;
						tmpcol[k] = tmp[ia];
						k++;
					}
				}
			}
			// The final arrays hold exactly k entries, so drawing loops can use their length as
			// the pixel count.
			pixCloudX[i] = new int[k];
			pixCloudY[i] = new int[k];
			pixCloudCol[i] = new int[k];

			System.arraycopy(tmpx, 0, pixCloudX[i], 0, k);
			System.arraycopy(tmpy, 0, pixCloudY[i], 0, k);
			System.arraycopy(tmpcol, 0, pixCloudCol[i], 0, k);
		}

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/tree.gif"));
		// All three trees are scaled from the single tree.gif.
		for (i = 0; i < 3; i++) {
			int[] tmp = getPixels(img.getScaledInstance(treeW[i], treeH[i],
					Image.SCALE_SMOOTH), treeW[i], treeH[i]);
			k = 0;
			int[] tmpx = new int[treeW[i] * treeH[i]];
			int[] tmpy = new int[treeW[i] * treeH[i]];
			int[] tmpcol = new int[treeW[i] * treeH[i]];
			for (int p = -treeH[i] / 2; p < treeH[i] / 2; p++) {
				for (int q = -treeW[i] / 2; q < treeW[i] / 2; q++) {
					int ia = treeW[i] * (p + treeH[i] / 2) + q + treeW[i] / 2;
					if (tmp[ia] != 0) {
						// Even tree indices keep the image's orientation and odd ones are mirrored
						// horizontally.
						if (i % 2 == 0) {
							tmpx[k] = q;
						} else {
							tmpx[k] = -q;
						}
						tmpy[k] = p;
						tmpcol[k] = tmp[ia];
						k++;
					}
				}
			}
			pixTreeX[i] = new int[k];
			pixTreeY[i] = new int[k];
			pixTreeCol[i] = new int[k];

			System.arraycopy(tmpx, 0, pixTreeX[i], 0, k);
			System.arraycopy(tmpy, 0, pixTreeY[i], 0, k);
			System.arraycopy(tmpcol, 0, pixTreeCol[i], 0, k);
		}

		// go
		for (i = 0; i < 4; i++) {
			Image lelImg = Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource("images/go" + i + ".gif"));
			pixGo[i] = getPixels(lelImg, goW[i], goH[i]);
		}

		// Beacon 10 is scaled larger (75 by 26) than the others.
		for (i = 0; i < 11; i++) {
			img = Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource("images/beacon" + i + ".gif"))
					.getScaledInstance(bcnW[i], bcnH[i], Image.SCALE_SMOOTH);
			int[] tmp = getPixels(img, bcnW[i], bcnH[i]);
			k = 0;
			int[] tmpx = new int[bcnW[i] * bcnH[i]];
			int[] tmpy = new int[bcnW[i] * bcnH[i]];
			int[] tmpcol = new int[bcnW[i] * bcnH[i]];
			for (int p = -bcnH[i] / 2; p < bcnH[i] / 2; p++) {
				for (int q = -bcnW[i] / 2; q < bcnW[i] / 2; q++) {
					int ia = bcnW[i] * (p + bcnH[i] / 2) + q + bcnW[i] / 2;
					if (tmp[ia] != 0) {
						tmpx[k] = q;
						tmpy[k] = p;
						tmpcol[k] = tmp[ia];
						k++;
					}
				}
			}
			pixBcnX[i] = new int[k];
			pixBcnY[i] = new int[k];
			pixBcnCol[i] = new int[k];

			System.arraycopy(tmpx, 0, pixBcnX[i], 0, k);
			System.arraycopy(tmpy, 0, pixBcnY[i], 0, k);
			System.arraycopy(tmpcol, 0, pixBcnCol[i], 0, k);
		}

		img = Toolkit.getDefaultToolkit()
				.getImage(this.getClass().getResource("images/ruby.gif"))
				.getScaledInstance(11, 15, Image.SCALE_SMOOTH);
		imgRuby = img;
		int[] tmp = getPixels(img, 11, 15);
		{
			k = 0;
			// 165 is 11 * 15. The loops read 14 of 15 rows and 10 of 11 columns.
			int[] tmpx = new int[165];
			int[] tmpy = new int[165];
			int[] tmpcol = new int[165];
			for (int p = -7; p < 7; p++) {
				for (int q = -5; q < 5; q++) {
					int ia = 11 * (p + 7) + q + 5;
					if (tmp[ia] != 0) {
						tmpx[k] = q;
						tmpy[k] = p;
						tmpcol[k] = tmp[ia];
						k++;
					}
				}
			}
			pixRubyX = new int[k];
			pixRubyY = new int[k];
			pixRubyCol = new int[k];

			System.arraycopy(tmpx, 0, pixRubyX, 0, k);
			System.arraycopy(tmpy, 0, pixRubyY, 0, k);
			System.arraycopy(tmpcol, 0, pixRubyCol, 0, k);
		}

		img = Toolkit.getDefaultToolkit()
				.getImage(this.getClass().getResource("images/star.gif"))
				.getScaledInstance(40, 40, Image.SCALE_SMOOTH);
		imgStar = img;
		tmp = getPixels(img, 40, 40);
		{
			k = 0;
			// 1600 is 40 * 40, the largest possible count of kept pixels.
			int[] tmpx = new int[1600];
			int[] tmpy = new int[1600];
			int[] tmpcol = new int[1600];
			for (int p = -20; p < 20; p++) {
				for (int q = -20; q < 20; q++) {
					int ia = 40 * (p + 20) + q + 20;
					if (tmp[ia] != 0) {
						tmpx[k] = q;
						tmpy[k] = p;
						tmpcol[k] = tmp[ia];
						k++;
					}
				}
			}
			// Both frames share one pixel count k, because rotation moves pixels but never drops
			// them.
			pixStarX = new int[2][k];
			pixStarY = new int[2][k];
			pixStarCol = new int[2][k];

			// each star frame is rotated by a further 36 degrees
			for (int v = 0; v < 2; v++) {
				// Frame 0 is unrotated and frame 1 is turned by 36 degrees.
				double radv = Math.PI / 180 * v * 36.0;
				double cosv = Math.cos(radv);
				double sinv = Math.sin(radv);
				for (int v2 = 0; v2 < k; v2++) {
					// The int cast truncates toward zero, so (10, 0) at 36 degrees lands on (8,
					// 5). Two source pixels can hit the same point and leave gaps.
					pixStarX[v][v2] = (int) (tmpx[v2] * cosv - tmpy[v2] * sinv);
					pixStarY[v][v2] = (int) (tmpx[v2] * sinv + tmpy[v2] * cosv);
					pixStarCol[v][v2] = tmpcol[v2];
				}
			}
		}

		// dog
		for (j = 0; j < 2; j++) {
			// A height of -1 keeps the aspect ratio at width 37; the code below assumes the result
			// is 24 rows high.
			img = Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource("images/dogr0" + (j + 1)
							+ ".gif")).getScaledInstance(37, -1,
					Image.SCALE_SMOOTH);
			// Waiting for the scaled image makes it fully loaded before its pixels are read. An
			// interrupt is ignored, and reading goes on.
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(img, 1);
			try {
				tracker.waitForAll();
			} catch (InterruptedException e) {
			}

			for (i = 0; i < 5; i++) {
				for (int j1 = 0; j1 < 2; j1++) {
					// The same image is read again for every i and j1, so all five i entries hold
					// identical pixel sets.
					tmp = getPixels(img, 37, 24);
					k = 0;
					// 888 is 37 * 24. The loops read 24 rows but only 36 of the 37 columns.
					int[] tmpx = new int[888];
					int[] tmpy = new int[888];
					int[] tmpcol = new int[888];
					for (int p = -12; p < 12; p++) {
						for (int q = -18; q < 18; q++) {
							int ia = 37 * (p + 12) + q + 18;
							if (tmp[ia] != 0) {
								// j1 0 stores the dog mirrored horizontally and j1 1 keeps it as
								// drawn.
								tmpx[k] = (j1 == 0) ? -q : q;
								tmpy[k] = p;
								tmpcol[k] = tmp[ia];
								k++;
							}
						}
					}
					pixDogX[i][j1][j] = new int[k];
					pixDogY[i][j1][j] = new int[k];
					pixDogCol[i][j1][j] = new int[k];

					System.arraycopy(tmpx, 0, pixDogX[i][j1][j], 0, k);
					System.arraycopy(tmpy, 0, pixDogY[i][j1][j], 0, k);
					System.arraycopy(tmpcol, 0, pixDogCol[i][j1][j], 0, k);

				}
			}
		}

		changePanelSize();
		// These are static fields on Projector, so every user of Projector sees this eye and angle
		// setup.
		Projector.eyeX = 0.0;
		// The user-set eye height and the working one both start at 37.
		userPRJEyeY = 37.0;
		prjEyeY = 37.0;
		Projector.eyeLen = 800;
		Projector.eyeZ = 800;

		// Angles are in radians: alpha and ganma are 0, and beta is 90 degrees.
		Projector.alpha = 0 * Math.PI / 180;
		Projector.beta = (double) 90 * Math.PI / 180;
		Projector.ganma = 0 * Math.PI / 180;
		createBackGround(false);
		// Key events go only to the focused component, so without this the key listener added
		// above gets nothing.
		this.setFocusable(true);
	}

}
