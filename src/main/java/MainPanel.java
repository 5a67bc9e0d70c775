/*
 * A side-scrolling running game drawn into its own pixel buffer. The constructor reads saved
 * settings and a saved stage from info.txt through getData, sizes the panel, lets init build the
 * controls and load sounds, MIDI and sprite pixels, and then starts the thread that runs the game
 * loop. Every frame, run copies the background into pixAll, handles pending requests, moves the
 * player through bokuDrive, moves dogs and boards, spawns and retires pooled objects, and draws
 * back to front. It then pushes the pixels through a MemoryImageSource and calls repaint, and
 * paintComponent copies m_off to the screen. Key, mouse and control handlers mostly set flags that
 * the loop reads on its next pass. gameStatus moves from the title stage through countdown, play,
 * game over and idle, and a game over or a clear copies the stage into the c_ fields, which
 * setData writes so that a continue can rebuild the stage in initStage.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Game panel that runs on its own thread (Runnable) and handles mouse, key, item, scrollbar,
 * resize and wheel events itself. Fixed pools hold 6 blocks, 3 pits each with an optional mobile
 * block, 20 rubies and 5 dogs. init
 * builds the controls and loads sounds, MIDI and sprites.
 * Draws into its own pixel buffer pixAll, with coordinates in pixels and a row stride of stageW.
 */
@SuppressWarnings("serial")
public class MainPanel extends JPanel implements Runnable, MouseMotionListener, MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener, MouseWheelListener{

	//form blocks
	private List lstBeginPos;// beginning position
	/**
	 * Caption above lstBeginPos; changePanelSize puts it 20 pixels below the top of the control
	 * strip, with the list 10 pixels lower.
	 */
	private Label lblBeginPos;
	
	/**
	 * chkBGM and chkSound mirror isBGM and isSound; the M and S keys change their state by code,
	 * so the checkboxes and the flags stay in step.
	 */
	private Checkbox chkBGM;
	private Checkbox chkSound;
	
	/**
	 * btnReset only sets isResetClicked, and the loop does the reset on its next frame, so the
	 * reset runs on the game thread and not on the event thread.
	 */
	private Button btnReset;
	/**
	 * btnDispPrev and btnDispHi toggle the two result boards, and btnUpdate refreshes their
	 * values, from the cl_ fields after a clear or from info.txt otherwise.
	 */
	private Button btnDispPrev;
	private Button btnDispHi;
	private Button btnUpdate;
	private Label lblDispPrev;
	private Label lblDispHi;
	
	/**
	 * True while the previous-result board is shown; actionPerformed flips it and uses it to
	 * choose the next button caption and the visibility of all fifteen labels of that board.
	 */
	private boolean isDispPrev;
	private boolean isDispHi;
	
	/**
	 * The JLabel boards float over the stage and can be dragged by their title labels lblPrev and
	 * lblHi; each board is two columns of four 18-pixel rows.
	 */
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

	/**
	 * Label widths in pixels. setPrevLocation puts each value label lblLW to the right of its
	 * caption and the second column at lblLW + lblLVW + 8, which is 138 pixels from the board's
	 * left edge.
	 */
	private final int lblLW=90;//left length
	private final int lblLVW=40;//value of left
	private final int lblRW=62;// right length
	private final int lblRVW=60;
	/**
	 * A board is boardW wide and 72 high (four rows of 18), and dragging or resizing keeps its
	 * top-left corner within userPanelWIDTH - 260 and userPanelHEIGHT - 72.
	 */
	private final int boardW = 260;//width of board
	private final int lblH=18;
	/**
	 * Board positions are saved in info.txt. By default the previous board sits at (0,0) and the
	 * high-score board at (276,0), which is one board width plus 16 pixels to its right.
	 */
	private int lblPrevL=0;
	private int lblPrevT=0;
	private int lblHiL=276;
	private int lblHiT=0;

	/**
	 * AWT labels in the control strip for the live game: the left group shows rubies, dogs and
	 * time, and the right group shows journey, bonus, penalty and score while a race runs.
	 */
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

	/**
	 * Four labels shared by all distance marks. Mark b always uses label b % 4, so as marks scroll
	 * out on the left their labels are reused for the marks that come in on the right.
	 */
	private Label[] lblDistance = new Label[4];


	/**
	 * Captions for the two scrollbars, placed in the control strip by changePanelSize.
	 */
	private Label lblNowSpeed;//speed
	private Label lblIniSpeed;//initial speed

	/**
	 * Current speed level. With a maximum of sBarMaxValue and a visible amount of 1, an AWT
	 * Scrollbar can only reach values 0 to 9, which is why code setting it first checks speedLevel
	 * < sBarMaxValue.
	 */
	private Scrollbar sBar;// scroller


	/**
	 * Starting speed level; changing it saves the value and sends the game back to the title stage
	 * through isLetGame0.
	 */
	private Scrollbar sBarIni;// Scroller - initial speed

	private final int sBarMaxValue=10;

	//used for games
	private int giCX, gi0X, gi1X, giSX; //"Game Infomation"
	private int giCY, gi0Y, gi1Y, giSY; 
	/**
	 * Centre y of the title board image: it rests at 80 on the title and idle stages and slides up
	 * to -37, out of view, for the countdown.
	 */
	private int gbY;//for game boro.(Go!)
	// game over text position
	private int gameOverX, gameOverY;//for game over. 
	/**
	 * Rebuilt from btnStartX and btnStartY every frame as the start button slides; mouseClicked
	 * tests clicks against it. It is the 80 by 22 box centred on (giSX, giSY).
	 */
	private Polygon polyBtnStart; //for start button.
	private int[] btnStartX = new int[4];
	private int[] btnStartY = new int[4];

	//whole stage pixels and their source
	/**
	 * Stage pixels, row-major, stageW per row.
	 * Packed 0xRRGGBB per pixel, indexed x + y * stageW. Blends read and write only the low 24
	 * bits.
	 */
	private int[] pixAll;			// 独自描画用
	/**
	 * Wraps pixAll; source.newPixels() at the end of each frame hands the new pixels to m_off,
	 * which paintComponent draws.
	 */
	private MemoryImageSource source;

	//beacons
	private int currBcn;
	/**
	 * Index of the first distance mark not yet past the left edge; at 100 all marks are spent and
	 * the mark code stops.
	 */
	private int currMark;
	/**
	 * Beacon sprite widths by beacon index 0 to 10. Their length must match the 11 rows of
	 * pixBcnX, pixBcnY and pixBcnCol.
	 * The last beacon, the goal, is larger (75 x 26) than the others.
	 */
	private final int[] bcnW={10,28,30,30,30,30,30,30,30,30,75};
	/**
	 * Beacon heights; the drawing code projects each beacon at half its height, so the sprite
	 * stands on the ground line.
	 */
	private final int[] bcnH={15,15,15,15,15,15,15,15,15,15,26};
	/**
	 * Opaque pixels of each beacon sprite as x and y offsets from its centre, plus colours, built
	 * in init by dropping zero pixels.
	 */
	private int[][] pixBcnX = new int[11][];
	private int[][] pixBcnY = new int[11][];
	private int[][] pixBcnCol = new int[11][];
	/**
	 * markW[n] is the pixel width of the label text for mark n plus 2, and markH is the font
	 * height; run fills both from the font metrics before the loop starts.
	 */
	private int[] markW;
	private int markH;
	private String[] markStr;

	//blocks
	private final int blkVs=4;
	private final int blkFs=1;
	/**
	 * Size of the block pool. Slots move between the freeBlk list and the activeBlk list but are
	 * never created or dropped during play.
	 */
	private final int blks=6;
	private int[][] mdlBlkX = new int[blks][blkVs];
	private int[][] mdlBlkY = new int[blks][blkVs];
	private int[][] mdlBlkZ = new int[blks][blkVs];
	private Vertex[][] blkVertices = new Vertex[blks][blkVs];
	private Face[][] blkFaces = new Face[blks][blkFs];
	/**
	 * Block centre x, and bottom y and z; blkCY is the bottom, because the model's y runs from 0
	 * at the bottom corners to the block height at the top.
	 */
	private double[] blkCX = new double[blks];
	private double[] blkCY = new double[blks];
	private double[] blkCZ = new double[blks];
	/**
	 * Face colours: blkColF is used for fixed blocks and blkCol for movable ones, chosen by
	 * isFixed when drawing.
	 */
	private int[][] blkCol = new int[blks][blkFs];
	private int[][] blkColF = new int[blks][blkFs];
	/**
	 * Integer edges cached by blkVtxPos from vertices 0 and 1: left and right x and top y.
	 * Collision code reads these, so blkVtxPos must run after any change to blkCX or blkCY.
	 */
	private int[] blkLeft = new int[blks];
	private int[] blkRight = new int[blks];
	private int[] blkTop = new int[blks];
	private int[] blkWidth = new int[blks];
	private int[] blkHeight = new int[blks];
	/**
	 * Fixed blocks stay on the ground and are never shoved by Boku; movable ones float 0 to 99
	 * units up and move when hit, pushed or landed on.
	 */
	private boolean[] isFixed = new boolean[blks];

	//mbds
	private final int mbdVs=4;
	private final int mbdFs=1;
	private final int mbds=3;
	private int[][] mdlMbdX = new int[mbds][mbdVs];
	private int[][] mdlMbdY = new int[mbds][mbdVs];
	private int[][] mdlMbdZ = new int[mbds][mbdVs];
	private Vertex[][] mbdVertices = new Vertex[mbds][mbdVs];
	private Face[][] mbdFaces = new Face[mbds][mbdFs];
	private double[] mbdCX = new double[mbds];
	private double[] mbdCY = new double[mbds];
	private double[] mbdCZ = new double[mbds];
	/**
	 * mbdVX is the speed, 4 to 7 units per frame, and mbdDir is +1 or -1; moveMbd adds their
	 * product to mbdCX each frame.
	 */
	private double[] mbdVX = new double[mbds];
	private int[] mbdDir = new int[mbds];
	private int[][] mbdCol = new int[mbds][mbdFs];
	private int[] mbdLeft = new int[mbds];
	private int[] mbdRight = new int[mbds];
	/**
	 * Cached by mbdVtxPos; the board model runs from y 0 at the top down to -mbdHeight, so mbdCY
	 * is the top surface and mbdBottom lies 16 units lower.
	 */
	private int[] mbdBottom = new int[mbds];
	private int[] mbdWidth = new int[mbds];
	private int[] mbdHeight = new int[mbds];

	//pits
	private final int pits=3;
	/**
	 * Number of nested steps in each pit, 1 to 3. Step index steps - 1 is the widest and sits at
	 * ground level, and step 0 is the narrowest and deepest.
	 */
	private int[] pitSteps = new int[pits];
	/**
	 * Each flag lets at most one trial pit of 2 or 3 steps appear during the early beacons;
	 * initStage clears both for every new race.
	 */
	private boolean isTrialStep2;
	private boolean isTrialStep3;
	/**
	 * One world-coordinate rectangle per step, from the step's top y down to its bottom;
	 * paintPolygon projects the four corners of each rectangle.
	 */
	private Polygon[][] polyPit = new Polygon[pits][];
	private double[][] pitCX = new double[pits][];
	private double[][] pitCY = new double[pits][];
	private double[][] pitCZ = new double[pits][];
	/**
	 * Fill colour of pit steps, the same for every pit.
	 */
	private int[] pitCol = new int[pits];
	private int[][] pitLeft = new int[pits][];
	private int[][] pitRight = new int[pits][];
	private int[][] pitBottom = new int[pits][];
	private int[][] pitWidth = new int[pits][];
	private int[][] pitHeight = new int[pits][];
	/**
	 * Whether the pit in this slot has a board; the run loop clears it when a pit is retired and
	 * initStage sets it from the snapshot.
	 */
	private boolean[] isExistMbd = new boolean[pits];

	// blocks, pits free/active
	private int lastObjRight;
	/**
	 * Free-list counts and contents. Slots are always taken from index 0 and the rest shift down
	 * one, and a retired slot is appended at the end.
	 */
	private int freeBlks;
	private int freePits;
	private int[] freeBlk = new int[blks];
	private int[] freePit = new int[pits];
	private int activeBlks;
	private int activePits;
	private int activePnds;
	/**
	 * activeBlk lists block numbers in use by position. blkActiveNo must stay its inverse, because
	 * neighbours are found by position plus or minus one.
	 * The first activeBlks entries hold the indices of blocks in use, and the first activePits
	 * entries of activePit do the same for pits.
	 */
	private int[] activeBlk = new int[blks];
	/**
	 * activePit is ordered left to right like activeBlk, but no inverse is kept, because pits are
	 * only scanned and never looked up by neighbour.
	 */
	private int[] activePit = new int[pits];
	private int[] blkActiveNo = new int[blks];
	/**
	 * blkActive and pitActive record each slot's pool membership next to the active and free
	 * lists.
	 */
	private boolean[] blkActive = new boolean[blks];
	private boolean[] pitActive = new boolean[pits];
	/**
	 * A block carries at most one ruby and at most one star. onBlkRuby names the ruby, and the
	 * flags are cleared when the pickup is collected or scrolls away.
	 */
	private boolean[] isRubyOnBlk = new boolean[blks];
	private boolean[] isStarOnBlk = new boolean[blks];
	private int[] onBlkRuby = new int[blks];

	//key states
	private boolean isKeyLeft;
	private boolean isKeyRight;
	private boolean isKeyUp;
	private boolean isKeyDown;
	/**
	 * While Ctrl is held, the loop skips all movement keys, and isNoJump keeps a release of the
	 * jump key from launching a jump.
	 */
	private boolean isKeyControl;
	private boolean isKeyJump;
	/**
	 * U and O, or numpad 7 and 9, tilt the horizontal speed of a charging jump to the left or
	 * right by 1 per frame.
	 */
	private boolean isKeyJumpL;
	private boolean isKeyJumpR;
	private boolean isKeyAlt;
	private boolean isKeySpace;
	private boolean isKeyShift;

	//game states
	private boolean isSound; //サウンド効果をon/offする
	private boolean isBGM;
	/**
	 * Set by the Reset button or the R key and handled at the top of the next frame by returning
	 * to the title stage.
	 */
	private boolean isResetClicked;
	/**
	 * True while Boku walks in from the left on the title stage; bokuDrive clears it when he
	 * reaches the stage centre.
	 */
	private boolean isPrologue;
	/**
	 * For one second after a speed-up or a game end, movement and jump keys are ignored; if Boku
	 * is within 30 units of the right edge, the view still creeps 4 units a frame.
	 */
	private boolean isLevUpPause;
	/**
	 * While set, the loop draws the level-up message at the stage centre; any move or jump key
	 * clears it.
	 */
	private boolean isSpeedUpInfo;
	/**
	 * False during the opening slide; key and mouse handlers return at once until the intro
	 * finishes and the loop sets it.
	 */
	private boolean isAppRunning;
	/**
	 * isCleared marks a race that reached the goal. isClearedProcess stays true while the eye
	 * rises after a clear, and the loop rebuilds the background each frame while it is set.
	 */
	private boolean isCleared;
	private boolean isClearedProcess;
	/**
	 * Game phase: 0 for the title stage, then gameBeginning, gameBegun, gameOver and gameIdle; any
	 * other value draws no overlay.
	 */
	private int gameStatus;
	/**
	 * speedLevel sets the scroll speed as baseVX = iniBaseVX + speedLevel. iniSpeedLevel is the
	 * user's starting level, and baseSpeedLevel is the floor below which the speed bar cannot go
	 * outside play.
	 */
	private int speedLevel;
	private int iniSpeedLevel;
	private int baseSpeedLevel;
	/**
	 * One flag per beacon, so passing a beacon raises the speed only once; initStage recreates the
	 * array and marks beacon 0 as done.
	 */
	private boolean[] speedLevelAdded;
	/**
	 * [0] becomes true when the end animation has finished and [1] after 5 seconds; once both are
	 * true the game goes idle.
	 */
	private boolean[] gameOverFlag;
	/**
	 * Requests from the event thread: isLetGame0 returns to the title stage, and isLetGameBegin
	 * starts the countdown on the next frame.
	 */
	private boolean isLetGame0;
	private boolean isLetGameBegin;
	/**
	 * Status codes for gameStatus. 0, the default, is the title stage before a race.
	 */
	private final int gameBeginning=1;
	private final int gameBegun=2;
	private final int gameOver=3;
	private final int gameIdle=4;
	/**
	 * Gravity per frame for the jump and its indicator, and the g of maxVY0, whose entries are
	 * sqrt(2 * Gravity * h) for h = 200 down to 100 in steps of 20. For example, sqrt(3920) is
	 * about 62.6 and truncates to 62, and sqrt(1960) is about 44.3 and truncates to 44.
	 */
	private final double Gravity=9.8;

	//used after getting BGM/sound. 
	private int c_BGM=1, c_Sound=1;
	/**
	 * Index picked in lstBeginPos: 0 starts from the beginning, and 1 continues from the saved
	 * stage when a countdown begins.
	 */
	private int gameBeginPos; //initial place.
	/**
	 * Boku's x at the last game over, saved as startcx. A continue centres the view there, and the
	 * previous-result board shows it divided by lRatio as metres.
	 */
	private int bokuJourneyCX;//journey
	// result of the last game and best result
	private int ch_bokuJourneyCX; //update at each level.

	// saved ("continue") stage state
	private int c_gotRubies;
	private int c_gotStar;
	private int c_killedDogs;
	private int c_Time;//time
	private int c_currBcn;
	/**
	 * Fields of the best result, replaced only when a new score is strictly higher.
	 */
	private int ch_gotRubies ;  
	private int ch_gotStar ;
	private int ch_killedDogs ;  
	private int ch_Time ;   
	private int ch_currBcn ; 

	//finished
	//present cleard level
	private int cl_FinishCX;
	private int cl_Rubies;
	private int cl_Dogs;
	private int cl_Time;
	private int cl_Bcn;

	// stage snapshot at game over
	//blocks
	private int  c_activeBlks;
	/**
	 * Held as int although blkCX to blkCZ are double, so values stored here keep whole numbers
	 * only.
	 * Six block slots; getData caps c_activeBlks to this size.
	 */
	private int[] c_blkCX=new int[blks];
	private int[] c_blkCY=new int[blks];
	private int[] c_blkCZ=new int[blks];
	private int[] c_blkWidth=new int[blks];
	private int[] c_blkHeight=new int[blks];
	private int[] c_isFixed=new int[blks];
	//pits
	private int c_activePits;
	private int[] c_isExistMbd = new int[pits];
	private int[] c_pitSteps=new int[pits];
	private int[][] c_pitCX=new int[pits][];
	private int[][] c_pitCY=new int[pits][];
	private int[][] c_pitCZ=new int[pits][];
	private int[][] c_pitWidth=new int[pits][];
	private int[][] c_pitHeight=new int[pits][];
	//mbds
	private int[] c_mbdCX = new int[mbds];
	private int[] c_mbdCY = new int[mbds];
	private int[] c_mbdCZ = new int[mbds];
	private int[] c_mbdWidth=new int[mbds];
	private int[] c_mbdHeight=new int[mbds];
	private int[] c_mbdVX = new int[mbds];
	private int[] c_mbdDir=new int[mbds];
	/**
	 * Restored into lastObjRight, so the spawn spacing after a continue matches the moment of the
	 * game over.
	 */
	private int c_lastObjRight; //history for the next scroll
	//boku
	private int c_isBokuOnBlk;
	private int c_onblkBlk;
	private int c_isBokuOnMbd;
	private int c_onmbdPit;

	///////////////declaring variables////////////
	private Image m_off;   // Image variable for double buffering
	/**
	 * Target frame time for sleepThread. 24 ms gives about 41 frames a second during the intro,
	 * and the loop sets 36 ms, about 28 frames, once the game starts.
	 */
	private int m_wait=24; // ms

	//stage : campus area
	private int stageW;
	private int stageHalfW;
	private int stageH;  
	private int stageHalfH;
	/**
	 * Screen position of the stage centre, added to projected offsets to get pixel coordinates.
	 */
	private int gcx, gcy;  //center of cave
	/**
	 * Screen row of the ground line; createBackGround paints every row below it with grndCol, and
	 * the ground-clipped drawObj stops drawing clouds and trees there.
	 */
	private int grndDY;  //position of grandline
	/**
	 * Packed 0xRRGGBB colour of the ground, also used for fixed blocks.
	 */
	private final int grndCol = 5583667; 
	//////////// background pic (grounds)
	private int[] pixBack,iniPixBack;

	/////////////// game board pic
	private int[] pixGameBoro;
	private final int imgGBW=238;
	private final int imgGBH=37;

	/////////////// game info, level up msg pic
	private int[] pixGInfo0;
	private int[] pixGInfo1;
	private final int gInfo0W=67;  
	private final int gInfo0H=12;
	private final int gInfo1W=107;
	private final int gInfo1H=13;
	/**
	 * Level-up message drawn at the stage centre while isSpeedUpInfo is set.
	 */
	private int[] pixLevUpMsg;
	private final int levupmsgW=281;
	private final int levupmsgH=23;

	///////////////// gameover pic
	private int[] pixGameOver;
	private final int overW=181;
	private final int overH=30;

	///////////////// start, thanks pic
	private int[] pixStart;
	private final int startW=80;
	private final int startH=23;
	private int[] pixThanks;
	private final int thanksW=395;
	private final int thanksH=60;

	/////////// go!
	private int[][] pixGo =new int[4][];
	private final int[] goW={121,19,36,35};
	private final int[] goH={70,61,61,61};  

	private final double expRatio=0.75;

	/////////////// ruby

	private Image imgRuby;
	private int imgRubyLeft;
	private int imgRubyTop;

	/**
	 * Pool of 20 rubies. The ruby counter in paintComponent stops at the same number, so at most
	 * 220 pixels of icons are drawn.
	 */
	private final int rubies=20;          
	private final int rubyW=11;
	private final int rubyH=15;
	private int[] pixRubyX, pixRubyY,pixRubyCol;
	private int[] rubyCX=new int[rubies];
	private int[] rubyCY=new int[rubies]; 
	/**
	 * A ruby on a block keeps its x offset from the block's left edge, so it can follow the block
	 * when the block moves.
	 */
	private int[] rubyOnBlkCX = new int[rubies];// keep on blocks
	private int[] rubyOnBlkBlk = new int[rubies];
	/**
	 * aliveRubies counts pool slots in use; gotRubies counts rubies held, and holding rubies
	 * raises the walk speed and is spent on jumps near dogs.
	 */
	private int aliveRubies; //alive
	private int  gotRubies; //catched
	private boolean[] isRubyAlive = new boolean[rubies];//alive or not
	private boolean[] isOnBlkRuby = new boolean[rubies];

	///////////////// star
	private Image imgStar;
	private int[][] pixStarX, pixStarY, pixStarCol;
	private final int starW=40;
	private final int starH=40;

	/**
	 * Stars only spawn and can only be collected once currBcn is greater than 7.
	 */
	private final int starStart=7;
	private int starCX;
	private int starOnBlkCX;  // for blocks
	private int starCY;
	private int starOnBlkBlk;
	/**
	 * The burst after collecting the star starts at 200 and shrinks by 5 a frame, and it stops
	 * once it is below 50.
	 */
	private int starExplSize;
	/**
	 * Flips between the two rotated star frames on every frame the star is drawn.
	 */
	private int starTurn;
	/**
	 * Once the star is collected, dogs no longer count as being around Boku, so they no longer
	 * slow him or cap his jump; a continue restores it from c_gotStar.
	 */
	private boolean isGotStar;
	private boolean isStarAlive;
	private boolean isOnBlkStar;
	private boolean isStarExpl;

	////////////// oneone
	private final int dogs=5;
	private final int dogW=37;
	private final int dogH=24;
	private final int dogHalfW=18;

	/**
	 * Only the first three levels are allocated; the innermost pixel arrays are null until filled.
	 * Dog sprite arrays are indexed as [i][j1][j]: i 0 to 4, j1 0 to 1 for facing, j 0 to 1 for
	 * the animation image.
	 */
	private int[][][][] pixDogX = new int[dogs][2][2][];
	private int[][][][] pixDogY = new int[dogs][2][2][];
	private int[][][][] pixDogCol = new int[dogs][2][2][];

	/**
	 * dogCX is the world x of the dog centre; dogVX is negative when the dog moves left, and
	 * dogDir must agree with its sign when it is drawn.
	 */
	private int[] dogCX = new int[dogs];//distance from left
	/**
	 * Adds up |dogVX| each frame; past 8 it resets and dogN flips, so a faster dog changes image
	 * more often.
	 */
	private int[] dogCnt = new int[dogs]; //keep for which pic to post.
	private int[] dogDir = new int[dogs]; //direction : 0:left 1:right.
	private int[] dogN = new int[dogs]; //which dog to run away.
	/**
	 * Counts frames while a dog holds Boku; every 11th frame a bark may play.
	 */
	private int[] oneoneTimes = new int[dogs];  //times of oneones 
	private int[] dogVX = new int[dogs];
	private int aliveDogs;  //alive dog.
	private int killedDogs;  // dogs' killed.
	/**
	 * Minimum number of live dogs for each beacon: while fewer are alive, every dog spawn chance
	 * succeeds.
	 */
	private final int[] levDogs={0,1,1,2,2,3,3,4,4,5,5};  //upper limit for dogs' alive
	private boolean[] dogAlive = new boolean[dogs]; //dog alive or not.
	/**
	 * True while a dog has caught Boku; the loop counts these flags into bokuAroundDogs unless the
	 * star is held.
	 */
	private boolean[] isCaughtBoku=new boolean[dogs]; // caught boku.

	////////  boku

	private Boku boku;
	/**
	 * World units per displayed metre: 1000 m is the goal at x 41666, and each 10 m mark is about
	 * 417 units apart.
	 */
	private double lRatio;

	// initial jump speeds: sqrt(2 * Gravity * height)
	// upper limit of the jump start speed, indexed by the number of dogs around Boku
	private final int[] maxVY0={(int)Math.sqrt(2 * Gravity * 200),
			(int)Math.sqrt(2 * Gravity * 180),
			(int)Math.sqrt(2 * Gravity * 160),
			(int)Math.sqrt(2 * Gravity * 140),
			(int)Math.sqrt(2 * Gravity * 120),
			(int)Math.sqrt(2 * Gravity * 100)};
	/**
	 * Walking speed cap by the number of dogs around Boku; each ruby held adds 1, up to 20. With 2
	 * dogs and 3 rubies the cap is 8 + 3 = 11.
	 */
	private final int[] maxBokuVX ={16,12,8,6,4,2};

	/**
	 * Cap on the sideways speed of a charging jump, indexed by the number of dogs around Boku.
	 */
	private final int[] maxJumpVX ={20,18,16,14,12,10};

	/**
	 * World endpoints of the jump indicator: the start at Boku's feet, the horizontal reach and
	 * the peak height.
	 */
	private double indX0, indY0, indX1, indY1;  //seek marks  x,y of Bl&Rt
	/**
	 * Dust burst at a ground landing: it starts at 100, shrinks by 8 a frame and stops below 8,
	 * which takes 12 frames.
	 */
	private int explSize;
	private int explCX;    //keeps for distance from dog
	private boolean isExpl;
	/**
	 * Contact modes. bokuDrive's walking code branches on ground first, then block, then pit, and
	 * its handlers set the mode Boku ends up in and clear the others.
	 */
	private boolean isBokuOnGrnd;
	private boolean isBokuOnBlk;
	private boolean isBokuInPit;
	private boolean isBokuOnMbd;
	private boolean isNoJump;
	private boolean isBokuMoved;
	// corresponding blocks number
	private int onblkBlk;
	private int onmbdPit;
	private int inpitPit;
	private int inpitStep;
	// collision test
	private int stgCenterX;   //center of dog,boku in
	private int stgLeftX;  // distances from left&right
	private int stgRightX;
	/**
	 * Recounted each frame as live dogs that have caught Boku; always 0 to 5, so it can index the
	 * six-entry speed tables.
	 */
	private int bokuAroundDogs; //test if dogs invade boku

	//scroll speed
	private int baseVX;
	private final int iniBaseVX=4;

	/////////////////////// clouds
	private final int clouds=7;
	private int[][] pixCloudCol = new int[clouds][];   //pic's colors
	private int[][] pixCloudX = new int[clouds][];     //its x
	private int[][] pixCloudY = new int[clouds][];     //and y

	/**
	 * World x of each cloud; respawning picks a new value and a new draw height.
	 */
	private int[] cloudCX=new int[clouds]; //x
	private final int[] cloudCY={400,400,400,400,1200,1800,2400},
		cloudCZ={-4000,-5000,-6000,-12000,-14000,-18000,-22000};
	private final int[] cloudW={107,170,44,143,200,69,100},
		cloudH={37,46,26,70,10,50,80};   //orig pic's w,h

	//for judging

	private int[] cloudRealLeft=new int[clouds];
	private int[] cloudRealRight=new int[clouds];
	private int[] cloudRealW=new int[clouds];

	/**
	 * Blend weights for drawObj: 1.0 draws a cloud opaque and 0.125 draws it faint.
	 */
	private final double[] cloudBlur = {1.0,1.0,1.0,0.8,0.4,0.25,0.125};  // for prj and dots  

	private int aliveClouds; //active clouds
	private boolean[] cloudAlive=new boolean[clouds];

	/////// trees	
	private final int trees=3;
	private int[][] pixTreeCol = new int[trees][];   //pic's colors
	private int[][] pixTreeX = new int[trees][]; //its x
	private int[][] pixTreeY = new int[trees][]; //and y
	private int[] treeCX = new int[trees]; //x

	/**
	 * Three entries each, kept in step with trees and treeBlur.
	 * Tree sizes for the three scaled copies of tree.gif.
	 */
	private final int[] treeCZ = {-400,-500,-600},   //z position
	treeW = {80,70,60} , treeH= {80,70,60};  //orig w, h 

	/**
	 * Blend weights for the three trees, fainter with depth.
	 */
	private final double[] treeBlur = {0.8,0.6,0.4};
	private int aliveTrees;
	/**
	 * A tree retires when it projects off the left, and one dead tree respawns per frame.
	 */
	private boolean[] treeAlive=new boolean[trees];

	//////// buttons' pics	
	private final int rbW=72, rbH=20;

	private final int choW=76, choH=21;

	private final int bgmW=60, bgmH=16;
	private final int sbW=60, sbH=16;

	//date
	private final int dateW=60, dateH=24;
	/**
	 * Height of the control strip below the stage; stageH is always the panel height minus 90.
	 */
	private final int opH=90;
	/**
	 * Top-left corner where paintComponent draws the 60 by 24 date box; changePanelSize sets it
	 * under the Sound checkbox.
	 */
	private int dateLeft, dateTop;


	//other	
	private final Projector PRJ = new Projector();
	/**
	 * prjEyeY is the current eye height, which rises and falls with jumps and landings;
	 * userPRJEyeY is the base that landings go back to and that Shift with / or \ moves.
	 */
	private double prjEyeY;
	private double userPRJEyeY;

	/**
	 * While Shift with / or \ is held, each frame moves the eye height by 10 and rebuilds the
	 * background.
	 */
	private boolean isPRJEyeYUp, isPRJEyeYDn; 

	/**
	 * Offscreen image for the date and time; the loop redraws its text every frame and
	 * paintComponent copies it.
	 */
	private Image iDate; //buffer of date
	private Graphics gDate;


	/**
	 * Set when the loop is ready to run; before that, paintComponent draws only a loading message.
	 */
	private boolean isLoaded = false;//image loaded or not.
	/**
	 * Time the last sleep ended, so sleepThread can subtract the frame's work from the budget.
	 */
	private long m_lastTime;
	/**
	 * startTimeCount is when the last countdown tick happened; begunTime is when play began, moved
	 * back by c_Time on a continue so the clock keeps counting from the saved time.
	 */
	private long startTimeCount; // gameBeginning - method count
	private long begunTime;  //time of game begun
	private long endTime;
	private long resetTime; 
	/**
	 * Counts 3, 2, 1, 0 once a second during the countdown and picks the countdown image; play
	 * starts at 0.
	 */
	private int startCountDown; //countdown time of game start
	/**
	 * Frames since the end; the end sound plays only when it is 1.
	 */
	private int endFrames;  //frames since the game ended.
	private long preMSec;

