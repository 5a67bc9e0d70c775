import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.MemoryImageSource;
import java.util.Random;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseMotionListener, MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener, MouseWheelListener{

	//form blocks
	private List lstBeginPos;// beginning position
	private Label lblBeginPos;
	
	private Checkbox chkBGM;
	private Checkbox chkSound;
	
	private Button btnReset;
	private Button btnDispPrev;
	private Button btnDispHi;
	private Button btnUpdate;
	private Label lblDispPrev;
	private Label lblDispHi;
	
	private boolean isDispPrev;
	private boolean isDispHi;
	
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

	private final int lblLW=90;//left length
	private final int lblLVW=40;//value of left
	private final int lblRW=62;// right length
	private final int lblRVW=60;
	private final int boardW = 260;//width of board
	private final int lblH=18;
	private int lblPrevL=0;
	private int lblPrevT=0;
	private int lblHiL=276;
	private int lblHiT=0;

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


	private Label lblNowSpeed;//speed
	private Label lblIniSpeed;//initial speed

	private Scrollbar sBar;// scroller


	private Scrollbar sBarIni;// Scroller - initial speed

	private final int sBarMaxValue=10;

	//used for games
	private int giCX, gi0X, gi1X, giSX; //"Game Infomation"
	private int giCY, gi0Y, gi1Y, giSY; 
	private int gbY;//for game boro.(Go!)
	private int gameOverX, gameOverY;//for game over. 
	private Polygon polyBtnStart; //for start button.
	private int[] sbpx = new int[4];
	private int[] sbpy = new int[4];

	//whole stage pixels and their source
	private int[] pixAll;
	private MemoryImageSource source;
	/**
	 * Same value as Math.PI.
	 */
	private final double pi = 3.141592653589793;

	//beacons
	private int currBcn;
	private int currBeacon;
	/**
	 * Eleven entries, one per row of pixBcnX/Y/Col. The last beacon is larger (75 x 26) than the
	 * others.
	 */
	private final int[] bcnW={10,28,30,30,30,30,30,30,30,30,75};
	private final int[] bcnH={15,15,15,15,15,15,15,15,15,15,26};
	/**
	 * Only the outer arrays exist here; each row stays null until it is filled, so reading a row
	 * before that throws NullPointerException.
	 */
	private int[][] pixBcnX = new int[11][];
	private int[][] pixBcnY = new int[11][];
	private int[][] pixBcnCol = new int[11][];
	private int[] beaconW;
	private int beaconH;
	private String[] beaconStr;

	//blocks
	private final int blkVs=4;
	private final int blkFs=1;
	private final int blks=6;
	/**
	 * Each block is one face of four vertices (blkFs, blkVs); these model arrays are indexed
	 * [block][vertex].
	 */
	private int[][] mdlBlkX = new int[blks][blkVs];
	private int[][] mdlBlkY = new int[blks][blkVs];
	private int[][] mdlBlkZ = new int[blks][blkVs];
	private Vertex[][] blkVertices = new Vertex[blks][blkVs];
	private Face[][] blkFaces = new Face[blks][blkFs];
	private double[] blkCX = new double[blks];
	private double[] blkCY = new double[blks];
	private double[] blkCZ = new double[blks];
	private int[][] blkCol = new int[blks][blkFs];
	private int[][] blkColF = new int[blks][blkFs];
	private int[] blkLeft = new int[blks];
	private int[] blkRight = new int[blks];
	private int[] blkTop = new int[blks];
	private int[] blkWidth = new int[blks];
	private int[] blkHeight = new int[blks];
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
	private double[] mbdVX = new double[mbds];
	private int[] mbdDir = new int[mbds];
	private int[][] mbdCol = new int[mbds][mbdFs];
	private int[] mbdLeft = new int[mbds];
	private int[] mbdRight = new int[mbds];
	private int[] mbdBottom = new int[mbds];
	private int[] mbdWidth = new int[mbds];
	private int[] mbdHeight = new int[mbds];

	//pits
	private final int pits=3;
	private int[] pitSteps = new int[pits];
	private boolean isTrialStep2;
	private boolean isTrialStep3;
	/**
	 * Inner arrays for each pit are null until they are sized, so any per-pit access needs them
	 * allocated first.
	 */
	private Polygon[][] polyPit = new Polygon[pits][];
	private double[][] pitCX = new double[pits][];
	private double[][] pitCY = new double[pits][];
	private double[][] pitCZ = new double[pits][];
	private int[] pitCol = new int[pits];
	private int[][] pitLeft = new int[pits][];
	private int[][] pitRight = new int[pits][];
	private int[][] pitBottom = new int[pits][];
	private int[][] pitWidth = new int[pits][];
	private int[][] pitHeight = new int[pits][];
	private boolean[] isExistMbd = new boolean[pits];

	// blocks, pits free/active
	private int lastObjRight;
	private int freeBlks;
	private int freePits;
	/**
	 * Each list has room for all six blocks at once; the pit lists below likewise hold all three
	 * pits.
	 */
	private int[] freeBlk = new int[blks];
	private int[] freePit = new int[pits];
	private int activeBlks;
	private int activePits;
	private int activePnds;
	private int[] activeBlk = new int[blks];
	private int[] activePit = new int[pits];
	private int[] blkActiveNo = new int[blks];
	private boolean[] blkActive = new boolean[blks];
	private boolean[] pitActive = new boolean[pits];
	private boolean[] isRubyOnBlk = new boolean[blks];
	private boolean[] isStarOnBlk = new boolean[blks];
	private int[] onBlkRuby = new int[blks];

	//key states
	private boolean isKeyLeft;
	private boolean isKeyRight;
	private boolean isKeyUp;
	private boolean isKeyDown;
	private boolean isKeyControl;
	private boolean isKeyJump;
	private boolean isKeyJumpL;
	private boolean isKeyJumpR;
	private boolean isKeyAlt;
	private boolean isKeySpace;
	private boolean isKeyShift;

	//game states
	private boolean isSound;
	private boolean isBGM;
	private boolean isResetClicked;
	private boolean isPrologue;
	private boolean isLevUpPause;
	private boolean isSpeedUpInfo;
	private boolean isAppRunning;
	private boolean isCleared;
	private boolean isClearedProcess;
	private int gameStatus;
	private int speedLevel;
	private int iniSpeedLevel;
	private int baseSpeedLevel;
	private boolean[] speedLevelAdded;
	private boolean[] gameOverFlag;
	private boolean isLetGame0;
	private boolean isLetGameBegin;
	/**
	 * Status codes for gameStatus. None of them is 0, so a gameStatus still at its default matches
	 * no state.
	 */
	private final int gameBeginning=1;
	private final int gameBegun=2;
	private final int gameOver=3;
	private final int gameIdle=4;
	/**
	 * Gravity matches the 9.8 already built into the literals of maxVY0, whose entries are sqrt(2
	 * * 9.8 * h) for h = 200 down to 100 in steps of 20. For example, sqrt(3920) is about 62.6 and
	 * truncates to 62, and sqrt(1960) is about 44.3 and truncates to 44. Changing Gravity does not
	 * change that table.
	 */
	private final double Gravity=9.8;

	//used after getting BGM/sound. 
	private int c_BGM=1, c_Sound=1;
	private int gameBeginPos; //initial place.
	private int bokuJourneyCX;//journey
	private int ch_bokuJourneyCX; //update at each level.

	private int c_gotRubies;
	private int c_gotStar;
	private int c_killedDogs;
	private int c_Time;//time
	private int c_currBcn;
	private int ch_gotRubies ;  
	private int ch_gotStar ;
	private int ch_killedDogs ;  
	private int ch_Time ;   
	private int ch_currBcn ; 

	//finished
	private int cl_FinishCX;
	private int cl_Rubies;
	private int cl_Dogs;
	private int cl_Time;
	private int cl_Bcn;

	//blocks
	private int  c_activeBlks;
	/**
	 * Held as int although blkCX to blkCZ are double, so values stored here keep whole numbers
	 * only.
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
	/**
	 * Rows here are also null until allocated, like the pit arrays they mirror.
	 */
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
	private int c_lastObjRight; //history for the next scroll
	//boku
	private int c_isBokuOnBlk;
	private int c_onblkBlk;
	private int c_isBokuOnMbd;
	private int c_onmbdPit;

	///////////////declaring variables////////////
	private Image m_off;   // Image variable for double buffering
	private int m_wait=24;

	//stage : campus area
	private int stageW;
	private int stageHalfW;
	private int stageH;  
	private int stageHalfH;
	private int gcx, gcy;  //center of cave
	private int grndDY;  //position of grandline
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
	/**
	 * Four entries, matching the four rows of pixGo.
	 */
	private final int[] goW={121,19,36,35};
	private final int[] goH={70,61,61,61};  

	private final double expRatio=0.75;

	/////////////// ruby

	private Image imgRuby;
	private int imgRubyLeft;
	private int imgRubyTop;

	private final int rubies=20;          
	private final int rubyW=11;
	private final int rubyH=15;
	private int[] pixRubyX, pixRubyY,pixRubyCol;
	private int[] rubyCX=new int[rubies];
	private int[] rubyCY=new int[rubies]; 
	private int[] rubyOnBlkCX = new int[rubies];// keep on blocks
	private int[] rubyOnBlkBlk = new int[rubies];
	private int aliveRubies; //alive
	private int  gotRubies; //catched
	private boolean[] isRubyAlive = new boolean[rubies];//alive or not
	private boolean[] isOnBlkRuby = new boolean[rubies];

	///////////////// star
	private Image imgStar;
	private int[][] pixStarX, pixStarY, pixStarCol;
	private final int starW=40;
	private final int starH=40;

	private final int starStart=7;
	private int starCX;
	private int starOnBlkCX;  // for blocks
	private int starCY;
	private int starOnBlkBlk;
	private int starExplSize;
	private int starTurn;
	private boolean isGotStar;
	private boolean isStarAlive;
	private boolean isOnBlkStar;
	private boolean isStarExpl;

	////////////// oneone
	private final int dogs=5;
	private final int dogW=37;
	private final int dogH=24;
	/**
	 * Half of dogW rounded down: 37 / 2 = 18.
	 */
	private final int dogHalfW=18;

	/**
	 * Only the first three levels are allocated; the innermost pixel arrays are null until filled.
	 */
	private int[][][][] pixDogX = new int[dogs][2][2][];
	private int[][][][] pixDogY = new int[dogs][2][2][];
	private int[][][][] pixDogCol = new int[dogs][2][2][];

	private int[] dogCX = new int[dogs];//distance from left
	private int[] dogCnt = new int[dogs]; //keep for which pic to post.
	private int[] dogDir = new int[dogs]; //direction : 0:left 1:right.
	private int[] dogN = new int[dogs]; //which dog to run away.
	private int[] oneoneTimes = new int[dogs];  //times of oneones 
	private int[] dogVX = new int[dogs];
	private int aliveDogs;  //alive dog.
	private int killedDogs;  // dogs' killed.
	/**
	 * Eleven entries, indexed 0 to 10. No entry exceeds dogs (5), so the limit never asks for more
	 * dogs than the dog arrays hold.
	 */
	private final int[] levDogs={0,1,1,2,2,3,3,4,4,5,5};  //upper limit for dogs' alive
	private boolean[] dogAlive = new boolean[dogs]; //dog alive or not.
	private boolean[] isCaughtBoku=new boolean[dogs]; // caught boku.

	////////  boku

	private Boku boku;
	private double lRatio;

	// initial jump speeds: sqrt(2 * Gravity * height)
	private final int[] maxVY0={(int)Math.sqrt(3920.0000000000005),
			(int)Math.sqrt(3528.0000000000005),
			(int)Math.sqrt(3136.0),
			(int)Math.sqrt(2744.0),
			(int)Math.sqrt(2352.0),
			(int)Math.sqrt(1960.0000000000002)};
	/**
	 * Six entries, the same count as maxVY0 and maxJumpVX; in all three tables the values fall as
	 * the index rises.
	 */
	private final int[] maxBokuVX ={16,12,8,6,4,2};

	private final int[] maxJumpVX ={20,18,16,14,12,10};

	private double indX0, indY0, indX1, indY1;  //seek marks  x,y of Bl&Rt
	private int explSize;
	private int explCX;    //keeps for distance from dog
	private boolean isExpl;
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
	private int bokuAroundDogs; //test if dogs invade boku

	//scroll speed
	private int baseVX;
	private final int iniBaseVX=4;

	/////////////////////// clouds
	private final int clouds=7;
	private int[][] pixCloudCol = new int[clouds][];   //pic's colors
	private int[][] pixCloudX = new int[clouds][];     //its x
	private int[][] pixCloudY = new int[clouds][];     //and y

	private int[] cloudCX=new int[clouds]; //x
	/**
	 * Parallel arrays of length clouds (7); cloudW, cloudH and cloudBlur must keep the same order.
	 * Entries 4 to 6 are higher and farther away (larger CY, more negative CZ).
	 */
	private final int[] cloudCY={400,400,400,400,1200,1800,2400},
		cloudCZ={-4000,-5000,-6000,-12000,-14000,-18000,-22000};
	private final int[] cloudW={107,170,44,143,200,69,100},
		cloudH={37,46,26,70,10,50,80};   //orig pic's w,h

	//for judging

	private int[] cloudRealLeft=new int[clouds];
	private int[] cloudRealRight=new int[clouds];
	private int[] cloudRealW=new int[clouds];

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
	 */
	private final int[] treeCZ = {-400,-500,-600},   //z position
	treeW = {80,70,60} , treeH= {80,70,60};  //orig w, h 

	private final double[] treeBlur = {0.8,0.6,0.4};
	private int aliveTrees;
	private boolean[] treeAlive=new boolean[trees];

	//////// buttons' pics	
	private final int rbW=72, rbH=20;

	private final int choW=76, choH=21;

	private final int bgmW=60, bgmH=16;
	private final int sbW=60, sbH=16;

	//date
	private final int dateW=60, dateH=24;
	private final int opH=90;
	private int dateLeft, dateTop;


	//other	
	private final Projector PRJ = new Projector();
	private double prjEyeY;
	private double userPRJEyeY;

	private boolean isPRJEyeYUp, isPRJEyeYDn; 

	private Image iDate; //buffer of date
	private Graphics gDate;


	private boolean isLoaded = false;//image loaded or not.
	private long m_lastTime;
	private long startTimeCount; // gameBeginning - method count
	private long begunTime;  //time of game begun
	private long endTime;
	private long resetTime; 
	private int startCountDown; //countdown time of game start
	private int callJSCountDown;  //time count when reset button is clicked.
	private long preMSec;

	private long nowMSec = 0;
	private long levUpPauseStartTime;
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
	 * One generator shared by every panel, since it is static.
	 */
	private static final Random rand = new Random();

	/**
	 * Public and static, so every instance and any other class share one value.
	 */
	public static int PanelWIDTH;
	public static int userPanelWIDTH;
	public static int PanelHEIGHT;
	public static int userPanelHEIGHT;

	private boolean isSizeChange;
	private int stageSize;

	private Thread thread;

	public MainPanel (){

		DisplayMode dmode = GraphicsEnvironment.getLocalGraphicsEnvironment
		().getDefaultScreenDevice().getDisplayMode();

		// Screen size minus a margin, so a 1920 x 1080 display gives 1904 x 1000. These fields are
		// static, so each new panel overwrites them for every instance.
		PanelWIDTH = dmode.getWidth() - 16;
		PanelHEIGHT = dmode.getHeight() - 80;

		getData();

		// Sized from userPanelWIDTH/HEIGHT rather than from the screen values above. Both the
		// preferred and the current size are set, so the panel has a size even before a layout
		// pass.
		this.setPreferredSize(new Dimension(userPanelWIDTH, userPanelHEIGHT));
		this.setSize(userPanelWIDTH, userPanelHEIGHT);

		this.setDoubleBuffered(true);

		// init() runs before the thread starts, so everything it sets up is in place before run()
		// begins. Thread.start() also makes every field written so far visible to the new thread.
		init();
		thread = new Thread(this);
		thread.start();

	}

	@Override
	public void paintComponent(Graphics g) {

		// Clears the panel with its background first, so nothing from the last frame remains where
		// the buffer does not cover.
		super.paintComponent(g);

		// image loaded
		if(isLoaded){			
			// During a size change only the cleared background shows; the buffer, the date and the
			// ruby row are skipped until the flag drops.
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
			// Uses the stage size, not the component size. drawString puts the text's left end at
			// the centre, so the message sits right of centre.
			g.clearRect(0, 0, stageW, stageH);
			g.setColor(Color.white);
			g.drawString("Loading image...",stageW/2,stageH/2);
		}
	}
}
