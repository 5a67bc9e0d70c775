import java.awt.Label;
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
import javax.swing.JPanel;

/**
 * Game panel that runs on its own thread (Runnable) and handles mouse, key, item, scrollbar,
 * resize and wheel events itself. Fixed pools hold 6 blocks, 3 pits each with an optional mobile
 * block, 20 rubies and 5 dogs.
 */
public class MainPanel extends JPanel implements Runnable,
													MouseMotionListener, MouseListener,
													KeyListener,
													ActionListener,
													ItemListener,
													AdjustmentListener,
													ComponentListener,
													MouseWheelListener
{

	private Label lblGRubyValue;
	private Label lblKDogValue;
	private Label lblTValue;
	private Label lblScore;
	private Label lblJourney;
	private Label lblBonus;
	private Label lblPenalty;
	private Label[] lblDistance = new Label[4];
	private Scrollbar sBar;

	private int currBcn;
	private int currBeacon;
	private int[] beaconW;
	private int beaconH;
	private String[] beaconStr;

	private int[][] mdlBlkX = new int[6][4];
	private int[][] mdlBlkY = new int[6][4];
	private int[][] mdlBlkZ = new int[6][4];
	private Face[][] blkFaces = new Face[6][1];
	private double[] blkCX = new double[6];
	private double[] blkCY = new double[6];
	private double[] blkCZ = new double[6];
	private int[] blkTop = new int[6];
	private int[] blkWidth = new int[6];
	private int[] blkHeight = new int[6];
	private boolean[] isFixed = new boolean[6];

	private int[][] mdlMbdX = new int[3][4];
	private int[][] mdlMbdY = new int[3][4];
	private int[][] mdlMbdZ = new int[3][4];
	private Face[][] mbdFaces = new Face[3][1];
	private double[] mbdCX = new double[3];
	private double[] mbdCY = new double[3];
	private double[] mbdCZ = new double[3];
	private double[] mbdVX = new double[3];
	private int[] mbdDir = new int[3];
	private int[] mbdWidth = new int[3];
	private int[] mbdHeight = new int[3];

	private int[] pitSteps = new int[3];
	private boolean isTrialStep2;
	private boolean isTrialStep3;
	private Polygon[][] polyPit = new Polygon[3][];
	private double[][] pitCX = new double[3][];
	private double[][] pitCY = new double[3][];
	private double[][] pitCZ = new double[3][];
	private int[][] pitLeft = new int[3][];
	private int[][] pitRight = new int[3][];
	private int[][] pitBottom = new int[3][];
	private int[][] pitWidth = new int[3][];
	private int[][] pitHeight = new int[3][];
	private boolean[] isExistMbd = new boolean[3];

	private int lastObjRight;
	private int freeBlks;
	private int freePits;
	private int[] freeBlk = new int[6];
	private int[] freePit = new int[3];
	private int activeBlks;
	private int activePits;
	private int[] activeBlk = new int[6];
	private int[] activePit = new int[3];
	private int[] blkActiveNo = new int[6];
	private boolean[] blkActive = new boolean[6];
	private boolean[] pitActive = new boolean[3];
	private boolean[] isRubyOnBlk = new boolean[6];
	private boolean[] isStarOnBlk = new boolean[6];
	private int[] onBlkRuby = new int[6];

	private boolean isKeyLeft;
	private boolean isKeyRight;
	private boolean isKeyUp;
	private boolean isKeyJump;
	private boolean isKeySpace;

	private boolean isPrologue;
	private boolean isLevUpPause;
	private boolean isSpeedUpInfo;
	private boolean isClearedProcess;
	private int gameStatus;
	private int speedLevel;
	private int iniSpeedLevel;
	private int baseSpeedLevel;
	private boolean[] speedLevelAdded;
	private int gameBeginPos;
	private int bokuJourneyCX;

	// saved ("continue") stage state
	private int c_gotRubies;
	private int c_gotStar;
	private int c_killedDogs;
	private int c_Time;
	private int c_currBcn;
	private int c_activeBlks;
	/**
	 * Saved copies are ints, so positions and speeds restored from them are whole numbers.
	 */
	private int[] c_blkCX = new int[6];
	private int[] c_blkCY = new int[6];
	private int[] c_blkCZ = new int[6];
	private int[] c_blkWidth = new int[6];
	private int[] c_blkHeight = new int[6];
	private int[] c_isFixed = new int[6];
	private int c_activePits;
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

	private int stageHalfW;

	private int[] rubyOnBlkBlk = new int[20];
	private int aliveRubies;
	private int gotRubies;
	private boolean[] isRubyAlive = new boolean[20];
	private boolean[] isOnBlkRuby = new boolean[20];

	private int starOnBlkBlk;
	private boolean isGotStar;
	private boolean isStarAlive;
	private boolean isOnBlkStar;
	private boolean isStarExpl;

	private int aliveDogs;


	/**
	 * Resets the stage, or rebuilds the saved one when gameStatus is 1 and gameBeginPos is 1. The
	 * dog, ruby and star counters are carried over whenever gameBeginPos is above zero.
	 */
	void initStage(){
		isKeyJump = false;
		isKeySpace = false;
		isKeyUp = false;
		isKeyRight = false;
		isKeyLeft = false;

		isClearedProcess = false;

		if (gameStatus==1 && gameBeginPos==1){
			// restore the saved stage
			getData();
			lastObjRight = c_lastObjRight;
			activeBlks = c_activeBlks;
			freeBlks = 6 - activeBlks;
			
			// Restored blocks fill slots 0..activeBlks-1 in order. The rest go to the free list
			// from index 0, e.g. activeBlks 4 gives freeBlk[0]=4 and freeBlk[1]=5.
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
				// Block model spans -w/2..w/2 with integer halves, so a width of 5 gives -2..2. It
				// stands from height at the top edge down to 0.
				mdlBlkX[i][0] = mdlBlkX[i][3] = -blkWidth[i]/2;
				mdlBlkX[i][1] = mdlBlkX[i][2] = blkWidth[i]/2;
				
				mdlBlkY[i][0] = mdlBlkY[i][1] = blkHeight[i];
				mdlBlkY[i][2] = mdlBlkY[i][3] = 0;
				mdlBlkZ[i][0] = mdlBlkZ[i][1] = mdlBlkZ[i][2] = mdlBlkZ[i][3] = 0;
				
				// Runs only after the model corners above are filled.
				blkVtxPos(i);
				for(int j=0; j<1; j++)
					blkFaces[i][j].setFaceNormal();
				
				isRubyOnBlk[i] = false;
				isStarOnBlk[i] = false;
				onBlkRuby[i] = -1;
			}
			
			for(int i=activeBlks; i<6; i++){
				freeBlk[i-activeBlks] = i;
				blkActive[i] = false;
			}
		
			activePits = c_activePits;
			freePits = 3 - activePits;
		
			for(int i=0; i<activePits; i++){
				activePit[i] = i;
				pitActive[i] = true;
				
				pitSteps[i] = c_pitSteps[i];
				
				// Step arrays are reallocated to the saved step count, so every per-step array has
				// length pitSteps[i].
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
					// Each step is a rectangle hanging down from CY. For CX 100, width 30, CY 0
					// and height 20 this gives left 85, right 115 and bottom -20.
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
			
				// Any saved value other than 1 means this pit has no mobile block.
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
				
					// Unlike a block, the mobile block model extends downward from 0 to -height.
					mdlMbdY[i][1] = mdlMbdY[i][0] = 0;
					mdlMbdY[i][2] = mdlMbdY[i][3] =  - mbdHeight[i];
					
					mdlMbdZ[i][0] = mdlMbdZ[i][1] = mdlMbdZ[i][2] = mdlMbdZ[i][3] = 0;
			
					mbdVtxPos(i);
					for(int j=0; j<1; j++)
						mbdFaces[i][j].setFaceNormal();
		
				}else{
					isExistMbd[i] = false;
				}
			}
			
			for(int i=activePits; i<3; i++){
				freePit[i-activePits] = i;
				pitActive[i] = false;
				// Free pits also drop their mobile block, so isExistMbd is true only for active
				// pits.
				isExistMbd[i] = false;
			}
		
			// Standing on a block is checked before standing on a mobile block; if neither is set,
			// the player is put on the ground. The eye height follows the player's height except
			// on the ground, where the user's setting is used.
			if (c_isBokuOnBlk==1){
				isBokuOnGrnd = false;
				isBokuOnBlk = true;
				isBokuOnMbd = false;

				isBokuInPit = false;
				
				onblkBlk = c_onblkBlk;
				// Depends on blkTop of the restored block. The 37 offset matches the ground height
				// below.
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
			lastObjRight =stageHalfW;
			
			freeBlks = 6;
			activeBlks = 0;

			freePits = 3;
			activePits = 0;
			for(int i=0; i<6; i++) {
				freeBlk[i] = i;
				blkActive[i] = false;
			
				isRubyOnBlk[i] = false;
				isStarOnBlk[i] = false;
				onBlkRuby[i] = -1;
			}
			
			for(int i=0; i<3; i++){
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

		isTrialStep3 = false;
		isTrialStep2 = false;

		// Saved time is in milliseconds and shown in whole seconds, e.g. 65400 shows "65". The
		// label is blank when gameStatus is not 1.
		if (gameStatus==1)
			if (gameBeginPos==1)
				lblTValue.setText(Integer.toString(c_Time/1000));				
			else lblTValue.setText("0");
		else lblTValue.setText("");
			

		createBackGround(true);

		stgCenterX = 0;
		Projector.eyeX = 0;
		currBeacon = 0;
		currBcn = 0;

		// Stage bounds and setScrn must follow this move so the view opens at the saved journey
		// position.
		if (gameStatus==1 && gameBeginPos==1)
			Projector.eyeX = stgCenterX = bokuJourneyCX;

		if (gameStatus==1 && gameBeginPos==1)
			currBcn = c_currBcn;
		stgLeftX = stgCenterX -stageHalfW;
		stgRightX = stgCenterX + stageHalfW;

		Projector.setScrn();
		
		
		for (int i=0; i<4; i++){
			lblDistance[i].setText(beaconStr[i]);
			lblDistance[i].setVisible(true);
			// Distance labels start just above the panel (y = -beaconH) until they are placed.
			lblDistance[i].setBounds(0, -beaconH, beaconW[i], beaconH);
		}
		
		// Speed level follows distance travelled and is never below iniSpeedLevel. For example,
		// stgCenterX 12000 with lRatio 10 gives 12, and baseVX is then 16.
		speedLevel = (int) (stgCenterX / lRatio / 100.0);
		if (speedLevel < iniSpeedLevel) speedLevel = iniSpeedLevel;
		sBar.setValue(speedLevel);
		baseVX = 4 + speedLevel;

		baseSpeedLevel = iniSpeedLevel;
		isLevUpPause = false;
		isSpeedUpInfo = false;
		// One flag per level 0..10; level 0 counts as already added.
		speedLevelAdded = new boolean[11];
		speedLevelAdded[0] = true;
		
		bokuAroundDogs = 0;
		
		isBokuMoved = false;

		// Must run before the tree placement below, which uses boku.CX.
		boku.CX = boku.preCX = stgCenterX;
		boku.VX = 0;
		boku.jumpVX = 0;
		boku.VY0 = 0;
		boku.postureType  = 0;
		boku.posture = 0;

		boku.isPreJump = false;
		boku.isJumping = false;

		aliveDogs = 0;
		killedDogs = gameStatus==1 && gameBeginPos>0 ? c_killedDogs : 0;
		lblKDogValue.setText(Integer.toString(killedDogs));
		
		for(int i=0;i<5;i++)
			dogAlive[i]=false;

		gotRubies = gameStatus==1 && gameBeginPos>0 ? c_gotRubies : 0;
		lblGRubyValue.setText(Integer.toString(gotRubies));
		
		aliveRubies = 0;
		for(int i=0; i<20; i++) {
			isRubyAlive[i] = false;
			isOnBlkRuby[i] = false;
			rubyOnBlkBlk[i] = -1;
		}
		
		if (gameStatus==1 && gameBeginPos>0){
			if (c_gotStar>0)
				isGotStar = true;
			else isGotStar = false;
		}else isGotStar = false;
		
		isStarAlive = false;
		isOnBlkStar = false;
		isStarExpl = false;
		starOnBlkBlk = -1;
		
		aliveClouds = 7;
		for(int i=0;i<7;i++){
			cloudAlive[i] = true;
			// Clouds are placed from absolute positions starting at -12000, 4000 apart. Trees are
			// placed relative to the player.
			cloudCX[i] = (i-3)*4000+intRand(2000);
		}	
		
		aliveTrees = 3;
		for(int i=0; i<3; i++){
			treeAlive[i] = true;
			treeCX[i] = (i-1)*400+intRand(400)+(int)(boku.CX);
		}
		
		lblJourney.setText("");
		lblBonus.setText("");
		lblPenalty.setText("");
		lblScore.setText("");

		isPrologue = false;

		// Taken last so the stage clock starts only once setup is done.
		resetTime = System.currentTimeMillis();
		
	}

	private void setPrevLocation() {
	
		int XC;
		lblPrev.setLocation(lblPrevL,lblPrevT);
		lblGRubyPrev.setLocation(lblPrevL,lblPrevT+18);
		// Rows are 18 apart. Values sit 90 right of their labels, the second column starts at
		// 90+40+8 = 138, and its values sit a further 62 right.
		XC = lblPrevL+90;
		lblGRubyPrevValue.setLocation(XC,lblPrevT+18);
		lblKDogPrev.setLocation(lblPrevL,lblPrevT+36);
		lblKDogPrevValue.setLocation(XC,lblPrevT+36);
		lblTimePrev.setLocation(lblPrevL,lblPrevT+54);
		lblTPrevValue.setLocation(XC,lblPrevT+54);

		XC = lblPrevL+90+40+8;
		lblJourneyPrev.setLocation(XC,lblPrevT);
		lblJourneyPrevValue.setLocation(XC+62,lblPrevT);
		lblBonusPrev.setLocation(XC,lblPrevT+18);
		lblBonusPrevValue.setLocation(XC+62,lblPrevT+18);
		lblPenaltyPrev.setLocation(XC,lblPrevT+36);
		lblPenaltyPrevValue.setLocation(XC+62,lblPrevT+36);
		lblScorePrev.setLocation(XC,lblPrevT+54);
		lblScorePrevValue.setLocation(XC+62,lblPrevT+54);
		
		setData();
	}

	private void setHiLocation() {
	
		int XC;
		lblHi.setLocation(lblHiL,lblHiT);
		lblGRubyHi.setLocation(lblHiL,lblHiT+18);
		XC = lblHiL+90;
		lblGRubyHiValue.setLocation(XC,lblHiT+18);
		lblKDogHi.setLocation(lblHiL,lblHiT+36);
		lblKDogHiValue.setLocation(XC,lblHiT+36);
		lblTimeHi.setLocation(lblHiL,lblHiT+54);
		lblTHiValue.setLocation(XC,lblHiT+54);

		XC = lblHiL+90+40+8;
		lblJourneyHi.setLocation(XC,lblHiT);
		lblJourneyHiValue.setLocation(XC+62,lblHiT);
		lblBonusHi.setLocation(XC,lblHiT+18);
		lblBonusHiValue.setLocation(XC+62,lblHiT+18);
		lblPenaltyHi.setLocation(XC,lblHiT+36);
		lblPenaltyHiValue.setLocation(XC+62,lblHiT+36);
		lblScoreHi.setLocation(XC,lblHiT+54);
		lblScoreHiValue.setLocation(XC+62,lblHiT+54);
		
		setData();
	}
	
	}