	/**
	 * Time of the current and previous frame; the live labels use nowMSec for elapsed seconds.
	 */
	private long nowMSec = 0;
	private long levUpPauseStartTime;
	/**
	 * Start of Boku's fade after the goal, and the fade weight: 2000 / (milliseconds since start),
	 * capped at 1, so after 4 s it is 0.5 and after 20 s it reaches 0.1, which triggers a reset.
	 */
	private long vanishStartTime;
	private double bokuVanishBl;

	//////// AudioClips 
	private AudioClip race_start;
	private AudioClip rappa; //trumpet starting a race
	private AudioClip sdoyasumi;
	private AudioClip sdjump;
	private AudioClip sdfall;  //fall into pit 
	private AudioClip sdland; //land on grand
	private AudioClip sdlandblk;
	private AudioClip sdbokubump;
	private AudioClip sdoneone;
	private AudioClip sddogunderb;
	private AudioClip sdbokuinpit;
	private AudioClip sdgetruby;
	private AudioClip sdlostruby;

	/**
	 * Shared by every intRand call.
	 */
	private static final Random rand = new Random();

	/**
	 * PanelWIDTH and PanelHEIGHT are the screen size less fixed margins and bound any saved size;
	 * userPanelWIDTH and userPanelHEIGHT are the current size, saved in info.txt.
	 */
	public static int PanelWIDTH;
	public static int userPanelWIDTH;
	public static int PanelHEIGHT;
	public static int userPanelHEIGHT;

	/**
	 * Set by componentResized before the pixel arrays are replaced. While it is set, the loop
	 * draws nothing and paintComponent draws no images, and changePanelSize clears it.
	 */
	private boolean isSizeChange;
	/**
	 * Number of stage pixels, stageW * stageH, which is the length of pixAll, pixBack and
	 * iniPixBack.
	 */
	private int stageSize;

	/**
	 * The loop runs while this field is the thread executing run; it is set once in the
	 * constructor.
	 */
	private Thread thread;

	/**
	 * Order matters: getData must fill userPanelWIDTH and the saved values before the size is set
	 * and init builds controls from them, and init must finish before the thread starts, because
	 * run needs its labels and sprites.
	 */
	public MainPanel (){

		// The 16 and 80 pixel margins leave room for window borders; getData clamps a saved size
		// to these bounds.
		DisplayMode dmode = GraphicsEnvironment.getLocalGraphicsEnvironment
		().getDefaultScreenDevice().getDisplayMode();

		PanelWIDTH = dmode.getWidth() - 16;
		PanelHEIGHT = dmode.getHeight() - 80;

		getData();

		this.setPreferredSize(new Dimension(userPanelWIDTH, userPanelHEIGHT));
		this.setSize(userPanelWIDTH, userPanelHEIGHT);

		this.setDoubleBuffered(true);

		init();
		thread = new Thread(this);
		thread.start();

	}

	@Override
	public void paintComponent(Graphics g) {

		super.paintComponent(g);

		// image loaded
		if(isLoaded){			
			// While the panel is being resized, nothing is drawn beyond what super.paintComponent
			// cleared.
			if(!isSizeChange){
				// draw images
				g.drawImage(m_off, 0, 0, this);

				//show date
				g.drawImage(iDate,dateLeft,dateTop, this); 

				// draw num of rubies
				int i = (gotRubies < rubies ? gotRubies : rubies);
				for( int i1 = 0; i1 < i; i1++){
					g.drawImage(imgRuby, imgRubyLeft + i1 * rubyW, imgRubyTop, this);
				}

			}
			//image not yet loaded
		}else{
			// Before loading ends, the panel shows only a loading message on a cleared rectangle.
			g.clearRect(0, 0, stageW, stageH);
			g.setColor(Color.white);
			g.drawString("Loading image...",stageW/2,stageH/2);
		}
	}

	/**
	 * Builds faces, colours and controls, fills the boards from the values getData read, loads
	 * sounds, MIDI and sprites, then sizes the stage, sets the projector and draws the first
	 * background.
	 */
	public void init() {
		System.out.println("ver 3.00");
		int i, j, k;

		// Each face is built from the same Vertex objects that blkVtxPos later moves, so the face
		// follows the block without being rebuilt.
		for (i = 0; i < blks; i++) {
			for (j = 0; j < blkFs; j++)
				blkCol[i][j] = 4491502;
			for (j = 0; j < blkFs; j++)
				blkColF[i][j] = 5583667;
			for (j = 0; j < blkVs; j++)
				blkVertices[i][j] = new Vertex();
			blkFaces[i][0] = new Face(blkVertices[i][0], blkVertices[i][1],
					blkVertices[i][2], blkVertices[i][3]);
		}
		// Boards are built the same way: one four-vertex face per pit slot.
		for (i = 0; i < mbds; i++) {
			for (j = 0; j < mbdFs; j++)
				mbdCol[i][j] = 4491400;
			for (j = 0; j < mbdVs; j++)
				mbdVertices[i][j] = new Vertex();
			mbdFaces[i][0] = new Face(mbdVertices[i][0], mbdVertices[i][1],
					mbdVertices[i][2], mbdVertices[i][3]);
		}
		for (i = 0; i < pits; i++) {
			pitCol[i] = 8947950;
		}

		// Boku is created before any code that reads his fields; initStage and the loop depend on
		// it.
		boku = new Boku();
		// ratio between the journey coordinate and the displayed distance
		lRatio = 41.666666666666664;

		setBackground(new Color(170, 238, 0));

		Font ftB12 = new Font("SansSerif", Font.BOLD, 12);

		// Caption and list for the start position; the list starts on the saved gameBeginPos, and
		// itemStateChanged saves a new choice.
		lblBeginPos = new Label("ゲーム開始位置", Label.LEFT);
		lblBeginPos.setFont(new Font("SansSerif", Font.PLAIN, 10));
		add(lblBeginPos);
		lblBeginPos.setSize(72, 10);

		lstBeginPos = new List();
		lstBeginPos.add("最初から");
		lstBeginPos.add("続きから");
		lstBeginPos.setFont(new Font("SansSerif", Font.PLAIN, 12));
		lstBeginPos.select(gameBeginPos);
		add(lstBeginPos);
		lstBeginPos.setSize(76, 34);
		lstBeginPos.addItemListener(this);

		// Only the Reset button sets isResetClicked; the loop acts on it.
		btnReset = new Button("Reset");
		btnReset.setBackground(new Color(170, 238, 255));
		add(btnReset);
		btnReset.addActionListener(this);
		btnReset.setSize(rbW, rbH);

		Color backCol = new Color(34, 51, 68);
		Color foreCol = new Color(170, 170, 255);
		// Live game labels with a dark background; their values are filled by initStage, by
		// bokuDrive and by the loop while a race runs.
		lblGRuby = new Label("獲得ルビー数", Label.RIGHT);
		lblGRuby.setBackground(backCol);
		lblGRuby.setForeground(foreCol);
		lblGRuby.setFont(ftB12);
		add(lblGRuby);
		lblGRuby.setSize(lblLW, lblH);

		lblGRubyValue = new Label("", Label.RIGHT);
		lblGRubyValue.setBackground(backCol);
		lblGRubyValue.setForeground(foreCol);
		lblGRubyValue.setFont(ftB12);
		add(lblGRubyValue);
		lblGRubyValue.setSize(lblLVW, lblH);

		lblKDog = new Label("亡くなった犬", Label.RIGHT);
		lblKDog.setBackground(backCol);
		lblKDog.setForeground(foreCol);
		lblKDog.setFont(ftB12);
		add(lblKDog);
		lblKDog.setSize(lblLW, lblH);

		lblKDogValue = new Label("", Label.RIGHT);
		lblKDogValue.setBackground(backCol);
		lblKDogValue.setForeground(foreCol);
		lblKDogValue.setFont(ftB12);
		add(lblKDogValue);
		lblKDogValue.setSize(lblLVW, lblH);

		lblTime = new Label("経過時間(秒)", Label.RIGHT);
		lblTime.setBackground(backCol);
		lblTime.setForeground(foreCol);
		lblTime.setFont(ftB12);
		add(lblTime);
		lblTime.setSize(lblLW, lblH);

		lblTValue = new Label("", Label.RIGHT);
		lblTValue.setBackground(backCol);
		lblTValue.setForeground(foreCol);
		lblTValue.setFont(ftB12);
		add(lblTValue);
		lblTValue.setSize(lblLVW, lblH);

		// Small captions for the two speed bars.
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

		// Wheel and mouse listeners go on both scrollbars so mouseWheelMoved can apply the same
		// speed rules as dragging.
		sBar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, sBarMaxValue);
		sBar.setBackground(backCol);
		add(sBar);
		sBar.setSize(130, 12);
		sBar.addAdjustmentListener(this);
		sBar.setUnitIncrement(1);
		sBar.setBlockIncrement(2);
		sBar.addMouseWheelListener(this);
		sBar.addMouseListener(this);

		// The starting-speed bar opens on the saved iniSpeedLevel.
		sBarIni = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, sBarMaxValue);
		sBarIni.setBackground(foreCol);
		add(sBarIni);
		sBarIni.setSize(130, 12);
		sBarIni.addAdjustmentListener(this);
		sBarIni.setUnitIncrement(1);
		sBarIni.setBlockIncrement(2);
		sBarIni.setValue(iniSpeedLevel);
		sBarIni.addMouseWheelListener(this);
		sBarIni.addMouseListener(this);

		Color backCol2 = new Color(0, 68, 68);
		Color foreCol2 = new Color(136, 170, 255);
		// The right group starts empty and gets its captions on the second countdown tick, when
		// the race is about to start.
		lblScore = new Label("", Label.RIGHT);
		lblScore.setBackground(new Color(0, 68, 136));
		lblScore.setForeground(new Color(170, 238, 255));
		lblScore.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScore);
		lblScore.setSize(lblRW, lblH);

		lblScoreValue = new Label("", Label.RIGHT);
		lblScoreValue.setBackground(new Color(0, 68, 136));
		lblScoreValue.setForeground(new Color(170, 238, 255));
		lblScoreValue.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScoreValue);
		lblScoreValue.setSize(lblRVW, lblH);

		lblJourney = new Label("", Label.RIGHT);
		lblJourney.setBackground(backCol2);
		lblJourney.setForeground(foreCol2);
		lblJourney.setFont(ftB12);
		add(lblJourney);
		lblJourney.setSize(lblRW, lblH);

		lblJourneyValue = new Label("", Label.RIGHT);
		lblJourneyValue.setBackground(backCol2);
		lblJourneyValue.setForeground(foreCol2);
		lblJourneyValue.setFont(ftB12);
		add(lblJourneyValue);
		lblJourneyValue.setSize(lblRVW, lblH);

		lblBonus = new Label("", Label.RIGHT);
		lblBonus.setBackground(backCol2);
		lblBonus.setForeground(foreCol2);
		lblBonus.setFont(ftB12);
		add(lblBonus);
		lblBonus.setSize(lblRW, lblH);

		lblBonusValue = new Label("", Label.RIGHT);
		lblBonusValue.setBackground(backCol2);
		lblBonusValue.setForeground(foreCol2);
		lblBonusValue.setFont(ftB12);
		add(lblBonusValue);
		lblBonusValue.setSize(lblRVW, lblH);

		lblPenalty = new Label("", Label.RIGHT);
		lblPenalty.setBackground(backCol2);
		lblPenalty.setForeground(foreCol2);
		lblPenalty.setFont(ftB12);
		add(lblPenalty);
		lblPenalty.setSize(lblRW, lblH);

		lblPenaltyValue = new Label("", Label.RIGHT);
		lblPenaltyValue.setBackground(backCol2);
		lblPenaltyValue.setForeground(new Color(200, 0, 0));
		lblPenaltyValue.setFont(ftB12);
		add(lblPenaltyValue);
		lblPenaltyValue.setSize(lblRVW, lblH);

		// Four reusable distance labels; initStage gives them the first four mark texts, and the
		// loop moves them under the stage.
		for (i = 0; i < 4; i++) {
			lblDistance[i] = new Label(Integer.toString(i), Label.RIGHT);
			lblDistance[i].setForeground(backCol2);
			add(lblDistance[i]);
		}

		// Captions and buttons that show, hide and refresh the two floating result boards.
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
		// Title of the floating previous-result board; the mouse listener lets it be dragged,
		// moving the whole board.
		lblPrev = new JLabel("前回スコア", JLabel.CENTER);
		lblPrev.setBackground(backCol3);
		lblPrev.setForeground(foreCol3);
		lblPrev.setFont(ftB12);
		add(lblPrev);
		lblPrev.setSize(130, 18);
		PrevMouseListener pml = new PrevMouseListener();
		lblPrev.addMouseListener(pml);
		lblPrev.addMouseMotionListener(pml);

		foreCol3 = new Color(136, 170, 255, 238);
		lblGRubyPrev = new JLabel("獲得ルビー数");
		lblGRubyPrev.setBackground(backCol3);
		lblGRubyPrev.setForeground(foreCol3);
		lblGRubyPrev.setFont(ftB12);
		add(lblGRubyPrev);
		lblGRubyPrev.setSize(lblLW, lblH);

		lblGRubyPrevValue = new JLabel("", JLabel.RIGHT);
		lblGRubyPrevValue.setBackground(backCol3);
		lblGRubyPrevValue.setForeground(foreCol3);
		lblGRubyPrevValue.setFont(ftB12);
		add(lblGRubyPrevValue);
		lblGRubyPrevValue.setSize(lblLVW, lblH);

		lblKDogPrev = new JLabel("亡くなった犬");
		lblKDogPrev.setBackground(backCol3);
		lblKDogPrev.setForeground(foreCol3);
		lblKDogPrev.setFont(ftB12);
		add(lblKDogPrev);
		lblKDogPrev.setSize(lblLW, lblH);

		lblKDogPrevValue = new JLabel("", JLabel.RIGHT);
		lblKDogPrevValue.setBackground(backCol3);
		lblKDogPrevValue.setForeground(foreCol3);
		lblKDogPrevValue.setFont(ftB12);
		add(lblKDogPrevValue);
		lblKDogPrevValue.setSize(lblLVW, lblH);

		lblTimePrev = new JLabel("経過時間(秒)");
		lblTimePrev.setBackground(backCol3);
		lblTimePrev.setForeground(foreCol3);
		lblTimePrev.setFont(ftB12);
		add(lblTimePrev);
		lblTimePrev.setSize(lblLW, lblH);

		lblTPrevValue = new JLabel("", JLabel.RIGHT);
		lblTPrevValue.setBackground(backCol3);
		lblTPrevValue.setForeground(foreCol3);
		lblTPrevValue.setFont(ftB12);
		add(lblTPrevValue);
		lblTPrevValue.setSize(lblLVW, lblH);

		lblScorePrev = new JLabel("SCORE");
		lblScorePrev.setBackground(new Color(0, 68, 136));
		lblScorePrev.setForeground(new Color(0, 255, 68, 255));
		lblScorePrev.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScorePrev);
		lblScorePrev.setSize(lblRW, lblH);

		lblScorePrevValue = new JLabel("", JLabel.RIGHT);
		lblScorePrevValue.setBackground(new Color(0, 68, 136));
		lblScorePrevValue.setForeground(new Color(255, 255, 0, 255));
		lblScorePrevValue.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScorePrevValue);
		lblScorePrevValue.setSize(lblRVW, lblH);

		lblJourneyPrev = new JLabel("journey");
		lblJourneyPrev.setBackground(backCol3);
		lblJourneyPrev.setForeground(foreCol3);
		lblJourneyPrev.setFont(ftB12);
		add(lblJourneyPrev);
		lblJourneyPrev.setSize(lblRW, lblH);

		lblJourneyPrevValue = new JLabel("", JLabel.RIGHT);
		lblJourneyPrevValue.setBackground(backCol3);
		lblJourneyPrevValue.setForeground(foreCol3);
		lblJourneyPrevValue.setFont(ftB12);
		add(lblJourneyPrevValue);
		lblJourneyPrevValue.setSize(lblRVW, lblH);

		lblBonusPrev = new JLabel("bonus");
		lblBonusPrev.setBackground(backCol3);
		lblBonusPrev.setForeground(foreCol3);
		lblBonusPrev.setFont(ftB12);
		add(lblBonusPrev);
		lblBonusPrev.setSize(lblRW, lblH);

		lblBonusPrevValue = new JLabel("", JLabel.RIGHT);
		lblBonusPrevValue.setBackground(backCol3);
		lblBonusPrevValue.setForeground(foreCol3);
		lblBonusPrevValue.setFont(ftB12);
		add(lblBonusPrevValue);
		lblBonusPrevValue.setSize(lblRVW, lblH);

		lblPenaltyPrev = new JLabel("penalty");
		lblPenaltyPrev.setBackground(backCol3);
		lblPenaltyPrev.setForeground(foreCol3);
		lblPenaltyPrev.setFont(ftB12);
		add(lblPenaltyPrev);
		lblPenaltyPrev.setSize(lblRW, lblH);

		lblPenaltyPrevValue = new JLabel("", JLabel.RIGHT);
		lblPenaltyPrevValue.setBackground(backCol3);
		lblPenaltyPrevValue.setForeground(new Color(200, 0, 0));
		lblPenaltyPrevValue.setFont(ftB12);
		add(lblPenaltyPrevValue);
		lblPenaltyPrevValue.setSize(lblRVW, lblH);

		// Previous-result values from the saved fields. The score is journey + rubies * 10 *
		// beacon - dogs * 100 * beacon - seconds * 10: for journey 20000, 5 rubies, 1 dog, beacon
		// 4 and 90 s, that gives 20000 + 200 - 400 - 900 = 18900.
		lblGRubyPrevValue.setText(Integer.toString(c_gotRubies));
		lblKDogPrevValue.setText(Integer.toString(c_killedDogs));
		lblTPrevValue.setText(Integer.toString(c_Time / 1000));
		lblJourneyPrevValue.setText(Integer.toString((int) (bokuJourneyCX / lRatio)));
		int bonus = c_gotRubies * 10 * c_currBcn;
		lblBonusPrevValue.setText(Integer.toString(bonus));
		int penalty = c_killedDogs * 100 * c_currBcn;
		lblPenaltyPrevValue.setText(Integer.toString(penalty));
		int score = bokuJourneyCX + bonus - penalty - c_Time / 1000 * 10;
		lblScorePrevValue.setText(Integer.toString(score));

		// The board starts hidden until btnDispPrev is pressed.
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
		// High-score board, built the same way as the previous-result board and dragged by its own
		// listener.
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
		lblGRubyHi.setSize(lblLW, lblH);

		lblGRubyHiValue = new JLabel("", JLabel.RIGHT);
		lblGRubyHiValue.setBackground(backCol4);
		lblGRubyHiValue.setForeground(foreCol4);
		lblGRubyHiValue.setFont(ftB12);
		add(lblGRubyHiValue);
		lblGRubyHiValue.setSize(lblLVW, lblH);

		lblKDogHi = new JLabel("亡くなった犬");
		lblKDogHi.setBackground(backCol4);
		lblKDogHi.setForeground(foreCol4);
		lblKDogHi.setFont(ftB12);
		add(lblKDogHi);
		lblKDogHi.setSize(lblLW, lblH);

		lblKDogHiValue = new JLabel("", JLabel.RIGHT);
		lblKDogHiValue.setBackground(backCol4);
		lblKDogHiValue.setForeground(foreCol4);
		lblKDogHiValue.setFont(ftB12);
		add(lblKDogHiValue);
		lblKDogHiValue.setSize(lblLVW, lblH);

		lblTimeHi = new JLabel("経過時間(秒)");
		lblTimeHi.setBackground(backCol4);
		lblTimeHi.setForeground(foreCol4);
		lblTimeHi.setFont(ftB12);
		add(lblTimeHi);
		lblTimeHi.setSize(lblLW, lblH);

		lblTHiValue = new JLabel("", JLabel.RIGHT);
		lblTHiValue.setBackground(backCol4);
		lblTHiValue.setForeground(foreCol4);
		lblTHiValue.setFont(ftB12);
		add(lblTHiValue);
		lblTHiValue.setSize(lblLVW, lblH);

		lblScoreHi = new JLabel("SCORE");
		lblScoreHi.setBackground(new Color(0, 68, 136));
		lblScoreHi.setForeground(new Color(0, 255, 68, 255));
		lblScoreHi.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScoreHi);
		lblScoreHi.setSize(lblRW, lblH);

		lblScoreHiValue = new JLabel("", JLabel.RIGHT);
		lblScoreHiValue.setBackground(new Color(0, 68, 136));
		lblScoreHiValue.setForeground(new Color(255, 255, 0, 255));
		lblScoreHiValue.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(lblScoreHiValue);
		lblScoreHiValue.setSize(lblRVW, lblH);

		lblJourneyHi = new JLabel("journey");
		lblJourneyHi.setBackground(backCol4);
		lblJourneyHi.setForeground(foreCol4);
		lblJourneyHi.setFont(ftB12);
		add(lblJourneyHi);
		lblJourneyHi.setSize(lblRW, lblH);

		lblJourneyHiValue = new JLabel("", JLabel.RIGHT);
		lblJourneyHiValue.setBackground(backCol4);
		lblJourneyHiValue.setForeground(foreCol4);
		lblJourneyHiValue.setFont(ftB12);
		add(lblJourneyHiValue);
		lblJourneyHiValue.setSize(lblRVW, lblH);

		lblBonusHi = new JLabel("bonus");
		lblBonusHi.setBackground(backCol4);
		lblBonusHi.setForeground(foreCol4);
		lblBonusHi.setFont(ftB12);
		add(lblBonusHi);
		lblBonusHi.setSize(lblRW, lblH);

		lblBonusHiValue = new JLabel("", JLabel.RIGHT);
		lblBonusHiValue.setBackground(backCol4);
		lblBonusHiValue.setForeground(foreCol4);
		lblBonusHiValue.setFont(ftB12);
		add(lblBonusHiValue);
		lblBonusHiValue.setSize(lblRVW, lblH);

		lblPenaltyHi = new JLabel("penalty");
		lblPenaltyHi.setBackground(backCol4);
		lblPenaltyHi.setForeground(foreCol4);
		lblPenaltyHi.setFont(ftB12);
		add(lblPenaltyHi);
		lblPenaltyHi.setSize(lblRW, lblH);

		lblPenaltyHiValue = new JLabel("", JLabel.RIGHT);
		lblPenaltyHiValue.setBackground(backCol4);
		lblPenaltyHiValue.setForeground(new Color(200, 0, 0, 255));
		lblPenaltyHiValue.setFont(ftB12);
		add(lblPenaltyHiValue);
		lblPenaltyHiValue.setSize(lblRVW, lblH);

		// High-score values with the same score formula, using the ch_ fields.
		lblGRubyHiValue.setText(Integer.toString(ch_gotRubies));
		lblKDogHiValue.setText(Integer.toString(ch_killedDogs));
		lblTHiValue.setText(Integer.toString(ch_Time / 1000));
		lblJourneyHiValue.setText(Integer.toString((int) (ch_bokuJourneyCX / lRatio)));
		int hiBonus = ch_gotRubies * 10 * ch_currBcn;
		lblBonusHiValue.setText(Integer.toString(hiBonus));
		int hiPenalty = ch_killedDogs * 100 * ch_currBcn;
		lblPenaltyHiValue.setText(Integer.toString(hiPenalty));
		int hiScore = ch_bokuJourneyCX + hiBonus - hiPenalty - ch_Time / 1000 * 10;
		lblScoreHiValue.setText(Integer.toString(hiScore));

		// The high-score board also starts hidden.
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

		// The checkbox states start from the saved 0 or 1 values.
		isBGM = (c_BGM > 0);
		chkBGM = new Checkbox("BGM", isBGM);
		chkBGM.setBackground(Color.YELLOW);
		add(chkBGM);
		chkBGM.setSize(bgmW, bgmH);
		chkBGM.addItemListener(this);

		isSound = (c_Sound > 0);
		chkSound = new Checkbox("Sound", isSound);
		chkSound.setBackground(Color.YELLOW);
		add(chkSound);
		chkSound.setSize(sbW, sbH);
		chkSound.addItemListener(this);

		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addComponentListener(this);
		// With no layout manager, every control keeps the absolute position that changePanelSize
		// gives it.
		setLayout(null);

		// Audio
		try {
			// Sound files are looked up next to the class; the catch lets the game run without
			// sound if loading fails.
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

		// Each MIDI file is loaded separately, so a failing file is reported and the next one is
		// still tried.
		String[] midiFiles = { "aku1.mid", "sports.mid" };
		for (int m = 0; m < midiFiles.length; m++) {
			try {
				MidiEngine.load("midis/" + midiFiles[m]);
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
		pixGameBoro = getPixels(img, imgGBW, imgGBH);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/ginfo0.gif"));
		pixGInfo0 = getPixels(img, gInfo0W, gInfo0H);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/ginfo1.gif"));
		pixGInfo1 = getPixels(img, gInfo1W, gInfo1H);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/levupmsg.gif"));
		pixLevUpMsg = getPixels(img, levupmsgW, levupmsgH);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/start.gif"));
		pixStart = getPixels(img, startW, startH);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/gameover.gif"));
		pixGameOver = getPixels(img, overW, overH);

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/thanks.gif"));
		pixThanks = getPixels(img, thanksW, thanksH);

		// the sprites below keep only their non-transparent pixels, as offsets from the image center
		for (i = 0; i < clouds; i++) {
			int[] tmp = getPixels(
					Toolkit.getDefaultToolkit().getImage(
							this.getClass().getResource(
									"images/cloud" + Integer.toString(i) + ".gif")),
					cloudW[i], cloudH[i]);
			k = 0;
			int[] tmpx = new int[cloudW[i] * cloudH[i]];
			int[] tmpy = new int[cloudW[i] * cloudH[i]];
			int[] tmpcol = new int[cloudW[i] * cloudH[i]];
			// Offsets run from -h/2 up to h/2 - 1; ia maps an offset (q, p) back to row p + h/2
			// and column q + w/2 of the grabbed image.
			for (int p = -cloudH[i] / 2; p < cloudH[i] / 2; p++) {
				for (int q = -cloudW[i] / 2; q < cloudW[i] / 2; q++) {
					int ia = cloudW[i] * (p + cloudH[i] / 2) + q
							+ cloudW[i] / 2;
					// Only pixel value 0 is skipped; any other value, whatever its alpha, is kept.
					if (tmp[ia] != 0) {
						tmpx[k] = q;
						tmpy[k] = p;
						tmpcol[k] = tmp[ia];
						k++;
					}
				}
			}
			// The temporary arrays were sized for every pixel, so they are trimmed to the k pixels
			// kept.
			pixCloudX[i] = new int[k];
			pixCloudY[i] = new int[k];
			pixCloudCol[i] = new int[k];

			System.arraycopy(tmpx, 0, pixCloudX[i], 0, k);
			System.arraycopy(tmpy, 0, pixCloudY[i], 0, k);
			System.arraycopy(tmpcol, 0, pixCloudCol[i], 0, k);
		}

		img = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("images/tree.gif"));
		// Each tree is grabbed from a smooth-scaled copy of the one image; the copy with index 1
		// has its x offsets negated, which mirrors it.
		for (i = 0; i < trees; i++) {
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
			Image goImg = Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource("images/go" + i + ".gif"));
			pixGo[i] = getPixels(goImg, goW[i], goH[i]);
		}

		// Beacons are scaled to their table sizes before grabbing, so the grabbed size matches the
		// bcnW and bcnH arrays.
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
				.getScaledInstance(rubyW, rubyH, Image.SCALE_SMOOTH);
		imgRuby = img;
		// The ruby is 11 by 15, so the offsets run -5..4 by -7..6 and the buffer holds 165 pixels.
		int[] tmp = getPixels(img, rubyW, rubyH);
		{
			k = 0;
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
				.getScaledInstance(starW, starH, Image.SCALE_SMOOTH);
		imgStar = img;
		// The star is 40 by 40, so the offsets run from -20 to 19 and the buffer holds 1600
		// pixels.
		tmp = getPixels(img, starW, starH);
		{
			k = 0;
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
			pixStarX = new int[2][k];
			pixStarY = new int[2][k];
			pixStarCol = new int[2][k];

			// each star frame is rotated by a further 36 degrees
			for (int v = 0; v < 2; v++) {
				// Frame 0 is unrotated and frame 1 is turned 36 degrees; the rotated offsets are
				// truncated to whole pixels, and starTurn later alternates the frames.
				double radv = Math.PI / 180 * v * 36.0;
				double cosv = Math.cos(radv);
				double sinv = Math.sin(radv);
				for (int v2 = 0; v2 < k; v2++) {
					pixStarX[v][v2] = (int) (tmpx[v2] * cosv - tmpy[v2] * sinv);
					pixStarY[v][v2] = (int) (tmpx[v2] * sinv + tmpy[v2] * cosv);
					pixStarCol[v][v2] = tmpcol[v2];
				}
			}
		}

		// dog
		for (j = 0; j < 2; j++) {
			// j picks image dogr01 or dogr02 for the two animation frames; scaling with height -1
			// keeps the aspect ratio, and the MediaTracker waits for the scaled image before
			// grabbing.
			img = Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource("images/dogr0" + (j + 1)
							+ ".gif")).getScaledInstance(dogW, -1,
					Image.SCALE_SMOOTH);
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(img, 1);
			try {
				tracker.waitForAll();
			} catch (InterruptedException e) {
			}

			// Every dog gets the same pixels: j1 0 holds the mirrored copy, drawn when dogDir is
			// 0, and j1 1 the unmirrored copy; the buffer of 888 is 37 by 24.
			for (i = 0; i < dogs; i++) {
				for (int j1 = 0; j1 < 2; j1++) {
					tmp = getPixels(img, dogW, dogH);
					k = 0;
					int[] tmpx = new int[888];
					int[] tmpy = new int[888];
					int[] tmpcol = new int[888];
					for (int p = -12; p < 12; p++) {
						for (int q = -18; q < 18; q++) {
							int ia = 37 * (p + 12) + q + 18;
							if (tmp[ia] != 0) {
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

		// changePanelSize needs the controls to exist and allocates pixAll and pixBack, so it must
		// run before createBackGround.
		changePanelSize();
		// Projector settings are static: the eye sits 800 units out in z at height 37, and eyeX
		// follows stgCenterX in the loop.
		Projector.eyeX = 0.0;
		userPRJEyeY = 37.0;
		prjEyeY = 37.0;
		Projector.eyeLen = 800;
		Projector.eyeZ = 800;

		// Angles are in radians: alpha and gamma are 0, and beta is 90 degrees.
		Projector.alpha = 0 * Math.PI / 180;
		Projector.beta = 90 * Math.PI / 180;
		Projector.gamma = 0 * Math.PI / 180;
		// Loads and scales sky.jpg once and works out the cloud extents; later calls pass true and
		// reuse the stored sky.
		createBackGround(false);
		// Focusable so the panel receives the key events that drive the game.
		this.setFocusable(true);
	}


	// Saves settings and game state as one line of "key=value:" pairs
	private void setData() {
		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter("info.txt"));
			String str;
			// Fixed fields come first, in the exact order getData reads them, because getData
			// ignores the key names and reads only the values.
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
			// Six fields for each snapshot block, for exactly c_activeBlks blocks.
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
				// Step fields are keyed by pit and step joined together, which getData does not
				// need to tell apart since it reads by position.
				for (int j=0; j<c_pitSteps[i]; j++) {
					str += "pitcx" + i + "" + j + "=" + c_pitCX[i][j] + ":";
					str += "pitcy" + i + "" + j + "=" + c_pitCY[i][j] + ":";
					str += "pitcz" + i + "" + j + "=" + c_pitCZ[i][j] + ":";
					str += "pitwidth" + i + "" + j + "=" + c_pitWidth[i][j] + ":";
					str += "pitheight" + i + "" + j + "=" + c_pitHeight[i][j] + ":";
				}
			}
			// Boards follow all the pits and are written only for pits flagged in c_isExistMbd,
			// matching the order getData reads them.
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
			// The last fields restore spawn spacing and where Boku stood.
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
			// Any missing file or bad number leaves the fields read so far and the defaults for
			// the rest; the size clamp after the try still runs.
			BufferedReader br;
			int start, end;
			String sLine;
			int j;
			try {
				br = new BufferedReader(new FileReader("info.txt"));
				// Every line is parsed, though setData writes only one.
				while ((sLine = br.readLine()) != null) {
					// Each value lies between the next "=" and the ":" after it: for "width=800:"
					// that is substring(6, 9), which is "800", and the next search starts from the
					// previous ":".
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
					// A count outside 0 to 6 is read as 0, so the loop cannot index past the six
					// snapshot slots.
					if (c_activeBlks < 0 || c_activeBlks > blks) c_activeBlks = 0;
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
					// The same guard for the pit count, 0 to 3.
					if (c_activePits < 0 || c_activePits > pits) c_activePits = 0;
					for (int i=0; i<c_activePits; i++) {
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_isExistMbd[i] = Integer.parseInt(sLine.substring(start, end));
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_pitSteps[i] = Integer.parseInt(sLine.substring(start, end));
					// Step arrays are sized to the saved step count before the step values are
					// read.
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
					// Board fields are read only for pits whose flag is 1, the same rule setData
					// wrote them by.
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
					// The stand-on flags and indexes are forced into range: no block means not on
					// a block, and a slot index outside the pool becomes 0.
					if (c_activeBlks == 0) c_isBokuOnBlk = 0;
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_onblkBlk = Integer.parseInt(sLine.substring(start, end));
					if (c_onblkBlk < 0 || c_onblkBlk > 5) c_onblkBlk = 0;
					start = sLine.indexOf("=", end) + 1;
					end = sLine.indexOf(":", start);
					c_isBokuOnMbd = Integer.parseInt(sLine.substring(start, end));
					if (c_activePits == 0) c_isBokuOnMbd = 0;
					start = sLine.indexOf("=", end) + 1;
					// The last value is read with its own ":" search, since no further "="
					// follows.
					c_onmbdPit = Integer.parseInt(sLine.substring(start, sLine.indexOf(":", start)));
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
			// A saved size below 500 by 400 or above the screen bounds falls back to the screen
			// bounds. For an 800 by 600 panel the stage becomes 800 by 510, which is 408000
			// pixels.
			if (userPanelWIDTH<500 || userPanelWIDTH > PanelWIDTH) userPanelWIDTH = PanelWIDTH;
			if (userPanelHEIGHT<400 || userPanelHEIGHT > PanelHEIGHT) userPanelHEIGHT = PanelHEIGHT;
			stageW = userPanelWIDTH;
			stageH = userPanelHEIGHT-opH;
			stageSize = stageW*stageH;
			stageHalfW = stageW/2;
		}
	// When the flag is set, the background is restored from the saved sky copy instead of reloaded
	private void createBackGround(boolean keepSky){
		// Must run whenever prjEyeY changes, since the eye height moves the ground line; the
		// screen is recomputed before anything is projected.
		Projector.eyeY = prjEyeY;
		Projector.setScrn();
		if (!keepSky) {
			pixBack = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/sky.jpg")).getScaledInstance(stageW, stageH, Image.SCALE_SMOOTH), stageW , stageH);	
			// If the sky cannot be grabbed, a black background is used instead.
			if (pixBack==null) pixBack = new int[stageSize];
			// iniPixBack keeps the sky alone, so later calls can repaint the ground at a new
			// height from a clean copy.
			System.arraycopy(pixBack, 0, iniPixBack, 0, iniPixBack.length);
			// For each cloud depth, steps of 100 world units find how far left and right of the
			// view centre a cloud must be before it projects off screen.
			for (int i=0; i<clouds; i++) {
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
				// cloudRealW grows by 100 until the projected x reaches the sprite width.
				while (i_inFrame < cloudW[i]) {
					cloudRealW[i] += 100;
					PRJ.displayPos(cloudRealW[i], cloudCY[i], cloudCZ[i]);
					i_inFrame = PRJ.dcx;
				}
			}
		} else {
			System.arraycopy(iniPixBack, 0, pixBack, 0, pixBack.length);
		}
		// Projects world y 0 at the view centre to find the ground row, one pixel above the
		// projected point.
		PRJ.displayPos(stgCenterX, 0.0, 0.0);
		grndDY = PRJ.dcy + gcy -1;
		// Every row below the ground line becomes ground colour, overwriting the sky.
		for (int j=0; j<stageH; j++) {
			for (int i=0; i<stageW; i++) {
				if (j > grndDY) pixBack[j*stageW + i] = grndCol;
			}
		}
		// pixAll is reset too, so the next frame starts from the new background.
		System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
		}

    @Override
    public void run() {
        // Cloud y used for drawing, randomised again when a cloud respawns, while cloudCY stays
        // the base height.
        final int[] cloudDrawY = new int[clouds];
        int c;
        for (c = 0; c < clouds; c++)
            cloudDrawY[c] = cloudCY[c] + intRand(1000);

        // Beacons every 100 m, about 4166 world units apart; the goal beacon is at 1000 m, x
        // 41666.
        final int goalX = (int) (1000.0 * lRatio);
        final int[] bcnX = {0, (int) (100.0 * lRatio), (int) (200.0 * lRatio), (int) (300.0 * lRatio),
                (int) (400.0 * lRatio), (int) (500.0 * lRatio), (int) (600.0 * lRatio), (int) (700.0 * lRatio),
                (int) (800.0 * lRatio), (int) (900.0 * lRatio), goalX};

        Font font = new Font("SansSerif", Font.BOLD, 12);
        FontMetrics fontMetrics = getFontMetrics(font);
        markH = fontMetrics.getHeight();
        for (int k = 0; k < 4; k++)
            lblDistance[k].setFont(font);

        // Labels "0m" to "990m", with widths measured in the bold 12-point font the distance
        // labels use.
        markStr = new String[100];
        markW = new int[100];
        for (int n = 0; n < 100; n++) {
            markStr[n] = Integer.toString(n * 10) + "m";
            markW[n] = fontMetrics.stringWidth(markStr[n]) + 2;
        }

        // distance marks every 10 m
        final int[] markX = new int[100];
        // Distance marks are every 10 m. For example, with lRatio 2, markX[5] is 100.
        for (int k = 0; k < 100; k++)
            markX[k] = (int) (k * 10 * lRatio);

        // 11-point font for the date box, with Japanese medium date and time formats.
        font = new Font("Dialog", Font.PLAIN, 11);
        final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.JAPANESE);
        final DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.JAPANESE);
        // A 60×24 date box with a one-pixel border. Clearing later keeps the border. createImage
        // gives null until the panel sits in a displayable window.
        while ((iDate = createImage(dateW, dateH)) == null)
            Thread.yield();
        gDate = iDate.getGraphics();
        gDate.drawRect(0, 0, 59, 23);
        gDate.setFont(font);

        // Music starts before initStage, for the title stage.
        if (this.isBGM) {
            MidiEngine.play(0);
        }

        // The stage is built before isLoaded is set, so the first painted frame shows a complete
        // stage.
        initStage();

        System.gc();
        m_lastTime = System.currentTimeMillis();

        // From here on paintComponent draws m_off instead of the loading message.
        isLoaded = true;

        // Intro start: the board starts below the stage and the info images and start button start
        // off the left edge; the intro slides them all out to the right.
        gbY = stageH + 37;
        giSX = -40;
        gi1X = -53;
        gi0X = -33;
        // The same clamping as changePanelSize, leaving giCX at stageW - 53, where the info images
        // and button come to rest.
        giCX = stageW - 40;
        if (giCX > stageW - 33)
            giCX = stageW - 33;
        if (giCX > stageW - 53)
            giCX = stageW - 53;
        // Overrides the stageH - 46 that changePanelSize set during init; a later resize goes back
        // to stageH - 46.
        giSY = stageH - 23;
        gi1Y = giSY - 26;
        gi0Y = gi1Y - 24;

        // Start button box, 80 by 22, around its centre.
        btnStartX[0] = giSX - 80 / 2;
        btnStartX[1] = giSX + 80 / 2;
        btnStartX[2] = giSX + 80 / 2;
        btnStartX[3] = giSX - 80 / 2;
        btnStartY[0] = giSY - 11;
        btnStartY[1] = giSY - 11;
        btnStartY[2] = giSY + 11;
        btnStartY[3] = giSY + 11;
        polyBtnStart = new Polygon(btnStartX, btnStartY, 4);

        long spareTime = 0;
        int spareIdx = 0;

        int n, f, p, r, d, cc, tt, bb, ttt, b, bcnShown = 0, bcnScrX = 0, bcnScrY = 0, blk, pit;
        int dogSx, dogSy;
        int rubySx, rubySy, bokuSx, bokuSy, cloudSx, cloudSy, treeSx, treeSy, indFrom[], indTo[];
        requestFocusInWindow();
        Thread thread = Thread.currentThread();
        // Each pass is one frame: redraw into pixAll, push it, sleep, then repaint.
        while (thread == this.thread) {
            // During a resize the pixel arrays are being replaced, so the frame skips all drawing
            // and only sleeps.
            if (!isSizeChange) {
                // Every frame starts from a fresh copy of the background.
                System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);

                if (isAppRunning) {
                    // A reset always returns to the title stage with an empty stage, because
                    // initStage restores the snapshot only during a countdown.
                    if (this.isResetClicked) {
                        if (this.isBGM) {
                            MidiEngine.play(0);
                        }
                        this.gameStatus = 0;
                        initStage();
                        this.isResetClicked = false;
                    }
                    else if (this.isLetGameBegin) {
                        startCountDown = 3;

                        MidiEngine.stop();
                        startTimeCount = System.currentTimeMillis();
                        gameStatus = gameBeginning;
                        initStage();

                        this.isLetGameBegin = false;
                    }

                    // During the countdown the stage is frozen: no input, moving, scrolling or
                    // spawning.
                    if (gameStatus != gameBeginning) {
                        // Return to the title stage, asked for by idle keys or by a change of the
                        // starting speed.
                        if (this.isLetGame0) {
                            this.gameStatus = 0;
                            initStage();
                            this.isLetGame0 = false;
                        }

                        // Eye height changes by 10 a frame while the key is held, and the
                        // background is rebuilt to move the ground line.
                        if (this.isPRJEyeYUp) {
                            this.userPRJEyeY += 10.0;
                            prjEyeY = userPRJEyeY;
                            createBackGround(true);
                        }
                        else if (this.isPRJEyeYDn) {
                            this.userPRJEyeY -= 10.0;
                            prjEyeY = userPRJEyeY;
                            createBackGround(true);
                        }

                        // Ctrl held blocks every movement key.
                        if (!this.isKeyControl) {
                            if (this.isKeyLeft) {
                                // Walking adds 4 a frame up to the cap, and turning around first
                                // drops the speed to 0: with a cap of 8 the speed goes 0, -4, -8,
                                // then stays at -8. jumpVX follows, so a jump starts at the
                                // walking speed.
                                if (!this.boku.isJumping && !this.isLevUpPause) {
                                    this.isSpeedUpInfo = false;
                                    this.isBokuMoved = true;
                                    if (this.boku.VX > 0)
                                        this.boku.VX = 0;
                                    int iVX = maxBokuVX[bokuAroundDogs] + gotRubies;
                                    if (iVX > 20)
                                        iVX = 20;
                                    if (this.boku.VX > -iVX)
                                        this.boku.VX -= 4.0;
                                    else
                                        this.boku.VX = -iVX;
                                    this.boku.jumpVX = this.boku.VX;
                                }
                            }

                            if (this.isKeyRight) {
                                if (!this.boku.isJumping && !this.isLevUpPause) {
                                    this.isSpeedUpInfo = false;
                                    this.isBokuMoved = true;
                                    if (this.boku.VX < 0)
                                        this.boku.VX = 0;
                                    int iVX = maxBokuVX[bokuAroundDogs] + gotRubies;
                                    if (iVX > 20)
                                        iVX = 20;
                                    if (this.boku.VX < iVX)
                                        this.boku.VX += 4.0;
                                    else
                                        this.boku.VX = iVX;
                                    this.boku.jumpVX = this.boku.VX;
                                }
                            }

                            // Tilts a charging jump by 1 a frame until it reaches the
                            // dog-dependent cap.
                            if (this.isKeyJumpL && this.boku.isPreJump) {
                                if (this.boku.jumpVX > -maxJumpVX[bokuAroundDogs])
                                    this.boku.jumpVX -= 1.0;
                                else
                                    this.boku.jumpVX = -maxJumpVX[bokuAroundDogs];
                            }
                            if (this.isKeyJumpR && this.boku.isPreJump) {
                                if (this.boku.jumpVX < maxJumpVX[bokuAroundDogs])
                                    this.boku.jumpVX += 1.0;
                                else
                                    this.boku.jumpVX = maxJumpVX[bokuAroundDogs];
                            }

                            // Starts charging a jump with VY0 at 10. bokuDrive adds to VY0 each
                            // frame, and releasing the key in keyReleased launches the jump.
                            if (this.isKeyJump) {
                                if (!this.boku.isPreJump && !this.boku.isJumping && !this.isLevUpPause) {
                                    this.isSpeedUpInfo = false;
                                    this.isBokuMoved = true;
                                    this.boku.VY0 = 10.0;
                                    this.boku.isPreJump = true;
                                }
                            }

                            // Holding down only marks Boku as moved; keyPressed has already set
                            // isPreJump and isNoJump, so he charges without launching.
                            if (this.isKeyDown) {
                                if (!this.isLevUpPause) {
                                    this.isSpeedUpInfo = false;
                                    this.isBokuMoved = true;
                                }
                            }
                        }

                        // Passing the goal beacon during play clears the race: the view stops, the
                        // continue snapshot is reset so the next continue starts fresh, and the
                        // result is scored and saved.
                        if (this.currBcn == 10 && this.gameStatus == gameBegun && this.boku.CX > bcnX[this.currBcn]) {
                            this.isLevUpPause = true;
                            this.levUpPauseStartTime = System.currentTimeMillis();

                            this.isBokuMoved = false;
                            this.boku.jumpVX = this.boku.VX = 0.0;
                            this.isClearedProcess = this.isCleared = true;
                            this.gameStatus = gameOver;
                            this.gameOverFlag = new boolean[2];
                            this.endTime = System.currentTimeMillis();
                            this.vanishStartTime = this.endTime;
                            this.bokuVanishBl = 1.0;
                            this.endFrames = 0;
                            this.baseVX = 0;

                            if (this.isBGM) {
                                MidiEngine.stop();
                            }

                            // These match what initStage uses for a fresh start, including
                            // lastObjRight at half a stage width.
                            this.bokuJourneyCX = 0;
                            this.c_gotRubies = 0;
                            this.c_gotStar = 0;
                            this.c_killedDogs = 0;
                            this.c_Time = 0;
                            this.c_currBcn = 0;

                            this.c_activeBlks = 0;
                            this.c_activePits = 0;
                            this.c_lastObjRight = this.stageHalfW;
                            this.c_isBokuOnBlk = this.c_isBokuOnMbd = 0;

                            this.cl_FinishCX = (int) this.boku.CX;
                            this.cl_Rubies = this.gotRubies;
                            this.cl_Dogs = this.killedDogs;
                            // Race time in milliseconds; the score uses whole seconds, so 95400 ms
                            // costs 950 points.
                            this.cl_Time = (int) (this.endTime - this.begunTime);
                            this.cl_Bcn = this.currBcn;

                            final int bonus = this.cl_Rubies * 10 * this.cl_Bcn;
                            final int penalty = this.cl_Dogs * 100 * this.cl_Bcn;
                            final int score = this.cl_FinishCX + bonus - penalty - this.cl_Time / 1000 * 10;

                            final int ch_bonus = this.ch_gotRubies * 10 * this.ch_currBcn;
                            final int ch_penalty = this.ch_killedDogs * 100 * this.ch_currBcn;
                            final int ch_score = this.ch_bokuJourneyCX + ch_bonus - ch_penalty
                                    - this.ch_Time / 1000 * 10;

                            // Only a strictly higher score replaces the best result; a tie keeps
                            // the old one.
                            if (score > ch_score) {
                                this.ch_bokuJourneyCX = cl_FinishCX;
                                this.ch_gotRubies = cl_Rubies;
                                this.ch_killedDogs = cl_Dogs;
                                this.ch_currBcn = cl_Bcn;
                                this.ch_Time = cl_Time;
                            }

                            // Saves the reset snapshot and any new best result, then shows the
                            // final time.
                            setData();
                            lblTValue.setText(Integer.toString(this.cl_Time / 1000));
                        }

                        // Boards move before Boku, so bokuDrive tests against this frame's board
                        // positions.
                        for (p = 0; p < activePits; p++)
                            if (this.isExistMbd[this.activePit[p]])
                                moveMbd(activePit[p]);

                        // Boku is driven on the title stage, including the prologue walk, and
                        // during play, but not after the game ends.
                        if (this.gameStatus < gameOver) {
                            bokuDrive();
                        }

                        // Once Boku has faded after the goal, below 0.1 about 20 seconds after the
                        // clear, the game resets to the title stage.
                        if (this.boku.CX > goalX + baseVX && this.bokuVanishBl < 0.1) {
                            this.isResetClicked = true;
                        }

                        // The dog count is rebuilt from scratch each frame, and holding the star
                        // keeps it at zero.
                        this.bokuAroundDogs = 0;
                        for (d = 0; d < dogs; d++) {
                            if (this.dogAlive[d]) {
                                dogDrive(d);

                                if (!this.isGotStar && this.isCaughtBoku[d])
                                    this.bokuAroundDogs++;
                            }
                        }

                        // The projection uses the view centre from before this frame's scroll
                        // step.
                        Projector.eyeX = this.stgCenterX;
                        Projector.setScrn();

                        // The view scrolls only after Boku has moved, and pauses clear
                        // isBokuMoved, so the stage waits for the player.
                        if (this.isBokuMoved) {
                            this.stgCenterX += baseVX;
                            stgLeftX = stgCenterX - stageHalfW;
                            stgRightX = stgCenterX + stageHalfW;
                        }

                        // Rubies left behind the left edge return to the pool and free their block
                        // link.
                        if (this.aliveRubies > 0) {
                            for (r = 0; r < rubies; r++) {
                                if (this.isRubyAlive[r] && this.rubyCX[r] < stgLeftX) {
                                    this.isRubyAlive[r] = false;
                                    this.aliveRubies--;
                                    if (this.isOnBlkRuby[r]) {
                                        this.isOnBlkRuby[r] = false;
                                        this.isRubyOnBlk[this.rubyOnBlkBlk[r]] = false;
                                    }
                                }
                            }
                        }

                        if (this.isStarAlive && this.starCX < stgLeftX) {
                            this.isStarAlive = false;
                            if (this.isOnBlkStar) {
                                this.isOnBlkStar = false;
                                this.isStarOnBlk[this.starOnBlkBlk] = false;
                            }
                        }


                        // At most one block is retired per frame, only the leftmost one and only
                        // once its right edge is 200 units past the left screen edge. The rest of
                        // the list shifts down one and blkActiveNo is rewritten to match.
                        if (this.activeBlks > 0) {
                            blk = this.activeBlk[0];
                            if (this.blkRight[blk] < stgLeftX - 200) {
                                this.blkActive[blk] = false;
                                this.freeBlk[this.freeBlks] = blk;
                                this.activeBlks--;
                                this.freeBlks++;
                                for (b = 0; b < this.activeBlks; b++) {
                                    this.activeBlk[b] = this.activeBlk[b + 1];
                                    this.blkActiveNo[this.activeBlk[b]] = b;
                                }
                            }
                        }

                        // Pits retire the same way, judged by the right edge of their widest step,
                        // and the slot's board flag is cleared.
                        if (activePits > 0) {
                            pit = activePit[0];
                            if (this.pitRight[pit][this.pitSteps[pit] - 1] < stgLeftX - 200) {
                                this.pitActive[pit] = false;
                                this.freePit[this.freePits] = pit;
                                this.activePits--;
                                this.freePits++;
                                for (p = 0; p < this.activePits; p++)
                                    this.activePit[p] = this.activePit[p + 1];
                                this.isExistMbd[pit] = false;
                            }
                        }

                        // spawn a block, a pit or a dog once the last object has scrolled into view
                        if (this.lastObjRight < stgRightX) {
                            // One draw in four tries a block, one in four a pit, and two in four
                            // take the dog path. If the chosen pool is empty, nothing spawns and
                            // lastObjRight is unchanged, so another draw follows next frame.
                            int rnd = intRand(4);
                            if (rnd == 0) {
                                if (this.freeBlks > 0) {
                                    blk = this.freeBlk[0];
                                    // One block in four is fixed.
                                    if (intRand(4) == 0)
                                        this.isFixed[blk] = true;
                                    else
                                        this.isFixed[blk] = false;
                                    // Widths run from 50 to 129, heights from 40 to 139, and the
                                    // gap beyond the right edge from 10 to 209; fixed blocks sit
                                    // 60 further out and leave 60 more before the next object.
                                    this.blkWidth[blk] = intRand(80) + 50;
                                    this.blkHeight[blk] = intRand(100) + 40;

                                    final int gap = intRand(200) + 10;
                                    this.blkCX[blk] = stgRightX + gap + this.blkWidth[blk] / 2;
                                    if (this.isFixed[blk])
                                        this.blkCX[blk] += 60.0;

                                    // blkCY is the bottom, so fixed blocks stand on the ground and
                                    // movable ones float 0 to 99 units up.
                                    this.blkCY[blk] = (this.isFixed[blk] ? 0 : intRand(100));
                                    this.blkCZ[blk] = 0;

                                    // Vertices 0 and 1 are the top corners and 2 and 3 the bottom
                                    // ones; blkVtxPos reads vertex 0 for left and top and vertex 1
                                    // for right.
                                    this.mdlBlkX[blk][0] = this.mdlBlkX[blk][3] = -this.blkWidth[blk] / 2;
                                    this.mdlBlkX[blk][1] = this.mdlBlkX[blk][2] = this.blkWidth[blk] / 2;
                                    this.mdlBlkY[blk][0] = this.mdlBlkY[blk][1] = this.blkHeight[blk];
                                    this.mdlBlkY[blk][2] = this.mdlBlkY[blk][3] = 0;
                                    this.mdlBlkZ[blk][0] = this.mdlBlkZ[blk][1] = this.mdlBlkZ[blk][2] = this.mdlBlkZ[blk][3] = 0;
                                    blkVtxPos(blk);
                                    this.lastObjRight = this.blkRight[blk];
                                    if (this.isFixed[blk])
                                        this.lastObjRight += 60;

                                    for (f = 0; f < blkFs; f++)
                                        this.blkFaces[blk][f].setFaceNormal();
                                    this.blkActive[blk] = true;
                                    // Pops the front of the free list and appends the block at the
                                    // right end of activeBlk, keeping blkActiveNo its inverse.
                                    for (b = 0; b < this.freeBlks - 1; b++)
                                        this.freeBlk[b] = this.freeBlk[b + 1];
                                    this.freeBlks--;
                                    this.activeBlk[this.activeBlks] = blk;
                                    this.blkActiveNo[blk] = this.activeBlks;
                                    this.activeBlks++;

                                    this.isRubyOnBlk[blk] = this.isStarOnBlk[blk] = false;
                                    // Half the blocks try to carry a ruby; the other half may
                                    // carry the star once past beacon 7, if no star is alive or
                                    // held, with a 1 in 10 chance.
                                    rnd = intRand(2);
                                    if (rnd == 0) {
                                        if (this.aliveRubies < rubies)
                                            for (r = 0; r < rubies; r++)
                                                if (!this.isRubyAlive[r]) {
                                                    // The ruby's x lies from left + 5 to left + width -
                                                    // 7. It sits on top of every fixed block and of half
                                                    // the movable ones; otherwise y 7 puts its 15-pixel
                                                    // sprite on the ground.
                                                    this.rubyCX[r] = this.blkLeft[blk] + 5 + intRand(this.blkWidth[blk] - 11);
                                                    rnd = intRand(2);
                                                    if (rnd == 0 || this.isFixed[blk]) {
                                                        this.rubyCY[r] = this.blkTop[blk] + 7;
                                                        this.isRubyOnBlk[blk] = true;
                                                        this.onBlkRuby[blk] = r;
                                                        this.isOnBlkRuby[r] = true;
                                                        this.rubyOnBlkBlk[r] = blk;
                                                        this.rubyOnBlkCX[r] = this.rubyCX[r] - this.blkLeft[blk];
                                                    } else {
                                                        this.rubyCY[r] = 7;
                                                    }
                                                    this.isRubyAlive[r] = true;
                                                    this.aliveRubies++;
                                                    break;
                                                }
                                    }
                                    else {
                                        if (this.currBcn > starStart) {
                                            if (!this.isStarAlive && !this.isGotStar) {
                                                rnd = intRand(10);
                                                if (rnd == 0) {
                                                    this.isStarAlive = true;
                                                    this.starCX = this.blkLeft[blk] + 20 + intRand(this.blkWidth[blk] - 40);
                                                    rnd = intRand(2);
                                                    if (rnd == 0 || this.isFixed[blk]) {
                                                        this.starCY = this.blkTop[blk] + 20;
                                                        this.isStarOnBlk[blk] = true;
                                                        this.isOnBlkStar = true;
                                                        this.starOnBlkBlk = blk;
                                                        this.starOnBlkCX = this.starCX - this.blkLeft[blk];
                                                    } else {
                                                        this.starCY = 20;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if (rnd == 1) {
                                if (this.freePits > 0) {
                                    pit = this.freePit[0];
                                    // Pit depth by beacon: before beacon 2, one 2-step pit may
                                    // appear with a 1 in 10 chance; at beacon 2 one is certain if
                                    // none has appeared yet; beacons 3 and 4 do the same for 3
                                    // steps; 5 and 6 give single steps; from 7 depth is random
                                    // from 1 to 3.
                                    if (this.currBcn < 2) {
                                        if (this.isTrialStep2)
                                            this.pitSteps[pit] = 1;
                                        else {
                                            if (intRand(10) == 0) {
                                                this.pitSteps[pit] = 2;
                                                this.isTrialStep2 = true;
                                            } else
                                                this.pitSteps[pit] = 1;
                                        }
                                    }
                                    else if (this.currBcn == 2) {
                                        if (this.isTrialStep2)
                                            this.pitSteps[pit] = 1;
                                        else {
                                            this.pitSteps[pit] = 2;
                                            this.isTrialStep2 = true;
                                        }
                                    }
                                    else if (this.currBcn < 4) {
                                        if (this.isTrialStep3) {
                                            this.pitSteps[pit] = 1;
                                        } else {
                                            if (intRand(10) == 0) {
                                                this.pitSteps[pit] = 3;
                                                this.isTrialStep3 = true;
                                            } else
                                                this.pitSteps[pit] = 1;
                                        }
                                    }
                                    else if (this.currBcn == 4) {
                                        if (this.isTrialStep3)
                                            this.pitSteps[pit] = 1;
                                        else {
                                            this.pitSteps[pit] = 3;
                                            this.isTrialStep3 = true;
                                        }
                                    }
                                    else if (this.currBcn < 7)
                                        this.pitSteps[pit] = 1;
                                    else
                                        this.pitSteps[pit] = intRand(3) + 1;

                                    // Shallower pits get extra width: wlp is 60 for one step, 30
                                    // for two and 0 for three, so a one-step pit is 80 to 179
                                    // wide.
                                    int wlp = (3 - pitSteps[pit]) * 30;
                                    this.pitLeft[pit] = new int[this.pitSteps[pit]];
                                    this.pitRight[pit] = new int[this.pitSteps[pit]];
                                    this.pitBottom[pit] = new int[this.pitSteps[pit]];
                                    this.pitWidth[pit] = new int[this.pitSteps[pit]];
                                    this.pitHeight[pit] = new int[this.pitSteps[pit]];
                                    this.pitCX[pit] = new double[this.pitSteps[pit]];
                                    this.pitCY[pit] = new double[this.pitSteps[pit]];
                                    this.pitCZ[pit] = new double[this.pitSteps[pit]];

                                    this.pitWidth[pit][0] = intRand(40 + wlp) + 80;
                                    this.pitHeight[pit][0] = intRand(60) + 40;

                                    // The gap grows with depth: a one-step pit starts 120 to 219
                                    // units beyond the right edge.
                                    final int gap = this.pitSteps[pit] * 40 + 80 + intRand(100);
                                    this.pitCX[pit][0] = stgRightX + gap + this.pitWidth[pit][0] / 2;

                                    this.pitCY[pit][0] = 0;
                                    this.pitCZ[pit][0] = 0;
                                    // Each further step shares the centre and is 100 to 159 units
                                    // wider than the one before it.
                                    for (n = 1; n < this.pitSteps[pit]; n++) {
                                        this.pitWidth[pit][n] = this.pitWidth[pit][n - 1] + intRand(60) + 100;
                                        this.pitHeight[pit][n] = intRand(60) + 40;
                                        this.pitCX[pit][n] = this.pitCX[pit][0];
                                        this.pitCY[pit][n] = 0;
                                        this.pitCZ[pit][n] = 0;
                                    }
                                    // Each step's top is lowered by the heights of all the wider
                                    // steps after it. For two steps with heights 50 and 70, step 1
                                    // spans 0 to -70 and step 0 spans -70 to -120.
                                    for (n = 0; n < this.pitSteps[pit]; n++) {
                                        for (tt = this.pitSteps[pit] - 1; tt > n; tt--)
                                            this.pitCY[pit][n] -= this.pitHeight[pit][tt];
                                    }

                                    this.polyPit[pit] = new Polygon[this.pitSteps[pit]];
                                    final int[] px = new int[4], py = new int[4];
                                    for (n = 0; n < this.pitSteps[pit]; n++) {
                                        this.pitLeft[pit][n] = (int) (this.pitCX[pit][n] - this.pitWidth[pit][n] / 2);
                                        this.pitRight[pit][n] = (int) (this.pitCX[pit][n] + this.pitWidth[pit][n] / 2);
                                        this.pitBottom[pit][n] = (int) (this.pitCY[pit][n] - this.pitHeight[pit][n]);
                                        px[0] = this.pitLeft[pit][n];
                                        py[0] = (int) this.pitCY[pit][n];
                                        px[1] = this.pitRight[pit][n];
                                        py[1] = (int) this.pitCY[pit][n];
                                        px[2] = this.pitRight[pit][n];
                                        py[2] = this.pitBottom[pit][n];
                                        px[3] = this.pitLeft[pit][n];
                                        py[3] = this.pitBottom[pit][n];
                                        this.polyPit[pit][n] = new Polygon(px, py, 4);
                                    }

                                    // Spacing is measured from the widest step's right edge.
                                    this.lastObjRight = this.pitRight[pit][this.pitSteps[pit] - 1];
                                    this.pitActive[pit] = true;
                                    for (n = 0; n < this.freePits - 1; n++)
                                        this.freePit[n] = this.freePit[n + 1];
                                    this.freePits--;
                                    this.activePit[this.activePits] = pit;
                                    this.activePits++;

                                    // A pit whose widest step is over 160 gets a board nine times
                                    // in ten; the board is a third of that width plus 0 to 19,
                                    // starts centred and moves right at 4 to 7.
                                    if (this.pitWidth[pit][this.pitSteps[pit] - 1] > 160 && intRand(10) > 0) {
                                        this.isExistMbd[pit] = true;
                                        this.mbdWidth[pit] = this.pitWidth[pit][this.pitSteps[pit] - 1] / 3 + intRand(20);
                                        this.mbdHeight[pit] = 16;
                                        this.mbdCX[pit] = this.pitCX[pit][this.pitSteps[pit] - 1];
                                        this.mbdCY[pit] = 0;
                                        this.mbdCZ[pit] = 0;

                                        // The board's top corners are at y 0 and its bottom
                                        // corners at -16, so mbdCY is its top surface.
                                        this.mdlMbdX[pit][0] = this.mdlMbdX[pit][3] = -this.mbdWidth[pit] / 2;
                                        this.mdlMbdX[pit][1] = this.mdlMbdX[pit][2] = this.mbdWidth[pit] / 2;
                                        this.mdlMbdY[pit][0] = this.mdlMbdY[pit][1] = 0;
                                        this.mdlMbdY[pit][2] = this.mdlMbdY[pit][3] = -this.mbdHeight[pit];
                                        this.mdlMbdZ[pit][0] = this.mdlMbdZ[pit][1] = this.mdlMbdZ[pit][2] = this.mdlMbdZ[pit][3] = 0;

                                        mbdVtxPos(pit);
                                        for (f = 0; f < mbdFs; f++)
                                            this.mbdFaces[pit][f].setFaceNormal();
                                        this.mbdVX[pit] = intRand(4) + 4;
                                        this.mbdDir[pit] = 1;
                                    }
                                    // One pit in three tries a ruby on the bottom of its innermost
                                    // step; otherwise the star may appear there under the same
                                    // rules as on blocks.
                                    if (intRand(3) == 0) {
                                        if (this.aliveRubies < rubies)
                                            for (r = 0; r < rubies; r++)
                                                if (!this.isRubyAlive[r]) {
                                                    this.rubyCX[r] = this.pitLeft[pit][0] + 5 + intRand(this.pitWidth[pit][0] - 11);
                                                    this.rubyCY[r] = this.pitBottom[pit][0] + 7;
                                                    this.isRubyAlive[r] = true;
                                                    this.aliveRubies++;
                                                    break;
                                                }
                                    }
                                    else {
                                        if (this.currBcn > starStart) {
                                            if (!this.isStarAlive && !this.isGotStar) {
                                                rnd = intRand(10);
                                                if (rnd == 0) {
                                                    this.isStarAlive = true;
                                                    this.starCX = this.pitLeft[pit][0] + 20 + intRand(this.pitWidth[pit][0] - 40);
                                                    this.starCY = this.pitBottom[pit][0] + 20;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                // A dog spawns if intRand(11 - currBcn) < 2, which is 2 chances in
                                // 11 at beacon 0 and certain at beacon 9 or 10, or whenever fewer
                                // dogs than levDogs are alive, as long as the pool has room. It
                                // enters one dog width past the right edge running left at 4 to 7.
                                if ((intRand(11 - this.currBcn) < 2 || this.aliveDogs < this.levDogs[this.currBcn])
                                        && this.aliveDogs < dogs) {
                                    for (d = 0; d < dogs; d++) {
                                        if (!this.dogAlive[d]) {
                                            this.dogCX[d] = stgRightX + dogW;
                                            this.dogVX[d] = -4 - intRand(4);
                                            this.dogDir[d] = 0;
                                            this.dogAlive[d] = true;
                                            this.aliveDogs++;
                                            this.isCaughtBoku[d] = false;
                                            this.lastObjRight = this.dogCX[d] + dogHalfW;
                                            break;
                                        }
                                    }
                                }
                                // On the dog path, one time in 16 a ground ruby also appears at
                                // the right edge, and its right side pushes lastObjRight out.
                                rnd = intRand(16);
                                if (rnd == 0) {
                                    if (this.aliveRubies < rubies)
                                        for (r = 0; r < rubies; r++)
                                            if (!this.isRubyAlive[r]) {

                                                this.rubyCX[r] = stgRightX + 5;
                                                this.rubyCY[r] = 7;
                                                this.isRubyAlive[r] = true;
                                                this.aliveRubies++;
                                                int rubyCX2 = rubyCX[r] + 5;
                                                if (rubyCX2 > this.lastObjRight)
                                                    this.lastObjRight = rubyCX2;


                                                break;
                                            }
                                }
                                else {
                                    if (this.currBcn > starStart) {
                                        if (!this.isStarAlive && !this.isGotStar) {
                                            rnd = intRand(10);
                                            if (rnd == 0) {
                                                this.isStarAlive = true;

                                                this.starCX = stgRightX + 20;
                                                this.starCY = 20;
                                                int starCX2 = starCX + 20;
                                                if (starCX2 > this.lastObjRight)
                                                    this.lastObjRight = starCX2;

                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A cloud retires when its right edge passes the left extent for its
                        // depth, and at most one dead cloud respawns per frame beyond the right
                        // extent, plus up to one beacon spacing at random.
                        for (c = 0; c < clouds; c++) {
                            if (this.cloudAlive[c]) {
                                if (this.cloudCX[c] + this.cloudRealW[c] / 2 < stgCenterX + this.cloudRealLeft[c]) {
                                    this.cloudAlive[c] = false;
                                    this.aliveClouds--;
                                }
                            }
                        }
                        if (this.aliveClouds < clouds) {
                            for (c = 0; c < clouds; c++) {
                                if (!this.cloudAlive[c]) {
                                    this.cloudCX[c] = stgCenterX + this.cloudRealRight[c] + this.cloudRealW[c] / 2
                                            + intRand(bcnX[1]);
                                    cloudDrawY[c] = this.cloudCY[c] + intRand(2000);
                                    this.cloudAlive[c] = true;
                                    this.aliveClouds++;
                                    break;
                                }
                            }
                        }

                        // A tree retires once it projects off the left; one respawns per frame
                        // five of its widths past the right edge, plus up to 999.
                        for (tt = 0; tt < trees; tt++) {
                            if (this.treeAlive[tt]) {
                                this.PRJ.displayPos(this.treeCX[tt], 0, this.treeCZ[tt]);
                                if (this.PRJ.dcx + this.treeW[tt] / 2 < -stageHalfW) {
                                    this.treeAlive[tt] = false;
                                    this.aliveTrees--;
                                }
                            }
                        }
                        if (this.aliveTrees < trees) {
                            for (tt = 0; tt < trees; tt++) {
                                if (!this.treeAlive[tt]) {
                                    this.treeCX[tt] = stgRightX + this.treeW[tt] * 5 + intRand(1000);
                                    this.treeAlive[tt] = true;
                                    this.aliveTrees++;
                                    break;
                                }
                            }
                        }
                    }

                    // four distance labels are reused in turn as the marks scroll by
                    if (this.currMark < 100) {
                        // When a mark passes the left edge, the label it used now serves the mark
                        // three ahead: with currMark moving to 5, label 0 gets "80m".
                        if (markX[this.currMark] < stgLeftX) {
                            this.currMark++;
                            if (this.currMark + 3 < 100) {
                                ttt = (this.currMark + 3) % 4;
                                this.lblDistance[ttt].setSize(markW[this.currMark + 3], this.markH);
                                this.lblDistance[ttt].setText(this.markStr[this.currMark + 3]);
                            }
                        }
                        for (b = this.currMark; b < this.currMark + 4; b++) {
                            ttt = b % 4;
                            if (b < 100) {
                                // Labels move only when their mark projects, and they sit just
                                // below the stage at y stageH.
                                if (this.PRJ.displayPos(markX[b], 0, 0)) {
                                    this.lblDistance[ttt].setLocation(this.PRJ.dcx + gcx - markW[b] / 2, this.stageH);
                                }
                            } else {
                                // Marks past the last one hide their labels.
                                this.lblDistance[ttt].setVisible(false);
                            }
                        }
                    }

                    // The beacon index moves on once its beacon has scrolled past the left edge.
                    if (currBcn < 10) {
                        if (bcnX[currBcn] < stgLeftX)
                            currBcn++;
                    }
                    bcnShown = 0;
                    final int bcnCX = bcnX[this.currBcn];
                    // A beacon is drawn while on screen. When it comes within baseVX of the view
                    // centre, the speed rises once for that beacon: up to the beacon number if
                    // below it, or by 1 otherwise, so level 5 at beacon 3 becomes 6. A one-second
                    // pause follows.
                    if (bcnCX > stgLeftX && bcnCX < stgRightX) {
                        this.PRJ.displayPos(bcnCX, bcnH[this.currBcn] / 2, 0);
                        bcnScrX = this.PRJ.dcx + gcx;
                        bcnScrY = this.PRJ.dcy + gcy;
                        bcnShown = 1;
                        if (bcnCX > stgCenterX - baseVX && bcnCX < stgCenterX + baseVX) {
                            if (this.currBcn > this.baseSpeedLevel)
                                this.baseSpeedLevel = this.currBcn;
                            if (!this.speedLevelAdded[this.currBcn]) {
                                this.speedLevelAdded[this.currBcn] = true;
                                if (this.speedLevel < this.currBcn) {
                                    this.speedLevel = this.currBcn;
                                } else
                                    this.speedLevel++;
                                if (this.currBcn < 10) {
                                    baseVX = iniBaseVX + this.speedLevel;
                                    this.isLevUpPause = true;
                                    this.levUpPauseStartTime = System.currentTimeMillis();
                                    this.isSpeedUpInfo = true;
                                    this.isBokuMoved = false;
                                    this.boku.jumpVX = this.boku.VX = 0.0;
                                    if (this.speedLevel < sBarMaxValue)
                                        this.sBar.setValue(this.speedLevel);
                                }
                            }
                        }
                    }

                    // While the eye rises after a clear, the background is rebuilt every frame so
                    // the ground line moves with it.
                    if (this.isClearedProcess)
                        createBackGround(true);

                    // Drawing goes back to front: clouds, trees, pits and boards, rubies, star,
                    // blocks, Boku, dogs, beacon, bursts, jump indicator, then the overlays for
                    // the current status.
                    cc = 0;
                    bb = 0;
                    for (c = 0; c < clouds; c++) {
                        if (this.cloudAlive[c]) {
                            this.PRJ.displayPos(this.cloudCX[c], cloudDrawY[c], this.cloudCZ[c]);
                            cloudSx = this.PRJ.dcx + gcx;
                            // The three nearest clouds sit on the ground line, and the far ones
                            // use their projected height.
                            if (c < 3)
                                cloudSy = this.grndDY - this.cloudH[c] / 2;
                            else
                                cloudSy = this.PRJ.dcy + gcy;
                            drawObj(this.pixCloudX[c], this.pixCloudY[c], this.pixCloudCol[c], cloudSx, cloudSy,
                                    this.cloudBlur[c], this.grndDY);
                        }
                    }

                    for (tt = 0; tt < trees; tt++) {
                        if (this.treeAlive[tt]) {
                            this.PRJ.displayPos(this.treeCX[tt], 0, this.treeCZ[tt]);
                            treeSx = this.PRJ.dcx + gcx;
                            treeSy = this.grndDY - this.treeH[tt] / 2 + 1;
                            drawObj(this.pixTreeX[tt], this.pixTreeY[tt], this.pixTreeCol[tt], treeSx, treeSy,
                                    this.treeBlur[tt], this.grndDY);
                        }
                    }

                    for (p = 0; p < this.activePits; p++) {
                        pit = this.activePit[p];
                        for (n = 0; n < this.pitSteps[pit]; n++)
                            paintPolygon(this.polyPit[pit][n], this.pitCol[pit]);
                        if (this.isExistMbd[pit])
                            for (f = 0; f < mbdFs; f++)
                                paintFace(pit, this.mbdFaces[pit][f], this.mbdCol[pit][f]);
                    }

                    for (r = 0; r < rubies; r++) {
                        if (this.isRubyAlive[r]) {
                            this.PRJ.displayPos(this.rubyCX[r], this.rubyCY[r], 0);
                            rubySx = this.PRJ.dcx + gcx;
                            rubySy = this.PRJ.dcy + gcy;
                            drawObj(this.pixRubyX, this.pixRubyY, this.pixRubyCol, rubySx, rubySy);
                        }
                    }

                    if (this.isStarAlive) {
                        this.PRJ.displayPos(this.starCX, this.starCY, 0);
                        rubySx = this.PRJ.dcx + gcx;
                        rubySy = this.PRJ.dcy + gcy;
                        // The star alternates between its two frames every frame and always has a
                        // halo of size 50.
                        if (++this.starTurn > 1)
                            this.starTurn = 0;
                        drawObj(this.pixStarX[this.starTurn], this.pixStarY[this.starTurn],
                                this.pixStarCol[this.starTurn], rubySx, rubySy);
                        drawStarExpl(rubySx, rubySy, 50);
                    }

                    for (bb = 0; bb < this.activeBlks; bb++) {
                        blk = this.activeBlk[bb];
                        if (this.isFixed[blk])
                            for (f = 0; f < blkFs; f++)
                                paintFace(blk, this.blkFaces[blk][f], this.blkColF[blk][f]);
                        else
                            for (f = 0; f < blkFs; f++)
                                paintFace(blk, this.blkFaces[blk][f], this.blkCol[blk][f]);
                    }

                    this.boku.vtxPos();
                    // Boku's sprite is picked by postureType and posture.
                    this.PRJ.displayPos(this.boku.CX, this.boku.CY, 0);
                    bokuSx = this.PRJ.dcx + gcx;
                    bokuSy = this.PRJ.dcy + gcy;
                    // Past the goal he is blended with a weight that falls from 1 as time passes
                    // since vanishStartTime.
                    if (this.boku.CX < goalX) {
                        drawObj(this.boku.pixX[this.boku.postureType][this.boku.posture],
                                this.boku.pixY[this.boku.postureType][this.boku.posture],
                                this.boku.pixCol[this.boku.postureType][this.boku.posture], bokuSx, bokuSy);
                    } else {
                        this.bokuVanishBl = 1.0;
                        final long vanishT = System.currentTimeMillis();
                        if (vanishT > this.vanishStartTime)
                            this.bokuVanishBl = 2000.0 / (vanishT - this.vanishStartTime);
                        if (this.bokuVanishBl > 1.0)
                            this.bokuVanishBl = 1.0;
                        drawObj(this.boku.pixX[this.boku.postureType][this.boku.posture],
                                this.boku.pixY[this.boku.postureType][this.boku.posture],
                                this.boku.pixCol[this.boku.postureType][this.boku.posture], bokuSx, bokuSy,
                                this.bokuVanishBl);
                    }

                    for (d = 0; d < dogs; d++) {
                        if (this.dogAlive[d]) {
                            this.PRJ.displayPos(this.dogCX[d], 12, 0);
                            dogSx = this.PRJ.dcx + gcx;
                            dogSy = this.PRJ.dcy + gcy;
                            drawObj(this.pixDogX[d][this.dogDir[d]][this.dogN[d]],
                                    this.pixDogY[d][this.dogDir[d]][this.dogN[d]],
                                    this.pixDogCol[d][this.dogDir[d]][this.dogN[d]], dogSx, dogSy);
                        }
                    }

                    if (bcnShown != 0)
                        drawObj(this.pixBcnX[currBcn], this.pixBcnY[currBcn], this.pixBcnCol[currBcn], bcnScrX, bcnScrY);

                    // The dust burst sits on the ground line at the landing x.
                    if (this.isExpl) {
                        this.explSize -= 8;
                        if (this.explSize < 8)
                            this.isExpl = false;
                        this.PRJ.displayPos(this.explCX, 0, 0);
                        drawExpl(this.PRJ.dcx + gcx, this.grndDY, this.explSize);
                    }

                    // The star burst is drawn at the star's last position while it shrinks.
                    if (this.isStarExpl) {
                        if (this.starExplSize < 50)
                            this.isStarExpl = false;
                        this.PRJ.displayPos(this.starCX, this.starCY, 0);
                        drawStarExpl(this.PRJ.dcx + gcx, this.PRJ.dcy + gcy, this.starExplSize);
                        this.starExplSize -= 5;
                    }

                    // jump indicator: horizontal reach and peak height of the prepared jump
                    if (this.boku.isPreJump && !isNoJump && this.boku.VY0 > 0) {
                        // Reach is jumpVX * 2 * VY0 / Gravity and peak height is VY0² / (2 *
                        // Gravity): for VY0 44 and jumpVX 10 that is about 89.8 units across and
                        // 98.8 up.
                        indX0 = this.boku.CX;
                        this.indY0 = this.boku.CY - 37.0;
                        this.indX1 = this.boku.CX + this.boku.jumpVX * 2.0 * this.boku.VY0 / Gravity;
                        this.indY1 = this.boku.CY - 37.0 + this.boku.VY0 * this.boku.VY0 / (2 * Gravity);
                        indFrom = new int[3];
                        indTo = new int[3];
                        indFrom[0] = (int) this.indX0;
                        indFrom[1] = (int) this.indY0;
                        indFrom[2] = 0;
                        indTo[0] = (int) this.indX1;
                        indTo[1] = (int) this.indY0;
                        indTo[2] = 0;
                        drawLine(indFrom, indTo, 0xffffff);
                        indTo[0] = (int) this.indX0;
                        indTo[1] = (int) this.indY1;
                        indTo[2] = 0;
                        drawLine(indFrom, indTo, 0xffffff);
                    }
                    switch (this.gameStatus) {
                    // Title stage: boku walks in, and the board and info images slide into place;
                    // reaching the goal on the title stage restarts the fade clock.
                    case 0:
                        if (this.boku.CX > goalX - baseVX && this.boku.CX < goalX + baseVX) {
                            this.vanishStartTime = System.currentTimeMillis();
                        }

                        if (this.isSpeedUpInfo)
                            drawInfo(pixLevUpMsg, stageHalfW, stageH / 2 - 11, levupmsgW, levupmsgH, 0x100, stageH);
                        if (this.isLevUpPause) {
                            if (this.boku.CX > stgRightX - 60 / 2) {
                                stgCenterX += 4;
                                stgLeftX = stgCenterX - stageHalfW;
                                stgRightX = stgCenterX + stageHalfW;
                            }
                            if (System.currentTimeMillis() - this.levUpPauseStartTime > 1000)
                                this.isLevUpPause = false;
                        }

                        // The title board moves down 8 a frame to rest at y 80.
                        if (gbY < 80)
                            gbY += 8;
                        else if (gbY > 80)
                            gbY = 80;
                        drawInfo(pixGameBoro, stageHalfW, gbY, imgGBW, imgGBH, 0x100, stageH);

                        if (gi0X > giCX)
                            gi0X -= 8;
                        else if (gi0X < giCX)
                            gi0X = giCX;
                        drawInfo(pixGInfo0, gi0X, gi0Y, gInfo0W, gInfo0H, 0x100, stageH);
                        if (gi1X > giCX)
                            gi1X -= 8;
                        else if (gi1X < giCX)
                            gi1X = giCX;
                        drawInfo(pixGInfo1, gi1X, gi1Y, gInfo1W, gInfo1H, 0x100, stageH);
                        if (giSX > giCX)
                            giSX -= 8;
                        else if (giSX < giCX)
                            giSX = giCX;

                        // The start button box follows the sliding image every frame.
                        btnStartX[0] = giSX - 80 / 2;
                        btnStartX[1] = giSX + 80 / 2;
                        btnStartX[2] = giSX + 80 / 2;
                        btnStartX[3] = giSX - 80 / 2;
                        btnStartY[0] = giSY - 11;
                        btnStartY[1] = giSY - 11;
                        btnStartY[2] = giSY + 11;
                        btnStartY[3] = giSY + 11;
                        polyBtnStart = new Polygon(btnStartX, btnStartY, 4);
                        drawInfo(pixStart, giSX, giSY, startW, startH, 0x100, stageH);
                        break;

                    // Countdown: the board leaves upward and the images leave to the right.
                    case gameBeginning:
                        if (gbY > -37)
                            gbY -= 8;
                        else if (gbY < -37)
                            gbY = -37;
                        drawInfo(pixGameBoro, stageHalfW, gbY, imgGBW, imgGBH, 0x100, stageH);

                        if (gi0X < stageW + 67)
                            gi0X += 8;
                        else if (gi0X > stageW + 67)
                            gi0X = stageW + 67;
                        drawInfo(pixGInfo0, gi0X, gi0Y, gInfo0W, gInfo0H, 0x100, stageH);
                        if (gi1X < stageW + 107)
                            gi1X += 8;
                        else if (gi1X > stageW + 107)
                            gi1X = stageW + 107;
                        drawInfo(pixGInfo1, gi1X, gi1Y, gInfo1W, gInfo1H, 0x100, stageH);
                        if (giSX < stageW + 80)
                            giSX += 8;
                        else if (giSX > stageW + 80)
                            giSX = stageW + 80;

                        btnStartX[0] = giSX - 80 / 2;
                        btnStartX[1] = giSX + 80 / 2;
                        btnStartX[2] = giSX + 80 / 2;
                        btnStartX[3] = giSX - 80 / 2;
                        btnStartY[0] = giSY - 11;
                        btnStartY[1] = giSY - 11;
                        btnStartY[2] = giSY + 11;
                        btnStartY[3] = giSY + 11;
                        polyBtnStart = new Polygon(btnStartX, btnStartY, 4);
                        drawInfo(pixStart, giSX, giSY, startW, startH, 0x100, stageH);

                        // One tick per second. At 2 the right-hand captions appear and the values
                        // are cleared; at 0 play starts, the clock starts (moved back by the saved
                        // time on a continue), and the start sound and race music play.
                        if (System.currentTimeMillis() - startTimeCount > 1000) {
                            startTimeCount = System.currentTimeMillis();
                            this.startCountDown--;
                            if (this.startCountDown < 0)
                                this.startCountDown = 0;
                            if (this.startCountDown == 0) {
                                gameStatus = gameBegun;
                                this.begunTime = System.currentTimeMillis();
                                if (this.gameBeginPos == 1) {
                                    this.begunTime -= this.c_Time;
                                }
                                if (this.isSound) {
                                    this.race_start.play();
                                }
                                if (this.isBGM) {
                                    MidiEngine.play(1);
                                }
                            } else if (this.startCountDown == 2) {
                                lblJourney.setText("journey");
                                lblBonus.setText("bonus");
                                lblPenalty.setText("penalty");
                                lblScore.setText("SCORE");
                                lblJourneyValue.setText("");
                                lblBonusValue.setText("");
                                lblPenaltyValue.setText("");
                                lblScoreValue.setText("");
                            }
                        }

                        // Each countdown image stands on the stage bottom.
                        drawInfo(pixGo[this.startCountDown], stageHalfW, stageH - goH[this.startCountDown],
                                goW[this.startCountDown], goH[this.startCountDown], 0x100, stageH);
                        break;

                    case gameBegun:
                        if (this.isSpeedUpInfo)
                            drawInfo(pixLevUpMsg, stageHalfW, stageH / 2 - 11, levupmsgW, levupmsgH, 0x100, stageH);
                        // Play: shows the level-up message and runs the one-second pause.
                        if (this.isLevUpPause) {
                            if (this.boku.CX > stgRightX - 60 / 2) {
                                stgCenterX += 4;
                                stgLeftX = stgCenterX - stageHalfW;
                                stgRightX = stgCenterX + stageHalfW;
                            }
                            if (System.currentTimeMillis() - this.levUpPauseStartTime > 1000)
                                this.isLevUpPause = false;
                        }
                        break;

                    case gameOver:
                        // Game over: after a clear the eye rises 4 a frame up to 240 with the
                        // image at the centre; after a loss the image slides in from the left at
                        // 32 a frame. Either way the end sound plays once.
                        this.boku.VX = 0.0;
                        this.endFrames++;
                        if (this.isCleared) {
                            if (this.prjEyeY < 240) {
                                this.prjEyeY += 4.0;
                            } else {
                                this.gameOverFlag[0] = true;
                                this.isClearedProcess = false;
                            }
                            drawInfo(pixGameOver, stageHalfW, stageH / 2, overW, overH, 0x100, stageH);
                            // endFrames starts at 0 when the game ends, so each end sound
                            // plays only on the first frame of status 3.
                            if (this.endFrames == 1 && this.isSound)
                                this.rappa.play();
                        } else {
                            if (this.gameOverX < stageHalfW) {
                                this.gameOverX += 32;
                            } else {
                                this.gameOverX = stageHalfW;
                                this.gameOverFlag[0] = true;
                            }
                            drawInfo(pixGameOver, this.gameOverX, this.gameOverY, overW, overH, 0x100, stageH);
                            if (this.endFrames == 1 && this.isSound)
                                this.sdoyasumi.play();
                        }
                        // After 5 seconds and the end of the animation, the title music returns
                        // and the game goes idle.
                        final long t = System.currentTimeMillis();
                        if (t - this.endTime > 5000)
                            gameOverFlag[1] = true;
                        if (this.gameOverFlag[0] && this.gameOverFlag[1]) {
                            if (this.isBGM) {
                                MidiEngine.play(0);
                            }
                            this.gameStatus = gameIdle;

                            this.isLevUpPause = false;
                        }
                        break;

                    // Idle: the thanks image shows after a clear, and the board, info images and
                    // start button slide back so a new race can begin.
                    case gameIdle:
                        if (this.isCleared)
                            drawInfo(pixThanks, stageHalfW, stageH / 2, thanksW, thanksH, 0x100, stageH);

                        if (gbY < 80)
                            gbY += 8;
                        else if (gbY > 80)
                            gbY = 80;
                        drawInfo(pixGameBoro, stageHalfW, gbY, imgGBW, imgGBH, 0x100, stageH);

                        if (gi0X > giCX)
                            gi0X -= 8;
                        else if (gi0X < giCX)
                            gi0X = giCX;
                        drawInfo(pixGInfo0, gi0X, gi0Y, gInfo0W, gInfo0H, 0x100, stageH);
                        if (gi1X > giCX)
                            gi1X -= 8;
                        else if (gi1X < giCX)
                            gi1X = giCX;
                        drawInfo(pixGInfo1, gi1X, gi1Y, gInfo1W, gInfo1H, 0x100, stageH);
                        if (giSX > giCX)
                            giSX -= 8;
                        else if (giSX < giCX)
                            giSX = giCX;

                        btnStartX[0] = giSX - 80 / 2;
                        btnStartX[1] = giSX + 80 / 2;
                        btnStartX[2] = giSX + 80 / 2;
                        btnStartX[3] = giSX - 80 / 2;
                        btnStartY[0] = giSY - 11;
                        btnStartY[1] = giSY - 11;
                        btnStartY[2] = giSY + 11;
                        btnStartY[3] = giSY + 11;
                        polyBtnStart = new Polygon(btnStartX, btnStartY, 4);
                        drawInfo(pixStart, giSX, giSY, startW, startH, 0x100, stageH);

                        break;

                    default:
                        break;
                    }

                }

                else {
                    // Intro before isAppRunning: everything slides right, and the board rises once
                    // the first info image has passed the centre. cc counts the items clamped at
                    // their end positions this frame.
                    cc = 0;
                    if (gi0X > stageHalfW) {
                        gbY -= 8;
                        if (gbY < -37) {
                            gbY = -37;
                            cc++;
                        }
                    }

                    gi0X += 16;
                    if (gi0X > stageW + 67) {
                        gi0X = stageW + 67;
                        cc++;
                    }
                    gi1X += 15;
                    if (gi1X > stageW + 107) {
                        gi1X = stageW + 107;
                        cc++;
                    }
                    giSX += 14;
                    if (giSX > stageW + 80) {
                        giSX = stageW + 80;
                        cc++;
                    }

                    btnStartX[0] = giSX - 80 / 2;
                    btnStartX[1] = giSX + 80 / 2;
                    btnStartX[2] = giSX + 80 / 2;
                    btnStartX[3] = giSX - 80 / 2;
                    btnStartY[0] = giSY - 11;
                    btnStartY[1] = giSY - 11;
                    btnStartY[2] = giSY + 11;
                    btnStartY[3] = giSY + 11;
                    polyBtnStart = new Polygon(btnStartX, btnStartY, 4);
                    drawInfo(pixGInfo0, gi0X, gi0Y, gInfo0W, gInfo0H, 0x100, stageH);
                    drawInfo(pixGInfo1, gi1X, gi1Y, gInfo1W, gInfo1H, 0x100, stageH);
                    drawInfo(pixStart, giSX, giSY, startW, startH, 0x100, stageH);

                    // When all four have arrived, the app starts running, the frame time grows to
                    // 36 ms, and Boku starts the prologue walk from the left edge at 8 units a
                    // frame.
                    if (cc == 4) {
                        isPrologue = true;
                        boku.VX = 8.0;
                        boku.CX = -stageHalfW;
                        isAppRunning = true;
                        m_wait = 36;
                    }

                    drawInfo(pixGameBoro, stageHalfW, gbY, imgGBW, imgGBH, 0x100, stageH);
                }

                // Hands this frame's pixels to m_off before repaint asks for a paint.
                source.newPixels();
                Date date = new Date();
                // Clears inside the border and redraws date and time.
                gDate.clearRect(1, 1, 58, 22);
                gDate.drawString(df.format(date), 0, 12);
                gDate.drawString(tf.format(date), 10, 22);

                preMSec = nowMSec;
                nowMSec = System.currentTimeMillis();
                // During play the labels show live elapsed seconds and a score built by the same
                // formula as the saved ones, using Boku's x as the journey.
                if (this.gameStatus == gameBegun) {
                    final long timeL = (nowMSec - this.begunTime) / 1000;
                    lblTValue.setText(Long.toString(timeL));

                    final int bonus = this.gotRubies * 10 * this.currBcn;
                    final int penalty = this.killedDogs * 100 * this.currBcn;
                    final int score = (int) (this.boku.CX + bonus - penalty - timeL * 10);

                    lblJourneyValue.setText(Integer.toString((int) (this.boku.CX / lRatio)));
                    lblBonusValue.setText(Integer.toString(bonus));
                    lblPenaltyValue.setText(Integer.toString(penalty));
                    lblScoreValue.setText(Integer.toString(score));

                }


            }

            // Sleeps out the rest of the frame budget, then asks for a paint of the pushed frame.
            sleepThread();
            repaint();
        }
    }

    /**
     * Moves pit's board by mbdVX * mbdDir a frame, turning it around at the walls of the widest
     * step and, while Boku rides against it, before it closes on him at the walls.
     */
    private void moveMbd(int pit) {
        // while Boku rides the board, turn it back before it reaches the pit walls and keep it high enough
        if (isBokuInPit && inpitPit == pit
                && boku.plgn.intersects(new Rectangle(mbdLeft[pit], mbdBottom[pit], mbdWidth[pit], mbdHeight[pit]))) {
            if (boku.plgn.contains(mbdLeft[pit], mbdBottom[pit])) {
                if (mbdLeft[pit] < pitLeft[pit][pitSteps[pit] - 1] + 60)
                    mbdDir[pit] = 1;
            } else if (boku.plgn.contains(mbdRight[pit], mbdBottom[pit])) {
                if (mbdRight[pit] > pitRight[pit][pitSteps[pit] - 1] - 60)
                    mbdDir[pit] = -1;
            }
            // Keeps the board's bottom at least 75 above the widest step's bottom while Boku is in
            // contact with it.
            if (mbdBottom[pit] < pitBottom[pit][pitSteps[pit] - 1] + 75)
                mbdCY[pit] = pitBottom[pit][pitSteps[pit] - 1] + 75 + mbdHeight[pit];
        }
        // The turn happens once an edge has passed a wall, so the board can overshoot by up to one
        // frame's movement before coming back.
        if (mbdLeft[pit] < pitLeft[pit][pitSteps[pit] - 1])
            mbdDir[pit] = 1;
        else if (mbdRight[pit] > pitRight[pit][pitSteps[pit] - 1])
            mbdDir[pit] = -1;
        mbdCX[pit] += mbdVX[pit] * mbdDir[pit];
        // Edges and vertices must be refreshed after each move, since bokuDrive reads them.
        mbdVtxPos(pit);
    }

	/**
	 * Moves Boku for one frame: first the screen edges, then either a jump in small sub-steps with
	 * collisions against ground, pits, boards and blocks, or a walk in sub-steps by contact mode.
	 * Then pickups, releasing dogs and the prologue stop.
	 */
	private void bokuDrive(){
		// Outside play, the left edge carries Boku along; during play, falling more than 60 behind
		// the left edge ends the game.
		if(boku.CX < stgLeftX){
			if(gameStatus != gameBegun){
				if(isBokuMoved){
					boku.CX = stgLeftX;
					boku.vtxPos();
				}

				int sltNo;
				for(int i = 0; i < activeBlks; i++){
					// Being carried into a block lifts Boku onto its top, 37 above it, and raises
					// the eye by a quarter of the block's height.
					if(boku.plgn.intersects(blkLeft[activeBlk[i]], blkCY[activeBlk[i]], blkWidth[activeBlk[i]], blkHeight[activeBlk[i]])){
						if((sltNo = activeBlk[i]) != onblkBlk){
							boku.CY = blkVertices[sltNo][0].ry + 37.0;
							boku.vtxPos();
							boku.postureType = 0;
							boku.posture = 0;
							boku.isJumping = false;
							boku.jumpVX = 0;
							boku.VY0 = 0;
							isBokuOnGrnd = false;
							isBokuOnMbd = false;
							isBokuInPit = false;
							isBokuOnBlk = true;
							onblkBlk = sltNo;
							prjEyeY += blkCY[sltNo] / 4.0;
							createBackGround(true);
						}
						break;
					}
				}
				// Being carried against a pit step's right wall lifts him to the next wider step;
				// past the last step he is back on the ground and the eye returns to the user
				// height.
				if(isBokuInPit){
					if(boku.right > pitRight[inpitPit][inpitStep]){
						// Adding boku.CX - boku.left to a wall's x moves him so that his left side
						// lands on the wall; the mirror form with boku.right is used for the other
						// side throughout.
						boku.CX = pitRight[inpitPit][inpitStep] + boku.CX - boku.left;
						boku.CY = pitCY[inpitPit][inpitStep] + 37.0;
						boku.vtxPos();
						boku.postureType = 0;
						boku.posture = 0;
						boku.isJumping = false;
						boku.jumpVX = 0;
						boku.VY0 = 0;
						inpitStep++;
						if(inpitStep == pitSteps[inpitPit]){
							isBokuOnGrnd = true;
							isBokuInPit = false;
							inpitPit = -1;
							prjEyeY = userPRJEyeY;
							createBackGround(true);
						}
					}
				}
			}else if(boku.CX < stgLeftX - 60){
				// The losing path: the view stops, music stops, and the game-over image is placed
				// off the left edge to slide in.
				isCleared = false;
				gameStatus = gameOver;
				gameOverFlag = new boolean[2];

				endTime = System.currentTimeMillis();

				isLevUpPause = true;
				isBokuMoved = false;
				boku.jumpVX = boku.VX = 0.0;
				endFrames = 0;
				baseVX = 0;

				if(isBGM) {
					MidiEngine.stop();}

				gameOverX = - stageHalfW - 90;
				gameOverY = stageH / 2 - 30;

				//save the result
				bokuJourneyCX = (int)boku.CX;
				c_gotRubies = gotRubies;
				c_gotStar = isGotStar ? 1 :0 ;
				c_killedDogs = killedDogs;
				c_Time = (int)(endTime - begunTime);
				c_currBcn = currBcn;
				// Boku's block and pit are recorded by their position in the active list, which
				// initStage uses as the slot number when restoring.
				int onblkSno = 0;
				int onmbdSno = 0;
				c_activeBlks = activeBlks;
				for(int i = 0; i < activeBlks; i++){
					c_blkCX[i] = (int)blkCX[activeBlk[i]];
					c_blkCY[i] = (int)blkCY[activeBlk[i]];
					c_blkCZ[i] = (int)blkCZ[activeBlk[i]];
					c_blkWidth[i] = blkWidth[activeBlk[i]];
					c_blkHeight[i] = blkHeight[activeBlk[i]];
					c_isFixed[i] = isFixed[activeBlk[i]] ? 1 : 0;
					if(isBokuOnBlk){
						if(activeBlk[i] == onblkBlk){
							onblkSno = i;
						}
					}
				}

				c_activePits = activePits;
				for(int i = 0; i < activePits; i++){
					if(isExistMbd[activePit[i]]){
						c_isExistMbd[i] = 1;
						c_mbdCX[i] = (int)mbdCX[activePit[i]];
						c_mbdCY[i] = (int)mbdCY[activePit[i]];
						c_mbdCZ[i] = (int)mbdCZ[activePit[i]];
						c_mbdWidth[i] = mbdWidth[activePit[i]];
						c_mbdHeight[i] = mbdHeight[activePit[i]];
						c_mbdVX[i] = (int)mbdVX[activePit[i]];
						c_mbdDir[i] = mbdDir[activePit[i]];
						if(isBokuOnMbd){
							if(activePit[i] == onmbdPit){
								onmbdSno = i;
							}
						}
					}else{
						c_isExistMbd[i] = 0;
					}

					c_pitSteps[i] = pitSteps[activePit[i]];
					c_pitCX[i] = new int[pitSteps[activePit[i]]];
					c_pitCY[i] = new int[pitSteps[activePit[i]]];
					c_pitCZ[i] = new int[pitSteps[activePit[i]]];
					c_pitWidth[i] = new int[pitSteps[activePit[i]]];
					c_pitHeight[i] = new int[pitSteps[activePit[i]]];
					for(int j = 0; j < pitSteps[activePit[i]]; j++){
						c_pitCX[i][j] = (int)pitCX[activePit[i]][j];
						c_pitCY[i][j] = (int)pitCY[activePit[i]][j];
						c_pitCZ[i][j] = (int)pitCZ[activePit[i]][j];
						c_pitWidth[i][j] = pitWidth[activePit[i]][j];
						c_pitHeight[i][j] = pitHeight[activePit[i]][j];
					}
				}
				c_lastObjRight = lastObjRight;

				if(isBokuOnBlk){
					c_isBokuOnBlk = 1;
					c_onblkBlk = onblkSno;
				}else{
					c_isBokuOnBlk = 0;
				}

				if(isBokuOnMbd){
					c_isBokuOnMbd = 1;
					c_onmbdPit = onmbdSno;
				}else{
					c_isBokuOnMbd = 0;
				}

				//Highest Score
				int score = c_gotRubies * 10 * c_currBcn;
				score = bokuJourneyCX + score;
				int term = c_killedDogs * 100 * c_currBcn;
				score = score - term;
				term = c_Time / 1000 * 10;
				score = score - term;

				// chRest is the best result's score without its journey, so both totals are weighed by
				// the same rule.
				int chRest = ch_gotRubies * 10 * ch_currBcn;
				term = ch_killedDogs * 100 * ch_currBcn;
				chRest = chRest - term;
				term = ch_Time / 1000 * 10;
				chRest = chRest - term;

				// The best result is replaced only by a strictly higher score, then everything is
				// saved and the final time shown.
				if(score > ch_bokuJourneyCX + chRest){
					ch_bokuJourneyCX = bokuJourneyCX;
					ch_gotRubies = c_gotRubies;
					ch_killedDogs = c_killedDogs;
					ch_currBcn = c_currBcn;
					ch_Time = c_Time;
				}

				setData();
				lblTValue.setText(Integer.toString(c_Time / 1000));
			}
		}else if(boku.CX > stgRightX){
			if(isBokuOnGrnd){
				boku.CX = stgRightX;
			}
			if(!isLevUpPause){
				speedLevel++;

				if(speedLevel < sBarMaxValue){
					sBar.setValue(speedLevel);
				}
				baseVX = iniBaseVX + speedLevel;
				isSpeedUpInfo = true;

				isLevUpPause = true;
				levUpPauseStartTime = System.currentTimeMillis();
				isBokuMoved = false;
				boku.jumpVX = boku.VX = 0;
			}
		}

		if(boku.isJumping){
			double VY;
			// The jump posture depends on frames since launch: the crouch unwinds on frame 0,
			// frame 1 resets it, and later frames use posture type 6.
			switch(boku.jTimes){
				case 0:
					if(boku.posture > 1){
						boku.posture -= 2;
					}else{
						boku.posture = 0;
					}
					boku.postureType = 3;
					break;
				case 1:
					if(boku.posture > 2){
						boku.posture = 0;
						boku.postureType = 3;
					}
					break;
				default:
					boku.postureType = 6;
					boku.posture = 0;
					break;
			}

			// Vertical speed falls by Gravity each frame: for VY0 44 it is 44 at launch, about 4.8
			// on frame 4 and -5 on frame 5. The eye height moves by a third of it.
			VY = boku.VY0 - Gravity * boku.jTimes;
			prjEyeY += VY / 3.0;
			createBackGround(true);
			// move in small steps so that collisions are not skipped
			double dist = distancePP(boku.jumpVX, VY, 0.0);
			// For example, jumpVX 12 and VY 16 give a distance of 20 and five sub-steps of 2.4 and
			// 3.2 units.
			int jnum = 1;
			if(dist > 4.0){
				jnum = (int)(dist / 4.0);
			}
			double dvx = boku.jumpVX / jnum;
			double dvy = VY / jnum;
			for(int j = 0; j < jnum; j++){
				boku.CX += dvx;
				boku.CY += dvy;
				boku.vtxPos();

				if(!isBokuInPit){
					// Dropping below ground height over the widest step of a pit means landing on
					// its board or falling into it; anywhere else it is a ground landing with a
					// dust burst.
					if(boku.CY < 37.0){
						int pitNo = -1;
						for(int k = 0; k < activePits; k++){
							if(boku.CX > pitLeft[activePit[k]][pitSteps[activePit[k]] - 1] && boku.CX < pitRight[activePit[k]][pitSteps[activePit[k]] - 1]){
								pitNo = activePit[k];
								break;
							}
						}
						if(pitNo > -1){
							if(isExistMbd[pitNo]){
								isBokuOnMbd = bokuOnMBD(pitNo, boku.jumpVX);
								if(!isBokuOnMbd){
									isBokuInPit = true;
									inpitPit = pitNo;
									inpitStep = pitSteps[inpitPit] - 1;
									// Falling in near a wall pushes him back inside and turns his
									// sideways speed away from the wall.
									if(boku.left < pitLeft[pitNo][pitSteps[inpitPit] - 1]){
										boku.CX = pitLeft[pitNo][pitSteps[inpitPit] - 1] + boku.CX - boku.left;
										boku.jumpVX = abs(boku.jumpVX);
										boku.postureType = 6;
										boku.posture = 0;
									}else if(boku.right > pitRight[pitNo][pitSteps[inpitPit] - 1]){
										boku.CX = pitRight[pitNo][pitSteps[inpitPit] - 1] + boku.CX - boku.right;
										boku.jumpVX = -abs(boku.jumpVX);
										boku.postureType = 6;
										boku.posture = 0;
									}
									if(isSound){
										sdbokuinpit.play();}

									Rectangle tmpRect = new Rectangle(
														mbdLeft[pitNo],
														mbdBottom[pitNo],
														mbdWidth[inpitPit],
														mbdHeight[inpitPit]);
									// Board contact is decided from which board corners lie inside
									// Boku: left corners push him off to the left, right corners
									// to the right, and only the top or only the bottom corner
									// bounces him vertically, taking on the board's movement.
									if(boku.plgn.intersects(tmpRect)){
										if(boku.plgn.contains(mbdLeft[inpitPit], mbdBottom[inpitPit]) && boku.plgn.contains(mbdLeft[inpitPit], mbdCY[inpitPit])){
											boku.CX = mbdLeft[pitNo] + boku.CX - boku.right;
											boku.jumpVX = (-abs(boku.jumpVX) + (mbdDir[inpitPit])) < 0 ? - mbdVX[inpitPit] : 0.0;
											boku.posture = 0;
										}else if(boku.plgn.contains(mbdLeft[inpitPit], mbdBottom[inpitPit])){
											boku.CX = mbdLeft[pitNo] + boku.CX - boku.right;
											boku.CY = mbdBottom[pitNo] + boku.CY - boku.top;
											boku.jumpVX += mbdVX[inpitPit] * (mbdDir[inpitPit]);
											boku.VY0 = -abs(VY);
											boku.jTimes = 0;
											boku.CY0 = boku.CY;
											boku.postureType = 6;
											boku.posture = 0;
										}else if(boku.plgn.contains(mbdLeft[inpitPit], mbdCY[inpitPit])){
											boku.CX = mbdLeft[pitNo] + boku.CX - boku.right;
											boku.CY = mbdCY[pitNo] + boku.CY - boku.bottom;
											boku.jumpVX += mbdVX[inpitPit] * (mbdDir[inpitPit]);
											boku.VY0 = abs(VY);
											boku.jTimes = 0;
											boku.CY0 = boku.CY;
											boku.postureType = 6;
											boku.posture = 0;
										}else if(boku.plgn.contains(mbdRight[inpitPit], mbdBottom[inpitPit]) && boku.plgn.contains(mbdRight[inpitPit], mbdCY[inpitPit])){
											boku.CX = mbdRight[pitNo] + boku.CX - boku.left;
											boku.jumpVX = (abs(boku.jumpVX) + (mbdDir[inpitPit])) > 0 ? mbdVX[inpitPit] : 0.0;
											boku.posture = 0;
										}else if(boku.plgn.contains(mbdRight[inpitPit], mbdBottom[inpitPit])){
											boku.CX = mbdRight[pitNo] + boku.CX - boku.left;
											boku.CY = mbdBottom[pitNo] + boku.CY - boku.top;
											boku.jumpVX += mbdVX[inpitPit] * (mbdDir[inpitPit]);
											boku.VY0 = -abs(VY);
											boku.jTimes = 0;
											boku.CY0 = boku.CY;
											boku.postureType = 6;
											boku.posture = 0;
										}else if(boku.plgn.contains(mbdRight[inpitPit], mbdCY[inpitPit])){
											boku.CX = mbdRight[pitNo] + boku.CX - boku.left;
											boku.CY = mbdCY[pitNo] + boku.CY - boku.bottom;
											boku.jumpVX += mbdVX[inpitPit] * (mbdDir[inpitPit]);
											boku.VY0 = abs(VY);
											boku.jTimes = 0;
											boku.CY0 = boku.CY;
											boku.postureType = 6;
											boku.posture = 0;
										}else if(boku.CY > mbdCY[inpitPit]){
											boku.CY = mbdCY[pitNo] + boku.CY - boku.bottom;
											boku.VY0 = abs(VY);
											boku.jTimes = 0;
											boku.CY0 = boku.CY;
											boku.postureType = 6;
											boku.posture = 0;
										}else{
											boku.CY = mbdBottom[pitNo] + boku.CY - boku.top;
											boku.VY0 = -abs(VY);
											boku.jTimes = 0;
											boku.CY0 = boku.CY;
											boku.postureType = 6;
											boku.posture = 0;
										}
										// Any board contact brings the eye back to the user
										// height.
										prjEyeY = userPRJEyeY;
									}
								}
							}else{
								isBokuInPit = true;
								inpitPit = pitNo;
								inpitStep = pitSteps[inpitPit] - 1;
								if(boku.left < pitLeft[pitNo][pitSteps[inpitPit] - 1]){
									boku.CX = pitLeft[pitNo][pitSteps[inpitPit] - 1] + boku.CX - boku.left;
									boku.jumpVX = abs(boku.jumpVX);
									boku.postureType = 6;
									boku.posture = 0;
								}else if(boku.right > pitRight[pitNo][pitSteps[inpitPit] - 1]){
									boku.CX = pitRight[pitNo][pitSteps[inpitPit] - 1] + boku.CX - boku.right;
									boku.jumpVX = -abs(boku.jumpVX);
									boku.postureType = 6;
									boku.posture = 0;
								}
								if(isSound){
									sdbokuinpit.play();}
							}
						}else{
							boku.CY = 37.0;
							isBokuOnGrnd = true;
							boku.isJumping = false;
							prjEyeY = userPRJEyeY;
							createBackGround(true);
							boku.jumpVX = 0.0;
							boku.VY0 = 0.0;
							boku.postureType = 0;
							boku.posture = 0;
							if(isSound) sdland.play();
							isExpl = true;
							explSize = 100;
							explCX = (int)boku.CX;
						}
						// A ground or pit contact ends this frame's sub-steps.
						break;
					}

					// Only the first active block that overlaps Boku is handled.
					int sltNo = -1;
					int sltSno = -1;
					for(int i = 0; i < activeBlks; i++){
						if(boku.plgn.intersects(blkLeft[activeBlk[i]], blkCY[activeBlk[i]], blkWidth[activeBlk[i]], blkHeight[activeBlk[i]])){
							sltNo = i;
							sltSno = activeBlk[i];
							break;
						}
					}
					if(sltSno > -1){
						boolean slHit = false, srHit = false, ctHit = false, cbHit= false;
						double stepVX = boku.jumpVX;
						// Above the block's top: a glancing side hit halves or redirects the
						// speed, and coming down onto it lands him on top.
						if(boku.CY > blkTop[sltSno]){
							if(boku.CX < blkLeft[sltSno]){
								if(boku.jumpVX > 0.0){
									if(VY > 0.0){
										boku.jumpVX *= 0.5;
										boku.VY0 = VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										cbHit = true;
										slHit = true;
									}else if(VY < 0.0){
										isBokuOnBlk = true;
									}else{
										boku.VY0 = boku.jumpVX / 2.0;
										boku.CY0 = boku.CY;
										cbHit = true;
										slHit = true;
										boku.jTimes = 0;
									}
								}else if(boku.jumpVX < 0.0){
									if(VY < 0.0){
										boku.VY0 = VY / 2.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										cbHit = true;
										slHit = true;
										if(isSound){
											sdfall.play();}
									}
								}else{
									if(VY < 0.0){
										boku.jumpVX = VY / 2.0;
										boku.VY0 = VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										cbHit = true;
										slHit = true;
										if(isSound){
											sdfall.play();}
									}
								}
							}else if(boku.CX > blkRight[sltSno]){
								if(boku.jumpVX < 0.0){
									if(VY > 0.0){
										boku.jumpVX *= 0.5;
										boku.VY0 = VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										cbHit = true;
										srHit = true;
									}else if(VY < 0.0){
										isBokuOnBlk = true;
									}else{
										boku.VY0 = -boku.jumpVX / 2.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										cbHit = true;
										srHit = true;
									}
								}else if(boku.jumpVX > 0.0){
									if(VY < 0.0){
										boku.VY0 = VY / 2.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										cbHit = true;
										srHit = true;
										if(isSound){
											sdfall.play();}
									}
								}else{
									if(VY < 0.0){
										boku.jumpVX = -VY / 2.0;
										boku.VY0 = VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										cbHit = true;
										srHit = true;
										if(isSound){
											sdfall.play();}
									}
								}
							}else{
								isBokuOnBlk = true;
							}
						}else if(boku.CY < blkCY[sltSno]){
							if(boku.CX < blkLeft[sltSno]){
								if(boku.jumpVX > 0.0){
									if(VY > 0.0){
										boku.jumpVX *= -1.0;
										boku.VY0 = -VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										slHit = true;
									}else if(VY < 0.0){
										boku.jumpVX *= 0.5;
										boku.VY0 = VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										slHit = true;
									}else{
										boku.VY0 = -boku.jumpVX / 2.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										slHit = true;
									}
								}else if(boku.jumpVX < 0.0){
									if(VY > 0.0){
										boku.VY0 = VY / 2.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										slHit = true;
									}
								}else{
									if(VY > 0.0){
										boku.jumpVX = -VY / 2.0;
										boku.VY0 = VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										slHit = true;
									}
								}
							}else if(boku.CX > blkRight[sltSno]){
								if(boku.jumpVX < 0.0){
									if(VY > 0.0){
										boku.jumpVX *= -1.0;
										boku.VY0 = -VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										srHit = true;
									}else if(VY < 0.0){
										boku.jumpVX *= 0.5;
										boku.VY0 = VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										srHit = true;
									}else{
										boku.VY0 = boku.jumpVX / 2.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										srHit = true;
									}
								}else if(boku.jumpVX > 0.0){
									if(VY > 0.0){
										boku.VY0 = VY / 2.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										srHit = true;
									}
								}else{
									if(VY > 0.0){
										boku.jumpVX = VY / 2.0;
										boku.VY0 = VY;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										ctHit = true;
										srHit = true;
									}
								}
							}else{
								boku.VY0 = -VY;
								boku.CY0 = boku.CY;
								boku.jTimes = 0;
								ctHit = true;
							}
						}else{
							if(boku.CX < blkLeft[sltSno]){
								slHit = true;
								boku.jumpVX = -abs(boku.jumpVX);
							}else if(boku.CX > blkRight[sltSno]){
								srHit = true;
								boku.jumpVX = abs(boku.jumpVX);
							}
							boku.VY0 = VY;
							boku.CY0 = boku.CY;
							boku.jTimes = 0;
						}
						// A movable block is shoved by the hit, sideways by his step and upward by
						// his vertical speed, never below the ground, and then kept from
						// overlapping its neighbours in activeBlk.
						if(!isFixed[sltSno]){
							blkCX[sltSno] += stepVX;
							blkCY[sltSno] += VY;
							if(blkCY[sltSno] < 0.0){
								blkCY[sltSno] = 0.0;
							}
							blkVtxPos(sltSno);
							if(sltNo > 0){
								if(blkLeft[sltSno] < blkRight[activeBlk[sltNo - 1]]){
									blkCX[sltSno] = blkRight[activeBlk[sltNo - 1]] + blkWidth[sltSno] / 2;
								}
							}
							if(sltNo < activeBlks - 1){
								if(blkRight[sltSno] > blkLeft[activeBlk[sltNo + 1]]){
									blkCX[sltSno] = blkLeft[activeBlk[sltNo + 1]] - blkWidth[sltSno] / 2;
								}
							}
							blkVtxPos(sltSno);
						}

						// Landing puts him 37 above the top, kept inside the block's sides, and
						// stops the jump.
						if(isBokuOnBlk){
							boku.CY = blkTop[sltSno] + 37;
							if(boku.left < blkLeft[sltSno]){
								boku.CX = blkLeft[sltSno] + boku.CX - boku.left;
							}else if(boku.right > blkRight[sltSno]){
								boku.CX = blkRight[sltSno] + boku.CX - boku.right;
							}
							boku.postureType = 0;
							boku.posture = 0;
							boku.isJumping = false;
							onblkBlk = sltSno;
							boku.jumpVX = boku.VY0 = 0.0;
						}else{
							if(cbHit)
								boku.CY = blkTop[sltSno] + 37;
							// A hit from below puts him 37 under the block. If that is below
							// ground height, he falls into a pit under him or lands on the ground.
							if(ctHit){
								boku.CY = blkCY[sltSno] - 37.0;
								if(boku.CY < 37.0){
									boolean isPlunged = false;
									for(int i = 0; i < activePits; i++){
										if(boku.CX > pitLeft[activePit[i]][pitSteps[activePit[i]] - 1] && boku.CX < pitRight[activePit[i]][pitSteps[activePit[i]] - 1]){
											isBokuOnMbd = bokuOnMBD(activePit[i], boku.jumpVX);
											if(!isBokuOnMbd){
												isBokuInPit = true;
												inpitPit = activePit[i];
												inpitStep = pitSteps[inpitPit] - 1;
												if(boku.left < pitLeft[activePit[i]][pitSteps[inpitPit] - 1]){
													boku.CX = pitLeft[activePit[i]][pitSteps[inpitPit] - 1] + boku.CX - boku.left;
													boku.jumpVX = abs(boku.jumpVX);
													boku.postureType = 6;
													boku.posture = 0;
												}else if(boku.right > pitRight[activePit[i]][pitSteps[inpitPit] - 1]){
													boku.CX = pitRight[activePit[i]][pitSteps[inpitPit] - 1] + boku.CX - boku.right;
													boku.jumpVX = -abs(boku.jumpVX);
													boku.postureType = 6;
													boku.posture = 0;
												}
												if(isSound){
													sdbokuinpit.play();}

												isPlunged = true;
											}
											break;
										}
									}
									if(!isPlunged){
										boku.CY = 37.0;
										isBokuOnGrnd = true;
										boku.isJumping = false;
										boku.jumpVX = boku.VY0 = 0.0;
										boku.postureType = 0;
										boku.posture = 0;
										prjEyeY = userPRJEyeY;
										createBackGround(true);
									}
								}
							}
							// Side hits leave him 30 units clear of the block side.
							if(srHit){
								boku.CX = blkRight[sltSno] + 60 / 2;
							}
							if(slHit){
								boku.CX = blkLeft[sltSno] - 60 / 2;
							}
							if(isSound && boku.left > stgLeftX){
								sdbokubump.play();}
						}
						boku.vtxPos();

						/***** Block fell on a dog *****/
						if(blkCY[sltSno] < dogH){
							for(int i = 0; i < dogs; i++){
								if(dogAlive[i]){
									if(dogCX[i] > blkLeft[sltSno] && dogCX[i] < blkRight[sltSno]){
										dogAlive[i] = false;
										aliveDogs--;
										killedDogs++;
										lblKDogValue.setText(Integer.toString(killedDogs));
										if(isSound){
											sddogunderb.play();}

										blkCY[sltSno] = 0.0;
										blkVtxPos(sltSno);
										if(isBokuOnBlk){
											boku.isJumping = true;
											isBokuOnBlk = false;
											boku.CY0 = boku.CY;
											boku.VY0 = 0.0;
											boku.jTimes = 0;
										}
									}
								}
							}
						}
						/***** Ruby & star on the block follow it *****/
						if(isRubyOnBlk[sltSno]){
							rubyCX[onBlkRuby[sltSno]] = blkLeft[sltSno] + rubyOnBlkCX[onBlkRuby[sltSno]];
							rubyCY[onBlkRuby[sltSno]] = blkTop[sltSno] + 7;
						}

						if(isStarOnBlk[sltSno]){
							starCX = blkLeft[sltSno] + starOnBlkCX;
							starCY = blkTop[sltSno] + 20;
						}
						// Any block contact ends the sub-steps, and with no contact the next
						// sub-step runs.
						break;
					}
					continue;
				}
	/////////////////////////////*** PIT ***//////////////////////////////
				if(boku.left < pitLeft[inpitPit][inpitStep]){
					boku.CX = pitLeft[inpitPit][inpitStep] + boku.CX - boku.left;
					boku.jumpVX = abs(boku.jumpVX);
					boku.postureType = 6;
					boku.posture = 0;
					boku.vtxPos();
				}else if(boku.right > pitRight[inpitPit][inpitStep]){
					boku.CX = pitRight[inpitPit][inpitStep] + boku.CX - boku.right;
					boku.jumpVX = -abs(boku.jumpVX);
					boku.postureType = 6;
					boku.posture = 0;
					boku.vtxPos();
				}
				// The same corner-based board contact rules as when falling in.
				if(isExistMbd[inpitPit]){
					Rectangle tmpRect = new Rectangle(mbdLeft[inpitPit],
														mbdBottom[inpitPit],
														mbdWidth[inpitPit],
														mbdHeight[inpitPit]);
					if(boku.plgn.intersects(tmpRect)){
						if(boku.plgn.contains(mbdLeft[inpitPit], mbdBottom[inpitPit]) && boku.plgn.contains(mbdLeft[inpitPit], mbdCY[inpitPit])){
							boku.CX = mbdLeft[inpitPit] + boku.CX - boku.right;
							boku.jumpVX = (-abs(boku.jumpVX) + (mbdDir[inpitPit])) < 0 ? - mbdVX[inpitPit] : 0.0;
							boku.posture = 0;
						}else if(boku.plgn.contains(mbdLeft[inpitPit], mbdBottom[inpitPit])){
							boku.CX = mbdLeft[inpitPit] + boku.CX - boku.right;
							boku.CY = mbdBottom[inpitPit] + boku.CY - boku.top;
							boku.jumpVX += mbdVX[inpitPit] * (mbdDir[inpitPit]);
							boku.VY0 = -abs(VY);
							boku.jTimes = 0;
							boku.CY0 = boku.CY;
							boku.postureType = 6;
							boku.posture = 0;
						}else if(boku.plgn.contains(mbdLeft[inpitPit], mbdCY[inpitPit])){
							boku.CX = mbdLeft[inpitPit] + boku.CX - boku.right;
							boku.CY = mbdCY[inpitPit] + boku.CY - boku.bottom;
							boku.jumpVX += mbdVX[inpitPit] * (mbdDir[inpitPit]);
							boku.VY0 = abs(VY);
							boku.jTimes = 0;
							boku.CY0 = boku.CY;
							boku.postureType = 6;
							boku.posture = 0;
						}else if(boku.plgn.contains(mbdRight[inpitPit], mbdBottom[inpitPit]) && boku.plgn.contains(mbdRight[inpitPit], mbdCY[inpitPit])){
							boku.CX = mbdRight[inpitPit] + boku.CX - boku.left;
							boku.jumpVX = (abs(boku.jumpVX) + (mbdDir[inpitPit])) > 0 ? mbdVX[inpitPit] : 0.0;
							boku.posture = 0;
						}else if(boku.plgn.contains(mbdRight[inpitPit], mbdBottom[inpitPit])){
							boku.CX = mbdRight[inpitPit] + boku.CX - boku.left;
							boku.CY = mbdBottom[inpitPit] + boku.CY - boku.top;
							boku.jumpVX += mbdVX[inpitPit] * (mbdDir[inpitPit]);
							boku.VY0 = -abs(VY);
							boku.jTimes = 0;
							boku.CY0 = boku.CY;
							boku.postureType = 6;
							boku.posture = 0;
						}else if(boku.plgn.contains(mbdRight[inpitPit], mbdCY[inpitPit])){
							boku.CX = mbdRight[inpitPit] + boku.CX - boku.left;
							boku.CY = mbdCY[inpitPit] + boku.CY - boku.bottom;
							boku.jumpVX += mbdVX[inpitPit] * (mbdDir[inpitPit]);
							boku.VY0 = abs(VY);
							boku.jTimes = 0;
							boku.CY0 = boku.CY;
							boku.postureType = 6;
							boku.posture = 0;
						}else if(boku.CY > mbdCY[inpitPit]){
							boku.CY = mbdCY[inpitPit] + boku.CY - boku.bottom;
							boku.VY0 = abs(VY);
							boku.jTimes = 0;
							boku.CY0 = boku.CY;
							boku.postureType = 6;
							boku.posture = 0;
						}else{
							boku.CY = mbdBottom[inpitPit] + boku.CY - boku.top;
							boku.VY0 = -abs(VY);
							boku.jTimes = 0;
							boku.CY0 = boku.CY;
							boku.postureType = 6;
							boku.posture = 0;
						}
						prjEyeY = userPRJEyeY;
						boku.vtxPos();
					}
				}
				// Still above the current step's bottom: above ground height he has left the pit,
				// and rising above the step's top moves him to the next wider step, until he
				// passes the last one.
				if(boku.bottom >= pitBottom[inpitPit][inpitStep]){
					if(boku.CY > 37.0){
						isBokuInPit = false;
						continue;
					}
					if(boku.bottom > pitCY[inpitPit][inpitStep]){
						if(++inpitStep == pitSteps[inpitPit]){
							isBokuInPit = false;
						}
					}
					continue;
				}
				// Over a narrower inner step, he drops into it, unless he must first be pushed off
				// its wall.
				if(inpitStep > 0 &&
					boku.CX > pitLeft[inpitPit][inpitStep - 1] &&
					boku.CX < pitRight[inpitPit][inpitStep - 1]){
					inpitStep--;
					if(boku.left < pitLeft[inpitPit][inpitStep]){
						boku.CX = pitLeft[inpitPit][inpitStep] + boku.CX - boku.left;
						boku.jumpVX = abs(boku.jumpVX);
						boku.postureType = 6;
						boku.posture = 0;
						break;
					}
					if(boku.right > pitRight[inpitPit][inpitStep]){
						boku.CX = pitRight[inpitPit][inpitStep] + boku.CX - boku.right;
						boku.jumpVX = -abs(boku.jumpVX);
						boku.postureType = 6;
						boku.posture = 0;
						break;
					}
					continue;
				}
				// Otherwise he lands on the step bottom, 37 above it.
				boku.CY = pitBottom[inpitPit][inpitStep] + 37;
				boku.isJumping = false;
				boku.jumpVX = boku.VY0 = 0.0;
				boku.postureType = 0;
				boku.posture = 0;
				if(isSound){
					sdland.play();}
				break;
			}
			// The frame counter for the jump; each frame it raises the fall speed by Gravity.
			boku.jTimes++;
		}else{
			if(boku.VX > 0.0){
				// The walk posture advances after 15 units of travel since the last change, or
				// when he moved less than a full frame's speed.
				if(boku.CX - boku.preCX > 15.0 || boku.CX - boku.preCX < boku.VX){
					boku.posture++;
					boku.preCX = boku.CX;
				}
				if(boku.isPreJump){
					// Charging adds 4 / (1 + dogs) to VY0 a frame, with dogs counted as 0 when a
					// ruby is held: with 2 dogs and no ruby it is +1.33 a frame, capped at
					// maxVY0[2] = 56.
					int num = gotRubies > 0 ? 0 : bokuAroundDogs;
					boku.VY0 += 4.0 / (1 + num);
					if(boku.VY0 > maxVY0[num]){
						boku.VY0 = maxVY0[num];
					}
					boku.postureType = 5;
				}else{
					boku.postureType = 2;
				}
			}else if(boku.VX < 0.0){
				if(boku.preCX - boku.CX > 15.0 || boku.preCX - boku.CX < -boku.VX){
					boku.posture++;
					boku.preCX = boku.CX;
				}
				if(boku.isPreJump){
					int num = gotRubies > 0 ? 0 : bokuAroundDogs;
					boku.VY0 += 4.0 / (1 + num);
					if(boku.VY0 > maxVY0[num]){
						boku.VY0 = maxVY0[num];
					}
					boku.postureType = 4;
				}else{
					boku.postureType = 1;
				}
			}else{
				if(boku.isPreJump){
					int num = gotRubies > 0 ? 0 : bokuAroundDogs;
					boku.VY0 += 4.0 / (1 + num);
					if(boku.VY0 > maxVY0[num]){
						boku.VY0 = maxVY0[num];
					}
					// Standing still, the charge animation climbs to its last posture and stays
					// there.
					if(boku.posture < boku.postures[boku.postureType] - 1){
						boku.posture++;
					}
					boku.postureType = 3;
				}else{
					boku.postureType = 0;
					boku.posture = 0;
				}
			}
			if(boku.posture >= boku.postures[boku.postureType]){
				boku.posture = 0;
			}
			boku.vtxPos();
			double stepVX = boku.VX;
			// On a board, the board's own movement is added to each step.
			if(isBokuOnMbd){
				stepVX += mbdVX[onmbdPit] * (mbdDir[onmbdPit]);
			}
			// move in small steps so that collisions are not skipped
			int jnum = 1;
			// Same rule for walking: speed 10 gives 2 steps of 5, and 4 or less is one step. jnum
			// is never 0, because |stepVX| > 4 makes |stepVX / 4| > 1.
			if(abs(stepVX) > 4.0){
				jnum = (int)abs(stepVX / 4.0);
			}
			double dvx = stepVX / jnum;
			for(int j = 0; j < jnum; j++){
				boku.CX += dvx;
				boku.vtxPos();
	/////////////////////////////*** On Moving Block ***/////////////////////////////
				if(isBokuOnMbd){
					// Stepping off a board near a wall, within 30 units, puts him on the ground
					// past the wall; anywhere else he falls into the pit.
					isBokuOnMbd = bokuOnMBD(onmbdPit, boku.VX);
					if(!isBokuOnMbd){
						if(boku.CX < mbdCX[onmbdPit]){
							int leftoff = mbdLeft[onmbdPit] - pitLeft[onmbdPit][pitSteps[onmbdPit] - 1];
							if(leftoff < 60 / 2){
								boku.CX = pitLeft[onmbdPit][pitSteps[onmbdPit] - 1] + boku.CX - boku.right;
								boku.CY = 37.0;
								isBokuOnGrnd = true;
							}else{
								boku.isJumping = true;
								boku.jumpVX = stepVX;
								boku.VY0 = 0.0;
								boku.CY0 = boku.CY;
								boku.jTimes = 0;
								isBokuInPit = true;
								inpitPit = onmbdPit;
								inpitStep = pitSteps[inpitPit] - 1;
								if(isSound){
									sdfall.play();}
							}
						}else if(boku.CX > mbdCX[onmbdPit]){
							int rightoff = pitRight[onmbdPit][pitSteps[onmbdPit] - 1] - mbdRight[onmbdPit];
							if(rightoff < 60 / 2){
								boku.CX = pitRight[onmbdPit][pitSteps[onmbdPit] - 1] + boku.CX - boku.left;
								boku.CY = 37.0;
								isBokuOnGrnd = true;
							}else{
								boku.isJumping = true;
								boku.jumpVX = stepVX;
								boku.VY0 = 0.0;
								boku.CY0 = boku.CY;
								boku.jTimes = 0;
								isBokuInPit = true;
								inpitPit = onmbdPit;
								inpitStep = pitSteps[inpitPit] - 1;
								if(isSound){
									sdfall.play();}
							}
						}
						break;
					}
				}

	///////////////////////////////*** Movement found Block ***/////////////////////////////
				if(isBokuOnGrnd){
					int sltSno = -1;
					for(int i = 0; i < activeBlks; i++){
						if(boku.plgn.intersects(blkLeft[activeBlk[i]], blkCY[activeBlk[i]], blkWidth[activeBlk[i]], blkHeight[activeBlk[i]])){
							sltSno = activeBlk[i];
							break;
						}
					}
					if(sltSno > -1){
						if(!isFixed[sltSno]){
							if(boku.CX > blkLeft[sltSno] && boku.CX < blkRight[sltSno]){
								blkCY[sltSno] = boku.top + 1;
								blkVtxPos(sltSno);
								if(isRubyOnBlk[sltSno]){
									rubyCY[onBlkRuby[sltSno]] = blkTop[sltSno] + 7;
								}
								if(isStarOnBlk[sltSno]){
									starCY = blkTop[sltSno] + 20;
								}
							}
						}
						while(boku.plgn.intersects(blkLeft[sltSno], blkCY[sltSno], blkWidth[sltSno], blkHeight[sltSno])){
							if(boku.CX < blkCX[sltSno]){
								boku.CX -= 1.0;
							}else{
								boku.CX += 1.0;
							}
							boku.vtxPos();
							if(boku.isPreJump && !isFixed[sltSno]){
								blkCY[sltSno] += 1.0;
								blkVtxPos(sltSno);
								if(isRubyOnBlk[sltSno]){
									rubyCY[onBlkRuby[sltSno]] = blkTop[sltSno] + 7;
								}
								if(isStarOnBlk[sltSno]){
									starCY = blkTop[sltSno] + 20;
								}
							}
						}
						break;
					}else{
	/////////////////////////////*** ChasmS ***/////////////////////////////
						int pitNo = -1;
						for(int i = 0; i < activePits; i++){
							if(boku.right > pitLeft[activePit[i]][pitSteps[activePit[i]] - 1] && boku.left < pitRight[activePit[i]][pitSteps[activePit[i]] - 1]){
								pitNo = activePit[i];
								break;
							}
						}
						if(pitNo > -1){
							int end = pitSteps[pitNo] - 1;
							if(boku.VX > 0.0){
								if(boku.right > pitRight[pitNo][end]){
									boku.CX = pitRight[pitNo][end] + boku.CX - boku.left;
									break;
								}else if(boku.left < pitLeft[pitNo][end]){
									if(boku.CX > pitLeft[pitNo][end] && !(isBokuOnMbd = bokuOnMBD(pitNo, boku.VX))){
										boku.CX = pitLeft[pitNo][end] + boku.CX - boku.left;
										boku.isJumping = true;
										boku.jumpVX = boku.VX;
										boku.VY0 = 0.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										isBokuOnGrnd = false;
										isBokuInPit = true;
										inpitPit = pitNo;
										inpitStep = end;
										if(isSound){
											sdfall.play();
										}
									}
									break;
								}else{
									isBokuOnMbd = bokuOnMBD(pitNo, boku.VX);
									if(!isBokuOnMbd){
										boku.isJumping = true;
										boku.jumpVX = boku.VX;
										boku.VY0 = 0.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										isBokuOnGrnd = false;
										isBokuInPit = true;
										inpitPit = pitNo;
										inpitStep = end;
										if(isSound){
											sdfall.play();}
									}
									break;
								}
							}else if(boku.VX < 0.0){
								if(boku.left < pitLeft[pitNo][end]){
									// Moving left, a pit whose left wall is on screen stops him at
									// that wall; once that wall is off screen he drops to the
									// bottom of the widest step.
									if(pitLeft[pitNo][end] > stgLeftX){
										boku.CX = pitLeft[pitNo][end] + boku.CX - boku.right;
										break;
									}else{
										isBokuOnMbd = bokuOnMBD(pitNo, boku.VX);
										if(!isBokuOnMbd){
											boku.CX = pitLeft[pitNo][end] + boku.CX - boku.left;
											boku.CY = pitBottom[pitNo][end] + 37;
											isBokuOnGrnd = false;
											isBokuInPit = true;
											inpitPit = pitNo;
											inpitStep = end;
										}
										break;
									}
								}else if(boku.right > pitRight[pitNo][end]){
									if(boku.CX < pitRight[pitNo][end] && !(isBokuOnMbd = bokuOnMBD(pitNo, boku.VX))){
										boku.CX = pitRight[pitNo][end] + boku.CX - boku.right;
										boku.isJumping = true;
										boku.jumpVX = boku.VX;
										boku.VY0 = 0.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										isBokuOnGrnd = false;
										isBokuInPit = true;
										inpitPit = pitNo;
										inpitStep = end;
										if(isSound){
											sdfall.play();}
									}
									break;
								}else{
									isBokuOnMbd = bokuOnMBD(pitNo, boku.VX);
									if(!isBokuOnMbd){
										boku.isJumping = true;
										boku.jumpVX = boku.VX;
										boku.VY0 = 0.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										isBokuOnGrnd = false;
										isBokuInPit = true;
										inpitPit = pitNo;
										inpitStep = end;
										if(isSound){
											sdfall.play();}
									}
									break;
								}
							}else{
								// Standing still over a pit edge he falls in, with a small push
								// away from the wall, unless he is charging; while charging he
								// falls only when his centre is inside the pit.
								if(!boku.isPreJump){
									isBokuOnMbd = bokuOnMBD(pitNo, boku.VX);
									if(!isBokuOnMbd){
										if(boku.left < pitLeft[pitNo][pitSteps[pitNo] - 1]){
											boku.CX = pitLeft[pitNo][pitSteps[pitNo] - 1] + boku.CX - boku.left;
											boku.jumpVX = 1.0;
										}else if(boku.right > pitRight[pitNo][pitSteps[pitNo] - 1]){
											boku.CX = pitRight[pitNo][pitSteps[pitNo] - 1] + boku.CX - boku.right;
											boku.jumpVX = -1.0;
										}else{
											boku.jumpVX = 0.0;
										}
										boku.isJumping = true;
										boku.VY0 = 0.0;
										boku.CY0 = boku.CY;
										boku.jTimes = 0;
										isBokuOnGrnd = false;
										isBokuInPit = true;
										inpitPit = pitNo;
										inpitStep = pitSteps[inpitPit] - 1;
										if(isSound && boku.CX > stgLeftX){
											sdfall.play();}
									}
									break;
								}
								if(boku.CX > pitLeft[pitNo][pitSteps[pitNo] - 1] && boku.CX < pitRight[pitNo][pitSteps[pitNo] - 1]
									&& !(isBokuOnMbd = bokuOnMBD(pitNo, boku.VX))){
									if(boku.left < pitLeft[pitNo][pitSteps[pitNo] - 1]){
										boku.CX = pitLeft[pitNo][pitSteps[pitNo] - 1] + boku.CX - boku.left;
										boku.jumpVX = 1.0;
									}else if(boku.right > pitRight[pitNo][pitSteps[pitNo] - 1]){
										boku.CX = pitRight[pitNo][pitSteps[pitNo] - 1] + boku.CX - boku.right;
										boku.jumpVX = -1.0;
									}else{
										boku.jumpVX = 0.0;
									}

									boku.isJumping = true;
									boku.VY0 = 0.0;
									boku.CY0 = boku.CY;
									boku.jTimes = 0;
									isBokuOnGrnd = false;
									isBokuInPit = true;
									inpitPit = pitNo;
									inpitStep = pitSteps[inpitPit] - 1;

									if(isSound && boku.CX > stgLeftX){
										sdfall.play();}
								}
								break;
							}
						}
					}
				}else if(isBokuOnBlk){
	/////////////////////////////*** On Block ***/////////////////////////////
					if(boku.VX > 0.0){
						if(boku.CX > blkRight[onblkBlk]){
							boku.CX = blkRight[onblkBlk] + boku.CX - boku.left;
						}
					}else if(boku.VX < 0.0){
						if(boku.CX < blkLeft[onblkBlk]){
							boku.CX = blkLeft[onblkBlk] + boku.CX - boku.right;
						}
					}else{
						if(!boku.isPreJump){
							if(boku.left < blkLeft[onblkBlk]){
								boku.CX = blkLeft[onblkBlk] + boku.CX - boku.right;
							}else if(boku.right > blkRight[onblkBlk]){
								boku.CX = blkRight[onblkBlk] + boku.CX - boku.left;
							}
						}
					}
					// Neighbours in activeBlk are checked by position: a movable neighbour he
					// touches is pushed away with its pickups, and a fixed one stops him.
					if(blkActiveNo[onblkBlk] > 0){
						boku.vtxPos();
						int blkNo = activeBlk[blkActiveNo[onblkBlk] - 1];
						if(boku.plgn.intersects(blkLeft[blkNo], blkCY[blkNo], blkWidth[blkNo], blkHeight[blkNo])){
							if(boku.left < blkRight[blkNo]){
								if(!isFixed[blkNo]){
									blkCX[blkNo] = boku.left - blkWidth[blkNo] / 2;
									blkVtxPos(blkNo);
									if(isRubyOnBlk[blkNo]){
										rubyCX[onBlkRuby[blkNo]] = blkLeft[blkNo] + rubyOnBlkCX[onBlkRuby[blkNo]];
									}
									if(isStarOnBlk[blkNo]){
										starCX = blkLeft[blkNo] + starOnBlkCX;
									}
								}else{
									boku.CX = blkRight[blkNo] + boku.CX - boku.left;
									boku.vtxPos();
								}
							}
						}
					}
					if(blkActiveNo[onblkBlk] < activeBlks - 1){
						boku.vtxPos();
						int blkNo = activeBlk[blkActiveNo[onblkBlk] + 1];
						if(boku.plgn.intersects(blkLeft[blkNo], blkCY[blkNo], blkWidth[blkNo], blkHeight[blkNo])){
							if(boku.right > blkLeft[blkNo]){
								if(!isFixed[blkNo]){
									blkCX[blkNo] = boku.right + blkWidth[blkNo] / 2;
									blkVtxPos(blkNo);
									if(isRubyOnBlk[blkNo]){
										rubyCX[onBlkRuby[blkNo]] = blkLeft[blkNo] + rubyOnBlkCX[onBlkRuby[blkNo]];
									}
									if(isStarOnBlk[blkNo]){
										starCX = blkLeft[blkNo] + starOnBlkCX;
									}
								}else{
									boku.CX = blkLeft[blkNo] + boku.CX - boku.right;
									boku.vtxPos();
								}
							}
						}
					}
					// Once completely off the block he starts falling, with a sideways speed of at
					// least 1 in the direction he left.
					if(boku.right <= blkLeft[onblkBlk]){
						boku.jumpVX = (boku.VX < -1.0) ? boku.VX : -1.0;
						boku.VY0 = 0.0;
						boku.CY0 = boku.CY;
						boku.jTimes = 0;
						isBokuOnBlk = false;
						boku.isJumping = true;
						if(isSound && boku.CX > stgLeftX){
							sdfall.play();}
						break;
					}else if(boku.left >= blkRight[onblkBlk]){
						boku.jumpVX = (boku.VX > 1.0) ? boku.VX : 1.0;
						boku.VY0 = 0.0;
						boku.CY0 = boku.CY;
						boku.jTimes = 0;
						isBokuOnBlk = false;
						boku.isJumping = true;
						if(isSound){
							sdfall.play();}
						break;
					}
				}else if(isBokuInPit){
	/////////////////////////////*** In Chasm ***/////////////////////////////
					if(boku.left < pitLeft[inpitPit][inpitStep]){
						boku.CX = pitLeft[inpitPit][inpitStep] + boku.CX - boku.left;
						break;
					}else if(boku.right > pitRight[inpitPit][inpitStep]){
						boku.CX = pitRight[inpitPit][inpitStep] + boku.CX - boku.right;
						break;
					}else{
						if(inpitStep > 0){
							if(boku.CX > pitLeft[inpitPit][inpitStep - 1] &&
								boku.CX < pitRight[inpitPit][inpitStep - 1]){
								inpitStep--;
								if(boku.left < pitLeft[inpitPit][inpitStep]){
									boku.CX = pitLeft[inpitPit][inpitStep] + boku.CX - boku.left;
									boku.jumpVX = boku.VX > 1.0 ? boku.VX : 1.0;
								}else if(boku.right > pitRight[inpitPit][inpitStep]){
									boku.CX = pitRight[inpitPit][inpitStep] + boku.CX - boku.right;
									boku.jumpVX = boku.VX < -1.0 ? boku.VX : -1.0;
								}
								boku.VY0 = 0.0;
								boku.CY0 = boku.CY;
								boku.jTimes = 0;
								boku.isJumping = true;
								if(isSound){
									sdfall.play();}

								boku.postureType = 6;
								boku.posture = 0;
								break;
							}else if(boku.VX == 0.0){
								int pv = inpitStep - 1;
								if(boku.right > pitLeft[inpitPit][pv] && boku.CX < pitLeft[inpitPit][pv]){
									boku.CX = pitLeft[inpitPit][pv] + boku.CX - boku.right;
								}else if(boku.left < pitRight[inpitPit][pv] && boku.CX > pitRight[inpitPit][pv]){
									boku.CX = pitRight[inpitPit][pv] + boku.CX - boku.left;
								}
							}
						}
					}
				}
			}
		}
	/////////////////////////////*** Rubyとのけんさく ***/////////////////////////////
		for(int i = 0; i < rubies; i++){
			if(isRubyAlive[i]){
				if(boku.plgn.intersects(rubyCX[i] - 5, rubyCY[i] - 7, 11.0, 15.0)){
					if(rubyCX[i] > boku.CX - 11.0 && rubyCX[i] < boku.CX + 11.0){
						isRubyAlive[i] = false;
						if(isOnBlkRuby[i]){
							isOnBlkRuby[i] = false;
							isRubyOnBlk[rubyOnBlkBlk[i]] = false;
						}
						aliveRubies--;
						gotRubies++;
						lblGRubyValue.setText(Integer.toString(gotRubies));
						if(isSound){
							sdgetruby.play();
						}
					}
				}
			}
		}

	/////////////////////////////*** Starとのけんさく ***/////////////////////////////
		if(currBcn > starStart){
			if(isStarAlive){
				if(boku.plgn.intersects(starCX - 20, starCY - 20, 40.0, 40.0)){
					if(starCX > boku.CX - 40.0 && starCX < boku.CX + 40.0){
						isGotStar = true;
						isStarAlive = false;
						isStarExpl = true;
						starExplSize = 200;
						if(isOnBlkStar){
							isOnBlkStar = false;
							isStarOnBlk[starOnBlkBlk] = false;
						}
						if(isSound){
							sdgetruby.play();
						}
					}
				}
			}
		}
	/////////////////////////////*** Dogs ***/////////////////////////////
		if(isBokuOnBlk || boku.isJumping && !isBokuInPit){
			bokuAroundDogs = 0;
			for(int i = 0; i < dogs; i++){
				isCaughtBoku[i] = false;
			}
		}

	/////////////////////////  プロローグ中  ///////////////////////////////
		if(isPrologue){
			if(boku.CX > stgCenterX){
				boku.CX = stgCenterX;
				boku.VX = 0.0;
				isPrologue = false;
			}
		}
	}

    /**
     * Returns whether Boku is on the board of pit, given his direction of travel. When he is newly
     * stepping on, it snaps him onto the board inside its edges, resets his contact mode and
     * brings the eye back to the user height.
     */
    private boolean bokuOnMBD(int pit, double dir){
	boolean stepOnMbd = false;
	if(!isBokuOnMbd){
	    // ボクがマンホールの上に「乗るかも」の状態
	    // つまりまだfalseで来る
	    if(dir>0){
		// Moving right he boards when his right side has passed the board's left edge and his
		// centre has not passed its right edge; moving left is the mirror case; standing still
		// needs his centre over the board.
		if(boku.right>mbdLeft[pit] && boku.CX < mbdRight[pit])
		    stepOnMbd = true;
	    }else if(dir<0){
		if(boku.CX>mbdLeft[pit] && boku.left < mbdRight[pit])
		    stepOnMbd = true;
	    }else{
		if(boku.CX>mbdLeft[pit] && boku.CX<mbdRight[pit])
		    stepOnMbd = true;
	    }
	    
	    if(stepOnMbd){
		if(boku.left < mbdLeft[pit])
		    boku.CX = boku.CX + mbdLeft[pit] - boku.left;
		else if(boku.right > mbdRight[pit])
		    boku.CX = boku.CX + mbdRight[pit] - boku.right;
		boku.CY = mbdCY[pit] + 37;
		onmbdPit = pit;
		
		boku.vtxPos(); //大事
		
		boku.isJumping = false;
		isBokuOnGrnd = false;
		isBokuInPit = false;
		isBokuOnBlk = false;
		boku.jumpVX = 0;
		boku.VY0 = 0;
		boku.postureType = 0;
		boku.posture = 0;
		prjEyeY = userPRJEyeY;
		createBackGround(true);
	    }
	}else{
	    // ボクはもうマンホールの上に乗っている
	    stepOnMbd = true;
	    // Already on the board, he stays on until his centre passes the edge he is heading for;
	    // then he is moved so that his trailing side sits at that edge.
	    if(dir>0){
		if(boku.CX > mbdRight[pit]){
		    stepOnMbd = false;
		    if(boku.left < mbdRight[pit])
			boku.CX = boku.CX + mbdRight[pit]-boku.left;
		}
	    }else if(dir<0){
		if(boku.CX < mbdLeft[pit]){
		    stepOnMbd = false;
		    if(boku.right > mbdLeft[pit])
			boku.CX = boku.CX + mbdLeft[pit]-boku.right;
		}
	    }else{
		if(boku.CX < mbdLeft[pit]){
		    stepOnMbd = false;
		    if(boku.right > mbdLeft[pit])
			boku.CX = boku.CX + mbdLeft[pit]-boku.right;
		}else if(boku.CX > mbdRight[pit]){
		    stepOnMbd = false;
		    if(boku.left < mbdRight[pit])
			boku.CX = boku.CX + mbdRight[pit]-boku.left;
		}else if(boku.left < mbdLeft[pit])
		    boku.CX = boku.CX + mbdLeft[pit]-boku.left;
		else if(boku.right > mbdRight[pit])
		    boku.CX = boku.CX + mbdRight[pit]-boku.right;
	    }
	}
	return stepOnMbd;
    }

    // 犬が走っている。
    private void dogDrive(int k){
	// At speed 6 the counter goes 6, then 12, which is over 8, so the image flips every second
	// frame.
	dogCnt[k] += abs(dogVX[k]);
	if(dogCnt[k]>8){
	    dogCnt[k] = 0;
	    dogN[k]++;
	    if(dogN[k]>1)
		dogN[k] = 0;
	}

	dogCX[k] += dogVX[k];
	
	int dogLeft = dogCX[k]-dogHalfW;
	int dogRight = dogCX[k]+dogHalfW;
	// 画面の左端を過ぎて完全に見えなくなる。
	if(dogRight<stgLeftX){
	    dogAlive[k] = false;
	    isCaughtBoku[k] = false;
	    aliveDogs--;
	}else if(dogCX[k]>stgRightX+dogW){
	    // 画面の右端を過ぎる。
 	    // キュッと左に方向を変える
	    dogDir[k] = 0;
	    dogVX[k] = -4-intRand(4);
	}else{
	    // 画面内にいる。穴とブロックで区切られた犬の行動範囲を求める
	    int stgdogLeftX = stgLeftX;
	    int stgdogRightX = stgRightX;
	    
	    int blkwd = 0;
	    int pitwd = 0;
	    // For pits left of the dog, the nearest right wall becomes the left bound; for pits to the
	    // right, the nearest left wall becomes the right bound. Only the widest step counts.
	    for(int i=0; i<activePits; i++){
		int pit = activePit[i];
		if(pitCX[pit][pitSteps[pit]-1]<dogCX[k]){
		    if(pitRight[pit][pitSteps[pit]-1]>stgdogLeftX){
			stgdogLeftX = pitRight[pit][pitSteps[pit]-1];
			pitwd = pitWidth[pit][pitSteps[pit]-1];
		    }
		}else{
		    if(pitLeft[pit][pitSteps[pit]-1]<stgdogRightX){
			stgdogRightX = pitLeft[pit][pitSteps[pit]-1];
			pitwd = pitWidth[pit][pitSteps[pit]-1];
		    }
		}
	    }
	    for(int i=0; i<activeBlks; i++){
		int blk = activeBlk[i];
		// Only blocks whose bottom is below the dog's height act as walls for the dog.
		if(blkCY[blk]<dogH){
		    if(blkCX[blk]<dogCX[k]){
			if(blkRight[blk]>stgdogLeftX){
			    stgdogLeftX = blkRight[blk];
			    blkwd = blkWidth[blk];
			}
		    }else{
			if(blkLeft[blk]<stgdogRightX){
			    stgdogRightX = blkLeft[blk];
			    blkwd = blkWidth[blk];
			}
		    }
		}
	    }
	    // If the stretch touching a screen edge is narrower than 74, two dog widths, the bound is
	    // moved 74 past that edge so the dog is not trapped.
	    if(stgdogLeftX==stgLeftX){
		if(stgdogRightX-stgdogLeftX<74){
		    //敵は狭すぎて動けないのだ
		    stgdogLeftX -= 74;
		}
	    }
	    if(stgdogRightX==stgRightX){
		if(stgdogRightX-stgdogLeftX<74){
		    //敵は狭すぎて動けないのだ
		    stgdogRightX += 74;
		}
	    }

	    //ここからは犬の移動、動作だ
	    if(isBokuOnGrnd){
		// ボクは「走って」いる。
		if(isCaughtBoku[k]){
		    if(boku.right+dogW>stgdogRightX){
			if(boku.CX<dogCX[k]){
			    dogCX[k] = boku.left-dogHalfW;
			    dogVX[k] = abs(dogVX[k]);
			    dogDir[k] = 1;
			}else if(dogRight>boku.left)
			    dogCX[k] = boku.left-dogHalfW-intRand(16);
		    }else if(boku.left-dogW<stgdogLeftX){
			if(boku.CX>dogCX[k]){
			    dogCX[k] = boku.right+dogHalfW;
			    dogVX[k] = -abs(dogVX[k]);
			    dogDir[k] = 0;
			}else if(dogLeft<boku.right)
			    dogCX[k] = boku.right+dogHalfW+intRand(16);
		    }else{
			if(dogVX[k]<0){
			    // くっつきすぎる問題を回避
			    if(dogLeft<boku.right)
				dogCX[k] = boku.right+dogHalfW+intRand(16);
			}else{
			    // くっつきすぎる問題を回避
			    if(dogRight>boku.left){
					dogCX[k] = boku.left-dogHalfW-intRand(16);
				}
			}
		    }
		    if(abs(boku.CX-dogCX[k])>60+37){
			isCaughtBoku[k] = false;
		    }
		    if(isSound){
			oneoneTimes[k]++;
			if(oneoneTimes[k]>10){
			    oneoneTimes[k] = 0;
			    if(intRand(2)==0)
				sdoneone.play();
			}
		    }
		}else{

			// A free dog catches Boku once he is within 78 units on either side and turns toward
			// him.
			if(boku.CX-dogCX[k]>0 && boku.CX-dogCX[k] < 60 + 18){
				dogVX[k] = abs(dogVX[k]);
				dogDir[k] = 1;
				isCaughtBoku[k] = true;
				if(isSound)
				 sdoneone.play();
			}
			else if(dogCX[k] - boku.CX > 0 && dogCX[k] - boku.CX < 60 + 18){
				dogVX[k] = -abs(dogVX[k]);
				dogDir[k] = 0;
				isCaughtBoku[k] = true;
				if(isSound)
				 sdoneone.play();
			}
		}
		// The bounds stop and turn a dog on the ground path.
		if(dogLeft<stgdogLeftX){
		    dogVX[k] = abs(dogVX[k]);
		    dogDir[k] = 1;
		    dogCX[k] = stgdogLeftX+dogHalfW;
		}
		if(dogRight>stgdogRightX){
		    dogVX[k] = -abs(dogVX[k]);
		    dogDir[k] = 0;
		    dogCX[k] = stgdogRightX-dogHalfW;
		}
	    }else{
		// ボクはホールに墜ちている（ブロックの上あるいはホールの底にいる）。
		if(isCaughtBoku[k]){
		    // With Boku on a block, a dog that has caught him keeps near him but inside its own
		    // bounds, and lets go beyond 97 units.
		    if(!isBokuInPit){
			// ボクはブロックの上にいる
			if(boku.right+dogW>stgdogRightX){
			    if(boku.CX<dogCX[k]){
				dogCX[k] = boku.left-dogHalfW;
				dogVX[k] = abs(dogVX[k]);
				dogDir[k] = 1;
			    }else if(boku.left<stgdogRightX){
				if(dogRight>boku.left)
				    dogCX[k] = boku.left-dogHalfW-intRand(16);
			    }else{
				if(dogRight>stgdogRightX)
				    dogCX[k] = stgdogRightX-dogHalfW-intRand(16);
			    }
			}else if(boku.left-dogW<stgdogLeftX){
			    if(boku.CX>dogCX[k]){
				dogCX[k] = boku.right+dogHalfW;
				dogVX[k] = -abs(dogVX[k]);
				dogDir[k] = 0;
			    }else if(boku.right>stgdogLeftX){
				if(dogLeft<boku.right)
				    dogCX[k] = boku.right+dogHalfW+intRand(16);
			    }else{
				if(dogLeft<stgdogLeftX)
				    dogCX[k] = stgdogLeftX+dogHalfW+intRand(16);
			    }
			}else{
			    if(dogVX[k]<0){
				if(boku.right>stgdogLeftX){
				    if(dogLeft<boku.right)
					dogCX[k] = boku.right+dogHalfW+intRand(16);
				}else{
				    if(dogLeft<stgdogLeftX)
					dogCX[k] = stgdogLeftX+dogHalfW+intRand(16);
				}
			    }else{
				if(boku.left<stgdogRightX){
				    if(dogRight>boku.left)
					dogCX[k] = boku.left-dogHalfW-intRand(16);
				}else{
				    if(dogRight>stgdogRightX)
					dogCX[k] = stgdogRightX-dogHalfW-intRand(16);
				}
			    }
			}
			if(abs(boku.CX-dogCX[k])>60+37){
			    // 離れられるんだよ。
			    isCaughtBoku[k] = false;
			}
			if(isSound){
			    oneoneTimes[k]++;
			    if(oneoneTimes[k]>10){
				oneoneTimes[k] = 0;
				if(intRand(3)==0)
				    sdoneone.play();
			    }
			}
		    }else{
			// ボクはホールの底にいる
			if(dogLeft<stgdogLeftX){
			    // With Boku in a pit, the dog paces at the pit edge facing him, and lets go when
			    // the distance, counting his height, is over 97.
			    if(boku.CX>dogCX[k]){
				dogVX[k] = abs(dogVX[k]);
				dogDir[k] = 1;
				dogCX[k] = stgdogLeftX+dogHalfW;
			    }else{
				dogCX[k] = stgdogLeftX+dogHalfW+intRand(16);
			    }
			}else if(dogRight>stgdogRightX){
			    if(boku.CX<dogCX[k]){
				dogVX[k] = -abs(dogVX[k]);
				dogDir[k] = 0;
				dogCX[k] = stgdogRightX-dogHalfW;
			    }else{
				dogCX[k] = stgdogRightX-dogHalfW-intRand(16);
			    }
			}
			if(isSound){
			    oneoneTimes[k]++;
			    if(oneoneTimes[k]>10){
				oneoneTimes[k] = 0;
				if(intRand(2)==0)
				    sdoneone.play();
			    }
			}
			if(distancePP(boku.CX-dogCX[k], boku.CY, 0.0)>60+37){
			    // 離れられるんだよ。
			    isCaughtBoku[k] = false;
			}
		    }
		}else{
		    // 犬はまだ「ボクを」見つけていない
		    if(dogLeft<stgdogLeftX){
			dogVX[k] = abs(dogVX[k]);
			dogDir[k] = 1;
		    }else if(dogRight>stgdogRightX){
			dogVX[k] = -abs(dogVX[k]);
			dogDir[k] = 0;
		    }
		}
	    }
	}
    }

    /**
     * Euclidean length of the vector (tx, ty, tz).
     */
    double distancePP(int tx, int ty, int tz){
	return Math.sqrt(tx*tx+ty*ty+tz*tz);
    }

    double distancePP(double tx, double ty, double tz){
	return Math.sqrt(tx*tx+ty*ty+tz*tz);
    }

    /**
     * World vertex positions are model plus centre, and the edges are cached as truncated ints:
     * centre x 100.7 with width 60 gives left 70 and right 130.
     */
    private void blkVtxPos(int k){
	for(int i=0; i<blkVs; i++){
	    blkVertices[k][i].rx = mdlBlkX[k][i] + blkCX[k];
	    blkVertices[k][i].ry = mdlBlkY[k][i] + blkCY[k];
	    blkVertices[k][i].rz = mdlBlkZ[k][i] + blkCZ[k];
	}
	
	blkLeft[k] = (int)blkVertices[k][0].rx;
	blkRight[k] = (int)blkVertices[k][1].rx;
	blkTop[k] = (int)blkVertices[k][0].ry;
    }

    /**
     * The same for a board, taking its bottom from vertex 3.
     */
    private void mbdVtxPos(int k){
	for(int i=0; i<mbdVs; i++){
	    mbdVertices[k][i].rx = mdlMbdX[k][i] + mbdCX[k];
	    mbdVertices[k][i].ry = mdlMbdY[k][i] + mbdCY[k];
	    mbdVertices[k][i].rz = mdlMbdZ[k][i] + mbdCZ[k];
	}
	
	mbdLeft[k] = (int)mbdVertices[k][0].rx;
	mbdRight[k] = (int)mbdVertices[k][1].rx;
	mbdBottom[k] = (int)mbdVertices[k][3].ry;
    }

    private static final int abs(int a){
        return a>0?a:-a;
    }

    private static final double abs(double a){
        return a>0?a:-a;
    }

    /**
     * Returns 0 to a - 1, so intRand(4) gives 0 to 3; a must be positive, since a zero divisor
     * throws.
     */
    private static final int intRand(int a){
        return abs(rand.nextInt() % a);
    }

    /**
     * Sleeps for the rest of m_wait counted from the last wake-up: a 10 ms frame with a 24 ms
     * budget sleeps 14 ms, and a frame over budget still sleeps 1 ms.
     */
    private final synchronized void sleepThread(){
        Thread.yield();
        long t = System.currentTimeMillis();
        int timeW = (int) (m_wait - (t - m_lastTime));
        if (timeW > 0) {
            try {
                Thread.sleep(timeW);
            } catch (InterruptedException e) {
            }
        } else {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
        m_lastTime = System.currentTimeMillis();
    }
    
    /**
     * Waits for the image to load and grabs it at its own width and height; returns null if
     * interrupted or if the grab aborts.
     */
    private int[] getPixels(Image img){
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(img, 0);
        int width, height;
        try{
	    tracker.waitForAll();
	    tracker.removeImage(img);
	    width = img.getWidth(this);
	    height = img.getHeight(this);
        }catch (InterruptedException e) {return null;}
        
        int pixels[] = new int[width * height];
        PixelGrabber grabber = new PixelGrabber(img, 0, 0, width, height,
						pixels, 0, width);
        try{
	    grabber.grabPixels();
        }catch(InterruptedException e){return null;}
        if((grabber.getStatus() & ImageObserver.ABORT) != 0)return null;
        return pixels;
    }
    
    /**
     * Grabs exactly width by height pixels from the top-left corner, waiting for the image first;
     * returns null if interrupted or if the grab aborts.
     */
    private int[] getPixels(Image img , int width, int height){
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(img, 0);
        try{
	    tracker.waitForAll();
	    tracker.removeImage(img);
        }catch (InterruptedException e) {return null;}
        
        int pixels[] = new int[width * height];
        PixelGrabber grabber = new PixelGrabber(img, 0, 0, width, height,
						pixels, 0, width);
        try{
	    grabber.grabPixels();
        }catch(InterruptedException e){return null;}
        if((grabber.getStatus() & ImageObserver.ABORT) != 0)return null;
        return pixels;
    }

    /**
     * Writes each opaque pixel at centre plus offset, skipping any that fall outside the stage.
     */
    private void drawObj(int x[], int y[], int color[], int cx, int cy){
        int i, xx, yy, pix;
        for(i=0; i<color.length; i++){
            xx = cx + x[i];
            if(xx>=0 && xx<stageW){
                yy = cy + y[i];
                if(yy>=0 && yy<stageH){
		    pix = yy * stageW + xx;
		    if(pix>=0 && pix<pixAll.length)
			pixAll[pix] = color[i];
		}
	    }
	}
    }
    
    /**
     * Blends each pixel with weight k: sprite 200 over background 100 at k 0.8 gives 160 + 20 =
     * 180 in that channel.
     */
    private void drawObj(int x[], int y[], int color[], int cx, int cy, double k){
        int i, xx, yy, pix;
        int r1, g1, b1;
        for(i=0; i<color.length; i++){
            xx = cx + x[i];
            if(xx>=0 && xx<stageW){
                yy = cy + y[i];
                if(yy>=0 && yy<stageH){
		    pix = yy * stageW + xx;
		    if(pix>=0 && pix<pixAll.length){
			r1 = (int)((color[i] >> 16 & 0xff)*k+(pixAll[pix]>> 16 & 0xff)*(1-k));
                        g1 = (int)((color[i] >> 8  & 0xff)*k+(pixAll[pix]>> 8 & 0xff)*(1-k));
                        b1 = (int)((color[i]       & 0xff)*k+(pixAll[pix]& 0xff)*(1-k));
                        pixAll[pix] = (r1>255?255:r1)<<16 | (g1>255?255:g1)<<8 | (b1>255?255:b1);
		    }
		}
	    }
	}
    }
    
    /**
     * Init builds every pixel list row by row from the top, so returning at the first pixel below
     * row B leaves the whole sprite cut at the ground line.
     */
    private void drawObj(int x[], int y[], int color[], int cx, int cy, double k, int B){
        // 行 B を越えたら描画を打ち切る
        int i, xx, yy, pix;
        int r1, g1, b1;
        int r2, g2, b2;
        double dk = 1-k;
        for(i=0; i<color.length; i++){
            xx = cx + x[i];
            if(xx>=0 && xx<stageW){
                yy = cy + y[i];
                if(yy>=0){
                    if(yy>B) return;
                    pix = yy * stageW + xx;
                    if(pix>=0 && pix<pixAll.length){
                        r2 = (color[i] >> 16 & 0xff);
                        g2 = (color[i] >> 8  & 0xff);
                        b2 = (color[i]       & 0xff);
                        r1= (int)((r2)*k);
                        g1= (int)((g2)*k);
                        b1= (int)((b2)*k);
                        // With k at 1 the background is not read at all.
                        if(dk>0){
                            r1= (int)(r1+(pixAll[pix]>> 16 & 0xff)*dk);
                            g1= (int)(g1+(pixAll[pix]>> 8 & 0xff)*dk);
                            b1= (int)(b1+(pixAll[pix] & 0xff)*dk);
                        }
                        pixAll[pix] = (r1>255?255:r1)<<16 | (g1>255?255:g1)<<8 | (b1>255?255:b1);
                    }
                }
            }
        }
    }

    /*** 情報パネルの描画: インターフェースの静止画像を描く ***/
    /* leftStageW はこれを超える行を描かない下端のy座標 */
    private void drawInfo(int[] pixSrc, int x, int y, int w, int h, int a256, int leftStageW) {
        // Draws a w by h image centred on (x, y), skipping zero pixels and anything off the stage
        // or below row leftStageW. a256 of 256, which every caller passes, draws it opaque, and
        // 128 would blend it half and half.
        for (int j = 0; j < h; j++) {
            if (y - h / 2 + j > leftStageW) break;
            if (y - h / 2 + j < 0) continue;
            int yj = (y - h / 2 + j) * stageW;
            int pixQ = j * w;
            for (int i = 0; i < w; i++) {
                if (x - w / 2 + i >= stageW) break;
                if (x - w / 2 + i < 0) continue;
                if (pixSrc[i + pixQ] != 0) {
                    if (x - w / 2 + i + yj >= pixAll.length) break;
                    int saR = a256 * (pixSrc[i + pixQ] >> 16 & 0xff) / 256;
                    int saG = a256 * (pixSrc[i + pixQ] >> 8 & 0xff) / 256;
                    int saB = a256 * (pixSrc[i + pixQ] & 0xff) / 256;
                    if (a256 < 256) {
                        saR += (256 - a256) * (pixAll[x - w / 2 + i + yj] >> 16 & 0xff) / 256;
                        saG += (256 - a256) * (pixAll[x - w / 2 + i + yj] >> 8 & 0xff) / 256;
                        saB += (256 - a256) * (pixAll[x - w / 2 + i + yj] & 0xff) / 256;
                    }
                    pixAll[x - w / 2 + i + yj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
						
                }
            }
        }
    }


    /*** 爆発シーンの描画 ***/
    /* 点(x, y)を中心にsize幅の爆発を描く */
    private void drawExpl(int x, int y, int size) {
        // Fills a quarter triangle up and to the left of the point and mirrors it to the right.
        // Brightness falls by random amounts per row and per pixel, and each row's run ends when
        // it reaches zero.
        int x1 = x - size;
        int y1 = y - size;
        // Starting brightness is twice the size up to 128, so a burst of size 100 starts at 128.
        int lum = (size < 64 ? size * 2 : 128);
        for (int j = y; j > y1; j--) {
            if (j < 0) break;
            lum -= 4 + intRand(8);
            if (lum < 0) break;
            else if (j >= stageH) continue;
            int lm = lum;
            for (int i = x; i > x1; i--) {
                lm -= intRand(8);
                if (lm < 0) { x1 = i; break; }
                int k = 256 - lm;
                int saR;
                int saG;
                int saB;
                if (i >= 0 && i < stageW) {
                    // Mixes an orange tint into the pixel with weight lm / 256 and keeps 256 - lm
                    // parts of the old colour.
                    saR = (lm * 255 + k * (pixAll[i + j * stageW] >> 16 & 0xff)) / 256;
                    saG = (lm * 128 + k * (pixAll[i + j * stageW] >> 8 & 0xff)) / 256;
                    saB = (lm * 64 + k * (pixAll[i + j * stageW] & 0xff)) / 256;
                    pixAll[i + j * stageW] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
                }
                if (i < x && 2 * x - i >=0 && 2 * x - i < stageW) {
                    saR = (lm * 255 + k * (pixAll[2 * x - i + j * stageW] >> 16 & 0xff)) / 256;
                    saG = (lm * 128 + k * (pixAll[2 * x - i + j * stageW] >> 8 & 0xff)) / 256;
                    saB = (lm * 64 + k * (pixAll[2 * x - i + j * stageW] & 0xff)) / 256;
                    pixAll[2 * x - i + j * stageW] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
                }
            }
        }
    }

    /* 点(x, y)を中心に長さsizeの放射状の光を描く */
    private void drawStarExpl(int x, int y, int size) {
        // Draws 36 rays, one every 10 degrees, adding 2 * (size - j) to red at distance j: for
        // size 50 the centre gains 100 and the tip 2.
        int w = stageW;
        int h = stageH;
        boolean inside = true;
        double d = 0.0;
        // With the centre off screen, a ray is drawn only while it stays closer to the stage
        // centre than the star's centre is.
        if (x < 0 || x >= w || y < 0 || y >= h) {
            inside = false;
            // XY座標のみで中心部からの距離を考える
            d = distancePP((x - w / 2), 0, (y - h / 2));
        }
        for (int i = 0; i < 36; i++) {
            // 10度ずつ
            double dx = Math.cos(Math.PI / 18 * i);
            double dy = Math.sin(Math.PI / 18 * i);
            for (int j = 0; j < size; j++) {
                int xx = x + (int) (dx * j);
                int yy = y + (int) (dy * j);
                if (inside) {
                    if (xx >= 0 && xx < w && yy < h && yy >= 0) {
                        int idx = yy * w + xx;
                        int r = (pixAll[idx] >> 16 & 0xff) + 2 * (size - j);
                        int g = pixAll[idx] >> 8 & 0xff;
                        int b = pixAll[idx] & 0xff;
                        pixAll[idx] = (r > 255 ? 255 : r) << 16 | (g > 255 ? 255 : g) << 8 | (b > 255 ? 255 : b);
                    } else break;
                } else {
                    if (distancePP((xx - w / 2), 0, (yy - h / 2)) <= d) {
                        if (yy >= 0 && yy < h && xx >= 0 && xx < w) {
                            int idx = yy * w + xx;
                            int r = (pixAll[idx] >> 16 & 0xff) + 2 * (size - j);
                            int g = pixAll[idx] >> 8 & 0xff;
                            int b = pixAll[idx] & 0xff;
                            pixAll[idx] = (r > 255 ? 255 : r) << 16 | (g > 255 ? 255 : g) << 8 | (b > 255 ? 255 : b);
                        }
                    } else break;
                }
            }
        }
    }

	/* 面facsを色colで塗る */
	void paintFace(int i, Face facs, int col) {
		int ne = facs.vn; // 頂点の数 n Edge
        int[] xp = new int[ne];
        int[] yp = new int[ne];
		for (int j = 0; j < ne; j++) {
			if (!PRJ.displayPos(facs.v[j].rx, facs.v[j].ry, facs.v[j].rz)) return;
			xp[j] = PRJ.dcx + gcx;
			yp[j] = PRJ.dcy + gcy;
		}
		Polygon pol = new Polygon(xp, yp, ne);
		Rectangle shape = pol.getBounds();
		int bx = (int)shape.getX();
		int by = (int)shape.getY();
		int bw = (int)shape.getWidth();
		int bh = (int)shape.getHeight();
		int ex = (bx + bw > stageW ? stageW : bx + bw); // end x
		int ey = (by + bh > stageH ? stageH : by + bh); // end y
		if (bx < 0) bx = 0;
		if (by < 0) by = 0;
		for (int py = by; py < ey; py++) {
			for (int px = bx; px < ex; px++) {
				if (pol.contains(px, py)) {
					int p = px + py * stageW;
					if (p < pixAll.length) {
						pixAll[p] = col;
					}
				}
			}
		}
	}


	/*** 任意の四角形の描画 ***/
	/* polSの４頂点を投影して色colで塗る */
	void paintPolygon(Polygon polS, int col) {
		// The same fill for a world rectangle at z 0, used for pit steps.
		int ne = 4; // 頂点の数 n Edge
        int[] xp = new int[ne];
        int[] yp = new int[ne];
		for (int j = 0; j < ne; j++) {
			if (!PRJ.displayPos(polS.xpoints[j], polS.ypoints[j], 0.0)) return;
			xp[j] = PRJ.dcx + gcx;
			yp[j] = PRJ.dcy + gcy;
		}
		Polygon pol = new Polygon(xp, yp, ne);
		Rectangle shape = pol.getBounds();
		int bx = (int)shape.getX();
		int by = (int)shape.getY();
		int bw = (int)shape.getWidth();
		int bh = (int)shape.getHeight();
		int ex = (bx + bw > stageW ? stageW : bx + bw); // end x
		int ey = (by + bh > stageH ? stageH : by + bh); // end y
		if (bx < 0) bx = 0;
		if (by < 0) by = 0;
		for (int py = by; py < ey; py++) {
			for (int px = bx; px < ex; px++) {
				if (pol.contains(px, py)) {
					int p = px + py * stageW;
					if (p < pixAll.length) {
						pixAll[p] = col;
					}
				}
			}
		}
    }


    /**
     * Draws a projected 3D line additively. An endpoint that cannot be shown is walked toward the
     * other end in 32-unit steps, and the line is dropped if the walk passes the other end.
     */
    private void drawLine(int[] vP1, int[] vP2, int col) {
        Projector prjP1 = new Projector();
        Projector prjP2 = new Projector();

        boolean b1 = prjP1.displayPos(vP1[0], vP1[1], vP1[2]);
        boolean b2 = prjP2.displayPos(vP2[0], vP2[1], vP2[2]);
        double[] dP1 = {
            vP1[0], vP1[1], vP1[2]
        };
        double[] dP2 = {
            vP2[0], vP2[1], vP2[2]
        };
        double dL = distancePP(vP1[0] - vP2[0], vP1[1] - vP2[1], vP1[2] - vP2[2]);
        double[] unit = {
            (vP1[0] - vP2[0]) / dL,
            (vP1[1] - vP2[1]) / dL,
            (vP1[2] - vP2[2]) / dL
        };
        if (!b1) {
            while (true) {
                if (prjP1.displayPos(dP1[0], dP1[1], dP1[2])) {
                    break;
                }
                dP1[0] -= 32 * unit[0];
                dP1[1] -= 32 * unit[1];
                dP1[2] -= 32 * unit[2];
                //多次元内積( Multi dimensions Inner product )
                double delPP = (dP1[0] - vP1[0]) * (dP1[0] - vP2[0]) + (dP1[1] - vP1[1]) * (dP1[1] - vP2[1]) + (dP1[2] - vP1[2]) * (dP1[2] - vP2[2]);
                if (delPP >= 0) return;
            }
        }
        if (!b2) {
            while (true) {
                if (prjP2.displayPos(dP2[0], dP2[1], dP2[2])) {
                    break;
                }
                dP2[0] += 32 * unit[0];
                dP2[1] += 32 * unit[1];
                dP2[2] += 32 * unit[2];
                //多次元内積( Multi dimensions Inner product )
                double delPP = (dP2[0] - dP1[0]) * (dP2[0] - vP2[0]) + (dP2[1] - dP1[1]) * (dP2[1] - vP2[1]) + (dP2[2] - dP1[2]) * (dP2[2] - vP2[2]);
                if (delPP >= 0) return;
            }
        }

        int w = stageW;
        int h = stageH;

        // 表示可能な位置まで移した端点を投影し直す
        prjP1.displayPos(dP1[0], dP1[1], dP1[2]);
        prjP2.displayPos(dP2[0], dP2[1], dP2[2]);

        double xx1 = prjP1.dcx + gcx;
        double yy1 = prjP1.dcy + gcy;
        double xx2 = prjP2.dcx + gcx;
        double yy2 = prjP2.dcy + gcy;

        // A line that projects to a single pixel is not drawn.
        if (xx1 == xx2 && yy1 == yy2) return;
        // Brightness runs linearly from prjP1.ppr at one end to prjP2.ppr at the other.
        double lum1 = prjP1.ppr;
        double lum2 = prjP2.ppr;

        double xs = (xx1 < xx2 ? xx1 : xx2);
        double xk = (xx1 < xx2 ? xx2 : xx1);
        double ys = (yy1 < yy2 ? yy1 : yy2);
        double yk = (yy1 < yy2 ? yy2 : yy1);
        int i = 0;
        double xn = xk - xs;
        double yn = yk - ys;
        // Steps one pixel at a time along the longer screen axis, starting where the line enters
        // the stage and stopping where it leaves.
        if (xn > yn) {
            double p = (yy1 - yy2) / (xx1 - xx2);
            if (p == 0.0 && (yy1 < 0 || yy1 > h)) return;
            double q = 0.0;
            double lm = 0.0;
            if (xs == xx1) {
                q = lum2;
                lm = lum1;
            } else {
                q = lum1;
                lm = lum2;
            }
            q = (q - lm) / xn;
            if (xs < 0.0) {
                i = (int)-xs;
            }
            {
                int yj = (int)(p * (i + xs - xx2) + yy2);

                if (p > 0.0 && yj < 0) {
                    i = (int)(xx2 - xs - yy2 / p);
                } else if (p < 0.0 && yj > h) {
                    i = (int)(xx2 - xs + (h - yy2) / p);
                }
            }
            for (; i <= xn; i++) {
                int x = (int)(xs + i);
                if (x < 0) continue;
                if (x >= w) return;
                int y = (int)(p * (x - xx2) + yy2);
                if (p > 0.0) {
                    if (y < 0) {
                    	continue;
                    }
					if (y > h) {
						return;
					}
                } else if (p < 0.0) {
                    if (y < 0) {
						return;
					}
                    if (y > h) {
						continue;
					}
                }
                int yj = y * w + x;
                double lmp = q * i + lm;
                if (lmp < 0) lmp = 0;

                if (yj >= pixAll.length) continue;
                int saR = (int)((col >> 16 & 0xff) * lmp);
                int saG = (int)((col >> 8 & 0xff) * lmp);
                int saB = (int)((col & 0xff) * lmp);
                // For a positive colour the old pixel is added to, and channels are capped at 255.
                if (col > 0) {
                    saR += pixAll[yj] >> 16 & 0xff;
                    saG += pixAll[yj] >> 8 & 0xff;
                    saB += pixAll[yj] & 0xff;
                }
                pixAll[yj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
            }
        } else {//(xn <= yn)
            // The same walk for lines that are steeper than they are wide.
            double p = (xx1 - xx2) / (yy1 - yy2);
            if (p == 0.0 && (xx1 < 0 || xx1 >= w)) return;
            double q = 0.0;
            double lm = 0.0;
            if (ys == yy1) {
                q = lum2;
                lm = lum1;
            } else {
                q = lum1;
                lm = lum2;
            }
            q = (q - lm) / yn;
            if (ys < 0.0) {
                i = (int)-ys;
            }
            {
                int xj = (int)(p * (i + ys - yy2) + xx2);
                if (p > 0.0 && xj < 0) {
                    i = (int)(yy2 - ys - xx2 / p);
                } else if (p < 0.0 && xj > w) {
                    i = (int)(yy2 - ys + (w - xx2) / p);
                }
            }
            for (; i <= yn; i++) {
                int y = (int)(ys + i);
                if (y < 0) continue;
                if (y > h) return;
                int x = (int)(p * (y - yy2) + xx2);
                if (p > 0.0) {
                    if (x < 0) {
						continue;
					}
                    if (x >= w) {
						return;
					}
                } else if (p < 0.0) {
                    if (x < 0) {
						return;
					}
                    if (x >= w) {
						continue;
					}
                }
                int xj = y * w + x;
                double lmp = q * i + lm;
                if (lmp < 0) lmp = 0;
                if (xj >= pixAll.length) continue;
                if (xj >= 0 && xj < pixAll.length) {
					int saR = (int)((col >> 16 & 0xff) * lmp);
					int saG = (int)((col >> 8 & 0xff) * lmp);
					int saB = (int)((col & 0xff) * lmp);
					if (col > 0) {
						saR += pixAll[xj] >> 16 & 0xff;
						saG += pixAll[xj] >> 8 & 0xff;
						saB += pixAll[xj] & 0xff;
					}
					pixAll[xj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
				}
            }
        }
    }

	/*************************************************/
    /**** 深度色をつけて座標から線分を描画するメソッド ***/
	/*************************************************/
    private void drawLine(double[] a1, double[] a2, int col, float pThick) {
        int w = stageW; // Screen Width
        int h = stageH; // Screen Height
        double xs = 0.0;
        double xk = 0.0;
        if (a1[0] < a2[0]) {
            xs = a1[0];
            xk = a2[0];
        } else {
            xs = a2[0];
            xk = a1[0];
        }
        double ys = 0.0;
        double yk = 0.0;
        if (a1[1] < a2[1]) {
            ys = a1[1];
            yk = a2[1];
        } else {
            ys = a2[1];
            yk = a1[1];
        }
        double p = 0.0;
        int i = 0;
        // Walks along the longer axis, skipping the part of the line before it enters the stage.
        if (xk - xs > yk - ys) {
            p = (a1[1] - a2[1]) / (a1[0] - a2[0]);
            if (xs < 0.0) {
                i = (int)-xs;
            }
            int yj = (int)(p * (i + xs - a2[0]) + a2[1]);

			if (p > 0.0 && yj < 0) {
				i = (int)(a2[0] - xs - a2[1] / p);
			} else if (p < 0.0 && yj > h) {
				i = (int)(a2[0] - xs + (h - a2[1]) / p);
			}

            for (; i <= xk - xs; i++) {
                int x = (int)(xs + i);
                if (x < 0) continue;
                if (x >= w) return;
                int y = (int)(p * (x - a2[0]) + a2[1]);
                if (p > 0.0) {
                    if (y < 0) {
						continue;
					}
                    if (y > h) {
						return;
					}
                } else if (p < 0.0) {
                    if (y < 0) {
						return;
					}
                    if (y > h) {
						continue;
					}
                }
                yj = y * w + x;
				double lmp = pThick * y * y * y / (h * h * h);

                if (yj < 0 || yj >= pixAll.length) continue;
				int saR = (int)((col >> 16 & 0xff) * lmp) + (pixAll[yj] >> 16 & 0xff);
				int saG = (int)((col >> 8 & 0xff) * lmp) + (pixAll[yj] >> 8 & 0xff);
				int saB = (int)((col & 0xff) * lmp) + (pixAll[yj] & 0xff);
				pixAll[yj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
            }
        } else { //(xk - xs <= yk - ys)
            // The steep case, stepping in y.
            p = (a1[0] - a2[0]) / (a1[1] - a2[1]);
            if (ys < 0.0) {
                i = (int)-ys;
            }

            int xj = (int)(p * (i + ys - a2[1]) + a2[0]);

			if (p > 0.0 && xj < 0) {
				i = (int)(a2[1] - ys - a2[0] / p);
			} else if (p < 0.0 && xj > w) {
				i = (int)(a2[1] - ys + (w - a2[0]) / p);
			}

            for (; i <= yk - ys; i++) {
                int y = (int)(ys + i);
                if (y < 0) continue;
                if (y > h) return;
                int x = (int)(p * (y - a2[1]) + a2[0]);
                if (p > 0.0) {
                    if (x < 0) {
						continue;
					}
                    if (x >= w) {
						return;
					}
                } else if (p < 0.0) {
                    if (x < 0) {
						return;
					}
                    if (x >= w) {
						continue;
					}
                }
                xj = y * w + x;
				double lmp = pThick * y * y * y / (h * h * h);

                if (xj < 0 || xj >= pixAll.length) continue;
				int saR = (int)((col >> 16 & 0xff) * lmp) + (pixAll[xj] >> 16 & 0xff);
				int saG = (int)((col >> 8 & 0xff) * lmp) + (pixAll[xj] >> 8 & 0xff);
				int saB = (int)((col & 0xff) * lmp) + (pixAll[xj] & 0xff);
				pixAll[xj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8
					| (saB > 255 ? 255 : saB);
            }
        }
    }

	/**
	 * Prepares a stage for the current status. It restores the saved snapshot when a continue is
	 * counting down and empties the pools otherwise, then resets the view, speed, dogs, pickups,
	 * scenery and labels. prjEyeY must be set before createBackGround runs.
	 */
	void initStage(){
		// Held keys are cleared, so a key held across a reset does not move Boku.
		isKeyJump = false;
		isKeySpace = false;
		isKeyUp = false;
		isKeyRight = false;
		isKeyLeft = false;

		isClearedProcess = false;

		if (gameStatus==gameBeginning && gameBeginPos==1){
			// restore the saved stage
			getData();
			lastObjRight = c_lastObjRight;
			activeBlks = c_activeBlks;
			freeBlks = blks - activeBlks;
			
			// Snapshot position i becomes slot i, so the active list and blkActiveNo start as 0,
			// 1, 2 and so on.
			for(int i=0; i<activeBlks; i++){
				activeBlk[i] = i;
				blkActiveNo[i] = i;
				blkActive[i] = true;
				
				blkCX[i] = c_blkCX[i];
				blkCY[i] = c_blkCY[i];
				blkCZ[i] = c_blkCZ[i];
				blkWidth[i] = c_blkWidth[i];
				blkHeight[i] = c_blkHeight[i];
				isFixed[i] = c_isFixed[i]!=0;
				mdlBlkX[i][0] = mdlBlkX[i][3] = -blkWidth[i]/2;
				mdlBlkX[i][1] = mdlBlkX[i][2] = blkWidth[i]/2;
				
				mdlBlkY[i][0] = mdlBlkY[i][1] = blkHeight[i];
				mdlBlkY[i][2] = mdlBlkY[i][3] = 0;
				mdlBlkZ[i][0] = mdlBlkZ[i][1] = mdlBlkZ[i][2] = mdlBlkZ[i][3] = 0;
				
				blkVtxPos(i);
				for(int j=0; j<blkFs; j++)
					blkFaces[i][j].setFaceNormal();
				
				isRubyOnBlk[i] = false;
				isStarOnBlk[i] = false;
				onBlkRuby[i] = -1;
			}
			
			// Slots after the restored ones become the free list in order.
			for(int i=activeBlks; i<blks; i++){
				freeBlk[i-activeBlks] = i;
				blkActive[i] = false;
			}
		
			activePits = c_activePits;
			freePits = pits - activePits;
		
			// Pits are restored the same way, rebuilding edges and polygons from centre, width and
			// height.
			for(int i=0; i<activePits; i++){
				activePit[i] = i;
				pitActive[i] = true;
				
				pitSteps[i] = c_pitSteps[i];
				
				pitCX[i] = new double[pitSteps[i]];
				pitCY[i] = new double[pitSteps[i]];
				pitCZ[i] = new double[pitSteps[i]];
				pitWidth[i] = new int[pitSteps[i]];
				pitHeight[i] = new int[pitSteps[i]];
				pitLeft[i] = new int[pitSteps[i]];
				pitRight[i] = new int[pitSteps[i]];
				pitBottom[i] = new int[pitSteps[i]];
				polyPit[i] = new Polygon[pitSteps[i]];
				for(int j=0; j<pitSteps[i]; j++) {
					pitCX[i][j] = c_pitCX[i][j];
					pitCY[i][j] = c_pitCY[i][j];
					pitCZ[i][j] = c_pitCZ[i][j];
					pitWidth[i][j] = c_pitWidth[i][j];
					pitHeight[i][j] = c_pitHeight[i][j];
					pitLeft[i][j] = (int) (pitCX[i][j] - pitWidth[i][j]/2);
					pitRight[i][j] = (int) (pitCX[i][j] + pitWidth[i][j]/2);
					pitBottom[i][j] = (int) (pitCY[i][j] - pitHeight[i][j]);
					
					int[] xPgn = new int[4];
					int[] yPgn = new int[4];

					xPgn[0] = pitLeft[i][j]; 
					yPgn[0] = (int) (pitCY[i][j]); 
					xPgn[1] = pitRight[i][j];
					yPgn[1] = (int) (pitCY[i][j]); 
					xPgn[2] = pitRight[i][j];
					yPgn[2] = pitBottom[i][j]; 
					xPgn[3] = pitLeft[i][j];
					yPgn[3] = pitBottom[i][j];
					
					polyPit[i][j] = new Polygon(xPgn, yPgn, 4);
				}
			
				// A board is rebuilt only where the snapshot has one.
				if (c_isExistMbd[i] == 1){
					isExistMbd[i] = true;
					
					mbdCX[i] = c_mbdCX[i];
					mbdCY[i] = c_mbdCY[i];
					mbdCZ[i] = c_mbdCZ[i];
					mbdWidth[i] = c_mbdWidth[i];
					mbdHeight[i] = c_mbdHeight[i];
					mbdVX[i] = c_mbdVX[i];
					mbdDir[i] = c_mbdDir[i];
				
					mdlMbdX[i][0] = mdlMbdX[i][3] = -mbdWidth[i]/2;
					mdlMbdX[i][1] = mdlMbdX[i][2] = mbdWidth[i]/2;
				
					mdlMbdY[i][1] = mdlMbdY[i][0] = 0;
					mdlMbdY[i][2] = mdlMbdY[i][3] =  - mbdHeight[i];
					
					mdlMbdZ[i][0] = mdlMbdZ[i][1] = mdlMbdZ[i][2] = mdlMbdZ[i][3] = 0;
			
					mbdVtxPos(i);
					for(int j=0; j<mbdFs; j++)
						mbdFaces[i][j].setFaceNormal();
		
				}else{
					isExistMbd[i] = false;
				}
			}
			
			for(int i=activePits; i<pits; i++){
				freePit[i-activePits] = i;
				pitActive[i] = false;
				isExistMbd[i] = false;
			}
		
			// Boku is placed 37 above the saved block or board, with the eye at his height;
			// otherwise he stands on the ground.
			if (c_isBokuOnBlk==1){
				isBokuOnGrnd = false;
				isBokuOnBlk = true;
				isBokuOnMbd = false;

				isBokuInPit = false;
				
				onblkBlk = c_onblkBlk;
				boku.CY = blkTop[c_onblkBlk] + 37;
				
				prjEyeY = boku.CY;
			}else{
				if (c_isBokuOnMbd==1){
					isBokuOnGrnd = false;
					isBokuOnBlk = false;
					isBokuOnMbd = true;

					isBokuInPit = false;
					
					onmbdPit = c_onmbdPit;
					boku.CY = mbdCY[onmbdPit] + 37;

					prjEyeY = boku.CY;
				}else{
					isBokuOnGrnd = true;
					boku.CY = 37;
					isBokuOnBlk = false;

					isBokuInPit = false;
					
					isBokuOnMbd = false;
					prjEyeY = userPRJEyeY;
				}
			}
		}else{
			// Fresh stage: with lastObjRight at half a stage width and the view at 0, nothing
			// spawns until the view starts to scroll.
			lastObjRight =stageHalfW;
			
			freeBlks = blks;
			activeBlks = 0;

			freePits = pits;
			activePits = 0;
			for(int i=0; i<blks; i++) {
				freeBlk[i] = i;
				blkActive[i] = false;
			
				isRubyOnBlk[i] = false;
				isStarOnBlk[i] = false;
				onBlkRuby[i] = -1;
			}
			
			for(int i=0; i<pits; i++){
				freePit[i] = i;	
				pitActive[i] = false;
				isExistMbd[i] = false;
			}
			
			isBokuOnGrnd = true;
			boku.CY = 37;
			isBokuOnBlk = false;
			isBokuOnMbd = false;
			isBokuInPit = false;
			
			prjEyeY = userPRJEyeY;
		}

		// Each race may again get one trial pit of each depth.
		isTrialStep3 = false;
		isTrialStep2 = false;

		// The time label shows the saved seconds on a continue, 0 on a new race and nothing on the
		// title stage.
		if (gameStatus==gameBeginning)
			if (gameBeginPos==1)
				lblTValue.setText(Integer.toString(c_Time/1000));				
			else lblTValue.setText("0");
		else lblTValue.setText("");
			

		// Redraws the ground for the eye height chosen above.
		createBackGround(true);

		stgCenterX = 0;
		Projector.eyeX = 0;
		currMark = 0;
		currBcn = 0;

		// A continue centres the view on the saved journey point and resumes from the saved
		// beacon.
		if (gameStatus==gameBeginning && gameBeginPos==1)
			Projector.eyeX = stgCenterX = bokuJourneyCX;

		if (gameStatus==gameBeginning && gameBeginPos==1)
			currBcn = c_currBcn;
		stgLeftX = stgCenterX -stageHalfW;
		stgRightX = stgCenterX + stageHalfW;

		Projector.setScrn();
		
		
		// The four labels get the first four marks and start hidden above the stage until the loop
		// places them.
		for (int i=0; i<4; i++){
			lblDistance[i].setText(markStr[i]);
			lblDistance[i].setVisible(true);
			// Distance labels start just above the panel (y = -markH) until they are placed.
			lblDistance[i].setBounds(0, -markH, markW[i], markH);
		}
		
		// The speed starts at one level per 100 m travelled, but never below the starting level: x
		// 12500 is 300 m, which gives level 3.
		speedLevel = (int) (stgCenterX / lRatio / 100.0);
		if (speedLevel < iniSpeedLevel) speedLevel = iniSpeedLevel;
		sBar.setValue(speedLevel);
		baseVX = iniBaseVX + speedLevel;

		baseSpeedLevel = iniSpeedLevel;
		isLevUpPause = false;
		isSpeedUpInfo = false;
		speedLevelAdded = new boolean[11];
		// Beacon 0 never raises the speed.
		speedLevelAdded[0] = true;
		
		bokuAroundDogs = 0;
		
		isBokuMoved = false;

		boku.CX = boku.preCX = stgCenterX;
		boku.VX = 0;
		boku.jumpVX = 0;
		boku.VY0 = 0;
		boku.postureType  = 0;
		boku.posture = 0;

		boku.isPreJump = false;
		boku.isJumping = false;

		aliveDogs = 0;
		// A continue keeps the saved dog and ruby counts and the star.
		killedDogs = gameStatus==gameBeginning && gameBeginPos>0 ? c_killedDogs : 0;
		lblKDogValue.setText(Integer.toString(killedDogs));
		
		for(int i=0;i<dogs;i++)
			dogAlive[i]=false;

		gotRubies = gameStatus==gameBeginning && gameBeginPos>0 ? c_gotRubies : 0;
		lblGRubyValue.setText(Integer.toString(gotRubies));
		
		aliveRubies = 0;
		for(int i=0; i<rubies; i++) {
			isRubyAlive[i] = false;
			isOnBlkRuby[i] = false;
			rubyOnBlkBlk[i] = -1;
		}
		
		if (gameStatus==gameBeginning && gameBeginPos>0){
			if (c_gotStar>0)
				isGotStar = true;
			else isGotStar = false;
		}else isGotStar = false;
		
		isStarAlive = false;
		isOnBlkStar = false;
		isStarExpl = false;
		starOnBlkBlk = -1;
		
		aliveClouds = clouds;
		for(int i=0;i<clouds;i++){
			cloudAlive[i] = true;
			// Clouds start spread from about -12000 to 13999 around the origin.
			cloudCX[i] = (i-3)*4000+intRand(2000);
		}	
		
		aliveTrees = trees;
		for(int i=0; i<trees; i++){
			treeAlive[i] = true;
			// Trees start around Boku, from 400 behind to 799 ahead.
			treeCX[i] = (i-1)*400+intRand(400)+(int)(boku.CX);
		}
		
		lblJourney.setText("");
		lblBonus.setText("");
		lblPenalty.setText("");
		lblScore.setText("");

		isPrologue = false;

		resetTime = System.currentTimeMillis();
		
	}

	/**
	 * Places the previous-result board's two columns of four 18-pixel rows from lblPrevL and
	 * lblPrevT, then saves the position.
	 */
	private void setPrevLocation() {
	
		int XC;
		lblPrev.setLocation(lblPrevL,lblPrevT);
		lblGRubyPrev.setLocation(lblPrevL,lblPrevT+18);
		XC = lblPrevL+lblLW;
		lblGRubyPrevValue.setLocation(XC,lblPrevT+18);
		lblKDogPrev.setLocation(lblPrevL,lblPrevT+36);
		lblKDogPrevValue.setLocation(XC,lblPrevT+36);
		lblTimePrev.setLocation(lblPrevL,lblPrevT+54);
		lblTPrevValue.setLocation(XC,lblPrevT+54);

		XC = lblPrevL+lblLW+lblLVW+8;
		lblJourneyPrev.setLocation(XC,lblPrevT);
		lblJourneyPrevValue.setLocation(XC+lblRW,lblPrevT);
		lblBonusPrev.setLocation(XC,lblPrevT+18);
		lblBonusPrevValue.setLocation(XC+lblRW,lblPrevT+18);
		lblPenaltyPrev.setLocation(XC,lblPrevT+36);
		lblPenaltyPrevValue.setLocation(XC+lblRW,lblPrevT+36);
		lblScorePrev.setLocation(XC,lblPrevT+54);
		lblScorePrevValue.setLocation(XC+lblRW,lblPrevT+54);
		
		setData();
	}

	/**
	 * The same layout for the high-score board from lblHiL and lblHiT.
	 */
	private void setHiLocation() {
	
		int XC;
		lblHi.setLocation(lblHiL,lblHiT);
		lblGRubyHi.setLocation(lblHiL,lblHiT+18);
		XC = lblHiL+lblLW;
		lblGRubyHiValue.setLocation(XC,lblHiT+18);
		lblKDogHi.setLocation(lblHiL,lblHiT+36);
		lblKDogHiValue.setLocation(XC,lblHiT+36);
		lblTimeHi.setLocation(lblHiL,lblHiT+54);
		lblTHiValue.setLocation(XC,lblHiT+54);

		XC = lblHiL+lblLW+lblLVW+8;
		lblJourneyHi.setLocation(XC,lblHiT);
		lblJourneyHiValue.setLocation(XC+lblRW,lblHiT);
		lblBonusHi.setLocation(XC,lblHiT+18);
		lblBonusHiValue.setLocation(XC+lblRW,lblHiT+18);
		lblPenaltyHi.setLocation(XC,lblHiT+36);
		lblPenaltyHiValue.setLocation(XC+lblRW,lblHiT+36);
		lblScoreHi.setLocation(XC,lblHiT+54);
		lblScoreHiValue.setLocation(XC+lblRW,lblHiT+54);
		
		setData();
	}
	

	/**
	 * Lays out the control strip under the stage and keeps both boards on the panel. It resets the
	 * start button and stage centre, then replaces the pixel arrays and the image source for the
	 * current stage size.
	 */
	private void changePanelSize(){
		//layout
		int dt=stageH+12;
		btnReset.setLocation(10,dt);
		dt+=20;
		chkBGM.setLocation(16,dt);
		dt+=16;
		chkSound.setLocation(16,dt);
		dateLeft=16;
		dateTop=dt+17;
		int dl=92;
		lblBeginPos.setLocation(dl,stageH+12+20);
		lstBeginPos.setLocation(dl,stageH+12+20+10);
		dl=192;
		dt=stageH+8+12;
		int ddt=18;
		lblGRuby.setLocation(dl,dt);
		lblGRubyValue.setLocation(dl+lblLW,dt);
		imgRubyLeft=dl+132;
		imgRubyTop=dt+ddt-15;
		dt+=ddt;
		lblKDog.setLocation(dl,dt);
		lblKDogValue.setLocation(dl+lblLW,dt);
		dt+=ddt;
		lblTime.setLocation(dl,dt);
		lblTValue.setLocation(dl+lblLW,dt);
		dl+=156;//=348
		dt=imgRubyTop+15+8;
		lblNowSpeed.setLocation(dl,dt);
		sBar.setLocation(dl+46,dt);
		dt+=16;
		lblIniSpeed.setLocation(dl,dt);
		sBarIni.setLocation(dl+46,dt);
		dl+=204;//=552
		dt=stageH+14;
		lblJourney.setLocation(dl,dt);
		lblJourneyValue.setLocation(dl+lblRW,dt);
		dt+=ddt;
		lblBonus.setLocation(dl,dt);
		lblBonusValue.setLocation(dl+lblRW,dt);
		dt+=ddt;
		lblPenalty.setLocation(dl,dt);
		lblPenaltyValue.setLocation(dl+lblRW,dt);
		dt+=ddt;
		lblScore.setLocation(dl,dt);
		lblScoreValue.setLocation(dl+lblRW,dt);
		dl+=140;//=692
		dt=stageH+12+20;
		lblDispPrev.setLocation(dl,dt);
		btnDispPrev.setLocation(dl,dt+ddt);
		lblDispHi.setLocation(dl+80,dt);
		btnDispHi.setLocation(dl+80,dt+ddt);
		btnUpdate.setLocation(dl+40,dt+ddt*2);
		//keep the result panels inside the panel
		int lx=lblPrev.getX();
		int ly=lblPrev.getY();
		if(lx<0) lblPrevL=0;
		else if(lx>userPanelWIDTH-boardW) lblPrevL=userPanelWIDTH-boardW;
		if(ly<0) lblPrevT=0;
		else if(ly>userPanelHEIGHT-72) lblPrevT=userPanelHEIGHT-72;
		setPrevLocation();
		lx=lblHi.getX();
		ly=lblHi.getY();
		if(lx<0) lblHiL=0;
		else if(lx>userPanelWIDTH-boardW) lblHiL=userPanelWIDTH-boardW;
		if(ly<0) lblHiT=0;
		else if(ly>userPanelHEIGHT-72) lblHiT=userPanelHEIGHT-72;
		setHiLocation();
		//
		//set Start Button
		giSY=stageH-46;
		gi1Y=giSY-26;
		gi0Y=gi1Y-24;
		giCX=stageW-40;
		if(giCX>stageW-7-26) giCX=stageW-7-26;
		// The line above never applies and the one below always does, so giCX ends at stageW-53.
		// At the 500 minimum that is 447.
		if(giCX>stageW-7-46) giCX=stageW-7-46;
		// The images and button start off the right edge, so they slide in on the title stage.
		giSX=stageW+40;
		gi0X=stageW+7+26;
		gi1X=stageW+7+46;
		btnStartX[0]=giSX-40;btnStartY[0]=giSY-11;
		btnStartX[1]=giSX+40;btnStartY[1]=giSY-11;
		btnStartX[2]=giSX+40;btnStartY[2]=giSY+11;
		btnStartX[3]=giSX-40;btnStartY[3]=giSY+11;
		polyBtnStart=new Polygon(btnStartX,btnStartY,4);
		//set gcx gcy
		gcx=stageHalfW;//screen center
		//
		gcy=stageH/2;
		//for new pixAll
		stageSize=stageW*stageH;
		// New arrays for the current size; the image source wraps the new pixAll, reading 24-bit
		// colour from the low bits of each int.
		pixAll=new int[stageSize];
		pixBack=new int[stageSize];
		iniPixBack=new int[stageSize];
		source=new MemoryImageSource(stageW, stageH,
				new DirectColorModel(24, 0xff0000, 0xff00, 0xff), pixAll, 0, stageW);
		// Animated with full-buffer updates, so each newPixels call sends the whole frame.
		source.setAnimated(true);
		source.setFullBufferUpdates(true);
		m_off=createImage(source);
		// After a resize the sky is reloaded at the new size and the ground redrawn.
		if(isSizeChange) createBackGround(false);
		isSizeChange=false;
		// Clears the resize flag so the loop resumes drawing, then saves the size.
		setData();
	}//changePanelSize 
    @Override
    public void	componentHidden(ComponentEvent e)	{}
    @Override
    public void	componentShown(ComponentEvent e)	{}
    @Override
    public void	componentMoved(ComponentEvent e)	{}
    @Override
    public void	componentResized(ComponentEvent e)	{
    	isSizeChange=true;
    	if(getSize().width<500){
    		userPanelWIDTH=500;stageW=500;
    	}else {
    		userPanelWIDTH=getSize().width;stageW=userPanelWIDTH;
    	}
    	stageHalfW=stageW/2;
    	if(getSize().height<400){
    		userPanelHEIGHT=400;stageH=userPanelHEIGHT-opH;
    	}else {
    		userPanelHEIGHT=getSize().height;stageH=userPanelHEIGHT-opH;
    	}
    	changePanelSize();
    }//componetResized
	//=================================================================
	public void adjustmentValueChanged(AdjustmentEvent ev){
		// The speed bar can only go up during play; outside play it can go down, but not below
		// baseSpeedLevel. The scroll speed follows either way.
		if(ev.getSource()==sBar){
			int	sl=sBar.getValue();
			if(gameStatus==gameBegun){
				//while playing the speed can only be raised
				if(sl<speedLevel)sBar.setValue(speedLevel);
				else {speedLevel=sl;baseVX=iniBaseVX+speedLevel;}
			}else{
				if(sl<baseSpeedLevel){sBar.setValue(baseSpeedLevel);speedLevel=baseSpeedLevel;}
				else speedLevel=sl;
				baseVX=iniBaseVX+speedLevel;
			}//Else
		}else if(ev.getSource()==sBarIni){
			// A new starting speed is saved and sends the game back to the title stage.
			iniSpeedLevel=sBarIni.getValue();
			setData();
			isLetGame0=true;
		}//if ini bar
		// Focus goes back to the panel, so the game keys keep working after using a control.
		requestFocusInWindow();
	}//adjustmentValueChanged
	public void actionPerformed(ActionEvent e){
		// The display buttons toggle their board and switch their captions.
		if(e.getSource()==btnReset)isResetClicked=true;
		else if(e.getSource()==btnDispPrev){
			if(isDispPrev){
				isDispPrev=false;
				btnDispPrev.setLabel("表示");
				lblPrev.setVisible(false);
				lblGRubyPrev.setVisible(false);lblGRubyPrevValue.setVisible(false);
				lblKDogPrev.setVisible(false);lblKDogPrevValue.setVisible(false);
				lblTimePrev.setVisible(false);lblTPrevValue.setVisible(false);
				lblJourneyPrev.setVisible(false);lblJourneyPrevValue.setVisible(false);
				lblBonusPrev.setVisible(false);lblBonusPrevValue.setVisible(false);
				lblPenaltyPrev.setVisible(false);lblPenaltyPrevValue.setVisible(false);
				lblScorePrev.setVisible(false);lblScorePrevValue.setVisible(false);
			}else{
				isDispPrev=true;
				btnDispPrev.setLabel("非表示");
				lblPrev.setVisible(true);
				lblGRubyPrev.setVisible(true);lblGRubyPrevValue.setVisible(true);
				lblKDogPrev.setVisible(true);lblKDogPrevValue.setVisible(true);
				lblTimePrev.setVisible(true);lblTPrevValue.setVisible(true);
				lblJourneyPrev.setVisible(true);lblJourneyPrevValue.setVisible(true);
				lblBonusPrev.setVisible(true);lblBonusPrevValue.setVisible(true);
				lblPenaltyPrev.setVisible(true);lblPenaltyPrevValue.setVisible(true);
				lblScorePrev.setVisible(true);lblScorePrevValue.setVisible(true);
				
			}//if isDispPrev
		}else if(e.getSource()==btnDispHi){
			if(isDispHi){
				isDispHi=false;
				btnDispHi.setLabel("表示");
				lblHi.setVisible(false);
				lblGRubyHi.setVisible(false);lblGRubyHiValue.setVisible(false);
				lblKDogHi.setVisible(false);lblKDogHiValue.setVisible(false);
				lblTimeHi.setVisible(false);lblTHiValue.setVisible(false);
				lblJourneyHi.setVisible(false);lblJourneyHiValue.setVisible(false);
				lblBonusHi.setVisible(false);lblBonusHiValue.setVisible(false);
				lblPenaltyHi.setVisible(false);lblPenaltyHiValue.setVisible(false);
				lblScoreHi.setVisible(false);lblScoreHiValue.setVisible(false);
			}else{
				isDispHi=true;
				btnDispHi.setLabel("非表示");
				lblHi.setVisible(true);
				lblGRubyHi.setVisible(true);lblGRubyHiValue.setVisible(true);
				lblKDogHi.setVisible(true);lblKDogHiValue.setVisible(true);
				lblTimeHi.setVisible(true);lblTHiValue.setVisible(true);
				lblJourneyHi.setVisible(true);lblJourneyHiValue.setVisible(true);
				lblBonusHi.setVisible(true);lblBonusHiValue.setVisible(true);
				lblPenaltyHi.setVisible(true);lblPenaltyHiValue.setVisible(true);
				lblScoreHi.setVisible(true);lblScoreHiValue.setVisible(true);
				
			}//if isDispHi
		}else if(e.getSource()==btnUpdate){
			// After a clear the c_ fields have been reset, so the previous board shows the cl_
			// result of the cleared race instead.
			if(isCleared){
				lblGRubyPrevValue.setText(Integer.toString(cl_Rubies));
				lblKDogPrevValue.setText(Integer.toString(cl_Dogs));
				lblTPrevValue.setText(Integer.toString(cl_Time/1000));
				lblJourneyPrevValue.setText(Integer.toString((int)(cl_FinishCX/lRatio)));
				int bonus=10*cl_Rubies*cl_Bcn,penalty=100*cl_Dogs*cl_Bcn,score=cl_FinishCX+bonus-penalty-cl_Time/1000*10;
				lblBonusPrevValue.setText(Integer.toString(bonus));
				lblPenaltyPrevValue.setText(Integer.toString(penalty));
				lblScorePrevValue.setText(Integer.toString(score));
				//
				lblGRubyHiValue.setText(Integer.toString(ch_gotRubies));
				lblKDogHiValue.setText(Integer.toString(ch_killedDogs));
				lblTHiValue.setText(Integer.toString(ch_Time/1000));
				lblJourneyHiValue.setText(Integer.toString((int)(ch_bokuJourneyCX/lRatio)));
				bonus=10*ch_gotRubies*ch_currBcn;lblBonusHiValue.setText(Integer.toString(bonus));
				penalty=100*ch_killedDogs*ch_currBcn;lblPenaltyHiValue.setText(Integer.toString(penalty));
				score=ch_bokuJourneyCX+bonus-penalty-ch_Time/1000*10;
				lblScoreHiValue.setText(Integer.toString(score));
			}else{
				// Otherwise the previous board is refreshed from the file written at the last game
				// over.
				getData();
				lblGRubyPrevValue.setText(Integer.toString(c_gotRubies));
				lblKDogPrevValue.setText(Integer.toString(c_killedDogs));
				lblTPrevValue.setText(Integer.toString(c_Time/1000));
				lblJourneyPrevValue.setText(Integer.toString((int)(bokuJourneyCX/lRatio)));
				int bonus=10*c_gotRubies*c_currBcn;lblBonusPrevValue.setText(Integer.toString(bonus));
				int penalty=100*c_killedDogs*c_currBcn;lblPenaltyPrevValue.setText(Integer.toString(penalty));
				int score=bokuJourneyCX+bonus-penalty-c_Time/1000*10;
				lblScorePrevValue.setText(Integer.toString(score));
				//
				lblGRubyHiValue.setText(Integer.toString(ch_gotRubies));
				lblKDogHiValue.setText(Integer.toString(ch_killedDogs));
				lblTHiValue.setText(Integer.toString(ch_Time/1000));
				lblJourneyHiValue.setText(Integer.toString((int)(ch_bokuJourneyCX/lRatio)));
				bonus=10*ch_gotRubies*ch_currBcn;lblBonusHiValue.setText(Integer.toString(bonus));
				penalty=100*ch_killedDogs*ch_currBcn;lblPenaltyHiValue.setText(Integer.toString(penalty));
				score=ch_bokuJourneyCX+bonus-penalty-ch_Time/1000*10;
				lblScoreHiValue.setText(Integer.toString(score));
			}//if isCleared
		}//if
		requestFocusInWindow();
	}//==========actionPerformed========
	public void keyPressed(KeyEvent e){
		// Keys are ignored until the intro has finished; Escape quits at once.
		if(!isAppRunning)return;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:System.exit(0);break;
		case KeyEvent.VK_SHIFT:isKeyShift=true;break;
		case KeyEvent.VK_ALT:isKeyAlt=true;break;
		case KeyEvent.VK_R:
			// R without Shift resets to the title stage.
			if(isKeyShift){//shift+R: reset projection eye Y
				userPRJEyeY=37.0;prjEyeY=37.0;createBackGround(true);
				break;
			}
			isResetClicked=true;
			break;
		case KeyEvent.VK_I:
		case KeyEvent.VK_UP:
		case KeyEvent.VK_NUMPAD8://jump up
			// On the idle stage the move and jump keys return to the title stage instead. The jump
			// flag is set only on the first press, so key repeat does not restart a charge.
			if(gameStatus==gameIdle){
				isLetGame0=true;
				break;
			}
			if(!isKeyUp){isKeyUp=true;isKeyJump=true;}
			break;
		// M toggles music, restarting the track that fits the current status, and saves the
		// choice.
		case KeyEvent.VK_M://toggle BGM
			if(isBGM){
				isBGM=false;
				c_BGM=0;
				chkBGM.setState(false);MidiEngine.stop();
			}else {
				isBGM=true;c_BGM=1;chkBGM.setState(true);
				if(gameStatus==gameBegun) MidiEngine.play(1);
				else if(gameStatus==0||gameStatus==gameIdle) MidiEngine.play(0);
			}//if
			setData();
			break;
		case KeyEvent.VK_SLASH:if(isKeyShift)isPRJEyeYUp=true;break;//raise project eye Y
		case KeyEvent.VK_BACK_SLASH:if(isKeyShift)isPRJEyeYDn=true;break;//down project eye Y
		// Ctrl blocks moves and jumps until it is released.
		case KeyEvent.VK_CONTROL:
			isKeyControl=true;
			isNoJump=true;
			break;
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_L:
		case KeyEvent.VK_NUMPAD6:
			if(gameStatus==gameIdle){
				isLetGame0=true;
				break;
			}
			isKeyRight=true;break;
		case KeyEvent.VK_U:
		case KeyEvent.VK_NUMPAD7://left-up
			isKeyJumpL=true;break;
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_J:
		case KeyEvent.VK_NUMPAD4:
			if(gameStatus==gameIdle){
				isLetGame0=true;
				break;
			}
			isKeyLeft=true;break;
		case KeyEvent.VK_O:
		case KeyEvent.VK_NUMPAD9://right-up
			isKeyJumpR=true;break;
		// Down starts a charge that cannot launch while held.
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_COMMA:
		case KeyEvent.VK_NUMPAD2:
			isKeyDown=true;
			boku.isPreJump=true;
			isNoJump=true;
			break;
		case KeyEvent.VK_SPACE:
		case KeyEvent.VK_K:
		case KeyEvent.VK_NUMPAD5:
			if(gameStatus==gameIdle){
				isLetGame0=true;
				break;
			}
			if(!isKeySpace){
				isKeySpace=true;isKeyJump=true;
			}
			break;
		// S toggles sound effects and saves the choice.
		case KeyEvent.VK_S://toggle sound
			if(isSound){
				chkSound.setState(false);
				isSound=false;
				c_Sound=0;
			}else{
				chkSound.setState(true);
				isSound=true;c_Sound=1;
			}
			setData();
			break;
		default:
			break;
		}//switch keycode
	}//keyPressed

   /**
    * Releasing a direction stops Boku unless the other direction is held; releasing a jump key
    * launches a charged jump; Enter starts a countdown.
    */
   public void keyReleased(KeyEvent e) {

		if(!isAppRunning) return;
		switch(e.getKeyCode()) {
		    case KeyEvent.VK_LEFT:
		    case KeyEvent.VK_J:
		    case KeyEvent.VK_NUMPAD4:
				isKeyLeft=false;
				if(!isKeyRight) boku.VX = 0.0;
				// Copies the walking speed into the jump speed for a key released before the loop
				// has handled it.
				if(!boku.isJumping) boku.jumpVX = boku.VX;		// threadの処理が外れる前に キーが放された時用 
				break;
		    case KeyEvent.VK_RIGHT:
		    case KeyEvent.VK_L:
		    case KeyEvent.VK_NUMPAD6:
				isKeyRight=false;
				if(!isKeyLeft) boku.VX = 0.0;
				if(!boku.isJumping)boku.jumpVX = boku.VX;		// threadの処理が外れる前に キーが放された時用 
				break;
		    case KeyEvent.VK_UP:
		    case KeyEvent.VK_I:
		    case KeyEvent.VK_NUMPAD8:
				isKeyUp = false;
				isKeyJump = false;
				// With Ctrl or down held, releasing the jump key only cancels the charge.
				if(isNoJump) {
					boku.isPreJump = false;
					break;
 				}
   				// Launch: the jump starts from his current height, and if dogs hold him it costs
   				// one ruby: 3 rubies become 2.
   				if(boku.isPreJump) {
 					boku.isPreJump = false;  boku.isJumping = true;
 					isBokuOnGrnd = false; isBokuOnMbd = false; isBokuOnBlk = false;
 					boku.CY0 = boku.CY;
					boku.jTimes = 0;
					if(bokuAroundDogs > 0 && gotRubies>0) {
						gotRubies--;
						lblGRubyValue.setText(Integer.toString(gotRubies));
						if(isSound) sdlostruby.play();
					}
					if(isSound) sdjump.play();
 				}
				break;
		    case KeyEvent.VK_DOWN:
		    case KeyEvent.VK_COMMA:
		    case KeyEvent.VK_NUMPAD2:
				isKeyDown = false;
				boku.isPreJump = false; isNoJump = false;
				break;
		    case KeyEvent.VK_K:
		    case KeyEvent.VK_SPACE:
	    	case KeyEvent.VK_NUMPAD5:
				isKeySpace = false;
				isKeyJump = false;
   				if(isNoJump) {
					boku.isPreJump = false;
					break;
 				}
				if(boku.isPreJump) {
 					boku.isPreJump = false; boku.isJumping = true;
 					isBokuOnGrnd = false; isBokuOnMbd = false; isBokuOnBlk = false;
 					boku.CY0 = boku.CY;
					boku.jTimes = 0;
					if(bokuAroundDogs > 0 && gotRubies>0) {
						gotRubies--;
						lblGRubyValue.setText(Integer.toString(gotRubies));
						if(isSound) sdlostruby.play();
					}
					if(isSound) sdjump.play();
 				}
				break;
		    case KeyEvent.VK_O:
	    	case KeyEvent.VK_NUMPAD9:
				isKeyJumpR  = false;
				break;
		    case KeyEvent.VK_U:
	    	case KeyEvent.VK_NUMPAD7:
				isKeyJumpL  = false;
				break;
		    // Enter starts a countdown at any status once the intro is over.
		    case KeyEvent.VK_ENTER:
				isLetGameBegin = true;
				break;
		    case KeyEvent.VK_ALT: isKeyAlt = false; break;
		    case KeyEvent.VK_CONTROL: 
                // Releasing Ctrl also lets jumps launch again.
                isKeyControl = false; isNoJump=false; 
                break;
		    case KeyEvent.VK_SHIFT: isKeyShift = false; break;
		    case KeyEvent.VK_SLASH: isPRJEyeYUp  = false; break;               
		    case KeyEvent.VK_BACK_SLASH: isPRJEyeYDn  = false; break;               
		 }
		
	}
	public void keyTyped(KeyEvent ev) {}

   /**
    * Applies the same rules as dragging the bars, one wheel step at a time.
    */
   public void mouseWheelMoved(MouseWheelEvent e)  {
        int sl;
        
        if( e.getSource() == sBar) {
            sBar.setValue(sBar.getValue() + e.getWheelRotation());
            sl = sBar.getValue();
            // during play the speed can only be raised
            if(gameStatus == gameBegun) {
                if(sl < speedLevel) sBar.setValue(speedLevel);
                else {speedLevel = sl;  baseVX = iniBaseVX + speedLevel;  }
            }
            else {
                if(sl < baseSpeedLevel ) {sBar.setValue(baseSpeedLevel);  speedLevel = baseSpeedLevel;  }
                else  speedLevel = sl;
                baseVX = iniBaseVX + speedLevel;
            }
        }
        else if( e.getSource() == sBarIni) {
            sBarIni.setValue(sBarIni.getValue() + e.getWheelRotation());
            iniSpeedLevel = sBarIni.getValue();
            setData(); isLetGame0 = true;
        }
        requestFocusInWindow();
     }

   public void mouseMoved(MouseEvent e) { }


	public void mouseDragged(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e){

	}
	public void mouseReleased(MouseEvent e){
	}
	public void mousePressed(MouseEvent e){
	}
	public void mouseEntered(MouseEvent e){
	}
	/**
	 * A click starts a countdown only once the start button has finished sliding to its rest
	 * position.
	 */
	public void mouseClicked(MouseEvent e){
		if(!isAppRunning) return;

        if(polyBtnStart.contains(e.getX(), e.getY()) ) {
     	    if(giSX == giCX) isLetGameBegin = true;
        }
        
	}

	/**
	 * Checkbox and list changes update their flags, restart or stop music as fits the status, and
	 * save the choice.
	 */
	public void itemStateChanged(ItemEvent e) {
		if( e.getSource()== chkBGM) {
			if(chkBGM.getState()) {
			    if(gameStatus == gameBegun) MidiEngine.play(1);
			    else if(gameStatus == 0 || gameStatus == gameIdle )  MidiEngine.play(0);
				isBGM = true;  c_BGM = 1;
			}
			else {
				MidiEngine.stop();
				isBGM = false;  c_BGM = 0;
			}
			setData();
		}
		else if( e.getSource() == chkSound) {
			isSound = chkSound.getState();  c_Sound = isSound ? 1: 0;
			setData();
		}
		else if( e.getSource() == lstBeginPos) {
			gameBeginPos = lstBeginPos.getSelectedIndex(); 
			setData();
		}
		requestFocusInWindow();
	}

	/**
	 * Drags the previous-result board by its title: the press records the pointer's screen
	 * position minus the label's position, and each drag places the board at the pointer minus
	 * that offset, clamped inside the panel and saved.
	 */
	private class PrevMouseListener extends MouseAdapter {
		private int dx, dy;
		public void mouseDragged(MouseEvent e) {
			int x = e.getXOnScreen() - dx;
			int y = e.getYOnScreen() - dy;
			lblPrevL = x;
			lblPrevT = y;
			if(lblPrevL < 0) lblPrevL = 0; else if(lblPrevL > userPanelWIDTH - boardW) lblPrevL = userPanelWIDTH - boardW;  
			if(lblPrevT < 0) lblPrevT = 0; else if(lblPrevT > userPanelHEIGHT - 72) lblPrevT = userPanelHEIGHT - 72;  
			setPrevLocation();
		}
		public void mousePressed(MouseEvent e) {
			dx = e.getXOnScreen() - lblPrev.getX();
			dy = e.getYOnScreen() - lblPrev.getY();
		}
	}
	/**
	 * The same drag handling for the high-score board.
	 */
	private class HiMouseListener extends MouseAdapter {
		private int dx, dy;
		public void mouseDragged(MouseEvent e) {
			int x = e.getXOnScreen() - dx;
			int y = e.getYOnScreen() - dy;
			lblHiL = x;
			lblHiT = y;
			if(lblHiL < 0) lblHiL = 0; else if(lblHiL > userPanelWIDTH - boardW) lblHiL = userPanelWIDTH - boardW;  
			if(lblHiT < 0) lblHiT = 0; else if(lblHiT > userPanelHEIGHT - 72) lblHiT = userPanelHEIGHT - 72;  
			setHiLocation();
		}
		public void mousePressed(MouseEvent e) {
			dx = e.getXOnScreen() - lblHi.getX();
			dy = e.getYOnScreen() - lblHi.getY();
		}
	}

}
