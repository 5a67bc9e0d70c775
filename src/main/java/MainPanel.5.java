import java.awt.Label;
import java.awt.Rectangle;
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

public class MainPanel extends JPanel
	implements Runnable,
			MouseMotionListener,
			MouseListener,
			KeyListener,
			ActionListener,
			ItemListener,
			AdjustmentListener,
			ComponentListener,
			MouseWheelListener
{
	private Label lblKDogValue, lblTValue, lblGRubyValue;
	private Scrollbar sBar;

	// upper limit of the jump start speed, indexed by the number of dogs around Boku
	private final int[] maxVY0 = {
	(int)Math.sqrt(3920.0000000000005),
	(int)Math.sqrt(3528.0000000000005),
	(int)Math.sqrt(3136.0),
	(int)Math.sqrt(2744.0),
	(int)Math.sqrt(2352.0),
	(int)Math.sqrt(1960.0000000000002),
	};

	// game over text position
	private int gameOverX, gameOverY;

	/**
	 * currBcn scales the ruby and dog terms of the score and gates the star.
	 */
	private int currBcn;

	//for Blocks
	private Vertex[][] blkVertices = new Vertex[6][4];
	private double[] blkCX = new double[6];
	private double[] blkCY = new double[6];
	private double[] blkCZ = new double[6];
	private int[] blkLeft = new int[6];
	private int[] blkRight = new int[6];
	private int[] blkTop = new int[6];
	private int[] blkWidth = new int[6];
	private int[] blkHeight = new int[6];
	private boolean[] isFixed = new boolean[6];

	//for Moving Blocks
	private double[] mbdCX = new double[3];
	private double[] mbdCY = new double[3];
	private double[] mbdCZ = new double[3];
	private double[] mbdVX = new double[3];
	private int[] mbdDir = new int[3];
	private int[] mbdLeft = new int[3];
	private int[] mbdRight = new int[3];
	private int[] mbdBottom = new int[3];
	private int[] mbdWidth = new int[3];
	private int[] mbdHeight = new int[3];

	//for Pits
	private int[] pitSteps = new int[3];
	/**
	 * Each pit's step arrays are pitSteps[p] long. The last index is the outer opening, tested
	 * when Boku comes down to ground height; lower indices are steps further in.
	 */
	private double[][] pitCX = new double[3][];
	private double[][] pitCY = new double[3][];
	private double[][] pitCZ = new double[3][];
	private int[][] pitLeft = new int[3][];
	private int[][] pitRight = new int[3][];
	private int[][] pitBottom = new int[3][];
	private int[][] pitWidth = new int[3][];
	private int[][] pitHeight = new int[3][];

	/**
	 * Moving-block arrays share the pit index; isExistMbd[p] says whether pit p has one.
	 */
	private boolean[] isExistMbd = new boolean[3];

	private int lastObjRight;

	//Active Blocks & Pits
	private int activeBlks;
	private int activePits;
	/**
	 * activeBlk lists block numbers in use by position. blkActiveNo must stay its inverse, because
	 * neighbours are found by position plus or minus one.
	 */
	private int[] activeBlk = new int[6];
	private int[] activePit = new int[3];
	private int[] blkActiveNo = new int[6];
	private boolean[] isRubyOnBlk = new boolean[6];
	private boolean[] isStarOnBlk = new boolean[6];
	private int[] onBlkRuby = new int[6];

	private boolean isSound;
	private boolean isBGM;
	private boolean isPrologue;
	private boolean isLevUpPause;
	private boolean isSpeedUpInfo;
	private boolean isCleared;

	private int gameStatus;
	private int speedLevel;
	private boolean[] gameOverFlag;
	private int bokuJourneyCX;

	// result of the last game and best result
	private int ch_bokuJourneyCX;
	private int c_gotRubies;
	private int c_gotStar;
	private int c_killedDogs;
	private int c_Time;
	private int c_currBcn;

	private int ch_gotRubies;
	private int ch_killedDogs;
	private int ch_Time;
	private int ch_currBcn;

	// stage snapshot at game over
	private int c_activeBlks;
	private int[] c_blkCX = new int[6];
	private int[] c_blkCY = new int[6];
	private int[] c_blkCZ = new int[6];
	private int[] c_blkWidth = new int[6];
	private int[] c_blkHeight = new int[6];
	private int[] c_isFixed = new int[6];

	//for Pits & MBD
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
	/**
	 * c_onblkBlk and c_onmbdPit hold active-list positions and mean something only when the
	 * matching flag is 1.
	 */
	private int c_isBokuOnBlk;
	private int c_onblkBlk;
	private int c_isBokuOnMbd;
	private int c_onmbdPit;

	private int stageHalfW;
	private int stageH;

	private int[] rubyCX = new int[20];
	private int[] rubyCY = new int[20];
	private int[] rubyOnBlkCX = new int[20];
	private int[] rubyOnBlkBlk = new int[20];
	private int aliveRubies;
	private int gotRubies;
	private boolean[] isRubyAlive = new boolean[20];
	private boolean[] isOnBlkRuby = new boolean[20];

	private int starCX;
	private int starOnBlkCX;
	private int starCY;
	private int starOnBlkBlk;
	private int starExplSize;
	private boolean isGotStar;
	private boolean isStarAlive;
	private boolean isOnBlkStar;
	private boolean isStarExpl;

	private int[] dogCX = new int[5];
	private int aliveDogs;
	private int killedDogs;
	private boolean[] dogAlive = new boolean[5];
	private boolean[] isCaughtBoku = new boolean[5];

	private Boku boku;

	private void bokuDrive(){
		// During play Boku is held at the stage's left edge. In game status 2, going 60 past that
		// edge ends the game.
		if(boku.CX < stgLeftX){
			if(gameStatus != 2){
				if(isBokuMoved){
					boku.CX = stgLeftX;
					boku.vtxPos();
				}

				int sltNo;
				// A block other than the one Boku stands on reaching him puts him on its top. The
				// eye is raised by a quarter of that block's bottom height.
				for(int i = 0; i < activeBlks; i++){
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
				// While held at the left edge inside a pit, Boku climbs one step outward each time
				// he passes the current step's right side. After the last step he is on the ground
				// again with the user's eye height.
				if(isBokuInPit){
					if(boku.right > pitRight[inpitPit][inpitStep]){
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
				isCleared = false;
				gameStatus = 3;
				gameOverFlag = new boolean[2];

				// c_Time is the whole play time in milliseconds.
				endTime = System.currentTimeMillis();

				isLevUpPause = true;
				isBokuMoved = false;
				boku.jumpVX = boku.VX = 0.0;
				callJSCountDown = 0;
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
				int onblkSno = 0;
				int onsldSno = 0;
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
								onsldSno = i;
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
					c_onmbdPit = onsldSno;
				}else{
					c_isBokuOnMbd = 0;
				}

				//Highest Score
				int a = c_gotRubies * 10 * c_currBcn;
				a = bokuJourneyCX + a;
				int b = c_killedDogs * 100 * c_currBcn;
				a = a - b;
				b = (int)(c_Time / 1000) * 10;
				a = a - b;

				// c is the best result's score without its journey, so both totals are weighed by
				// the same rule.
				int c = ch_gotRubies * 10 * ch_currBcn;
				b = ch_killedDogs * 100 * ch_currBcn;
				c = c - b;
				b = (int)(ch_Time / 1000) * 10;
				c = c - b;

				// Only a strictly higher total replaces the best result; a tie keeps the old one.
				if(a > ch_bokuJourneyCX + c){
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

				// The scrollbar follows the level only up to 9.
				if(speedLevel < 10){
					sBar.setValue(speedLevel);
				}
				baseVX = 4 + speedLevel;
				isSpeedUpInfo = true;

				isLevUpPause = true;
				levUpPauseStartTime = System.currentTimeMillis();
				isBokuMoved = false;
				boku.jumpVX = boku.VX = 0;
			}
		}

		if(boku.isJumping){
			double VY;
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

			// Vertical speed falls linearly with the frames since take-off, at 9.8 per frame.
			// Example: VY0 40 after 3 frames gives 40 - 29.4 = 10.6, still rising. Every bounce
			// resets jTimes to 0 and VY0, so the arc restarts from the current height.
			VY = boku.VY0 - 9.8 * boku.jTimes;
			prjEyeY += VY / 3.0;
			createBackGround(true);
			// move in small steps so that collisions are not skipped
			double dist = distancePP(boku.jumpVX, VY, 0.0);
			// The step count is the whole number of 4-unit pieces, so one piece can be just under
			// 8 long. Example: distance 10 gives 2 steps of 5, and 7.9 gives one step of 7.9.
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

				// Outside a pit, Boku coming below 37 is over a pit's outer opening or lands on
				// the ground. CY 37 is his standing height above any surface.
				if(!isBokuInPit){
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
									if(boku.plgn.intersects(tmpRect)){
										// Which corners of the moving block lie inside Boku's
										// polygon decide the push. Both left corners put Boku
										// against its left face. Only the bottom-left corner sends
										// him down, only the top-left corner sends him up. The
										// right side is handled the same way. With no corner
										// inside, the centre height picks top or bottom.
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
							// A ground landing starts an effect of size 100 at the landing x.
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
						// Landing or falling ends the remaining substeps.
						break;
					}

					// sltNo is the position in the active list and sltSno the block number; both
					// are needed below.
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
						// Keeps the horizontal speed from before the hit. jumpVX is changed below,
						// but a loose block is pushed by the original motion.
						double right = boku.jumpVX;
						// blkTop is the block's upper face and blkCY its lower one, since the
						// block rectangle starts at blkCY. A centre above blkTop is a hit from
						// above, one below blkCY a hit from below, anything else a side hit.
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
						// A loose block takes Boku's step, never sinks below 0, and is clamped
						// between its left and right neighbours in the active list. This relies on
						// activeBlk being ordered left to right.
						if(!isFixed[sltSno]){
							blkCX[sltSno] += right;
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

						// Boku landed on top. He is moved inward if hanging over, and the block
						// becomes his support.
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
							if(ctHit){
								// A hit from below that pushes Boku under ground height either
								// drops him into a pit or sets him on the ground.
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
							if(srHit){
								// Boku's centre goes 30, half of 60, away from the struck face.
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
						if(blkCY[sltSno] < 24.0){
							for(int i = 0; i < 5; i++){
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
						// Only one block is handled per substep, and a hit drops the remaining
						// substeps.
						break;
					}
					// No block touched: go on to the next substep.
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
				// At or above the current step's floor. Above 37 Boku has left the pit entirely.
				// Rising past pitCY moves him to the next outer step, and passing the last step
				// ends the pit state.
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
				// Over the next inner step: Boku drops into it, and touching its walls reverses
				// the horizontal speed.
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
				// Boku landed on the floor of the current step.
				boku.CY = pitBottom[inpitPit][inpitStep] + 37;
				boku.isJumping = false;
				boku.jumpVX = boku.VY0 = 0.0;
				boku.postureType = 0;
				boku.posture = 0;
				if(isSound){
					sdland.play();}
				break;
			}
			// One gravity tick per call.
			boku.jTimes++;
		}else{
			if(boku.VX > 0.0){
				// The animation frame advances after more than 15 units of travel, or when the
				// last move fell short of VX.
				if(boku.CX - boku.preCX > 15.0 || boku.CX - boku.preCX < boku.VX){
					boku.posture++;
					boku.preCX = boku.CX;
				}
				if(boku.isPreJump){
					int num = gotRubies > 0 ? 0 : bokuAroundDogs;
					// Charging adds 4 / (1 + num) per frame, so dogs around Boku slow the charge
					// and lower its cap; any collected ruby cancels both. The caps truncate to 62,
					// 59, 56, 52, 48 and 44 for 0 to 5 dogs, and num above 5 would index past
					// maxVY0. Example: with 2 dogs the charge grows by about 1.33 per frame and
					// reaches 56 after 42 frames.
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
					// The crouch frame advances to the last frame and holds there.
					if(boku.posture < boku.postures[boku.postureType] - 1){
						boku.posture++;
					}
					boku.postureType = 3;
				}else{
					boku.postureType = 0;
					boku.posture = 0;
				}
			}
			// Wraps the frame index when the new posture type has fewer frames.
			if(boku.posture >= boku.postures[boku.postureType]){
				boku.posture = 0;
			}
			boku.vtxPos();
			double right = boku.VX;
			// A moving block carries Boku with its own velocity.
			if(isBokuOnMbd){
				right += mbdVX[onmbdPit] * (mbdDir[onmbdPit]);
			}
			// move in small steps so that collisions are not skipped
			int jnum = 1;
			// Same rule for walking: speed 10 gives 2 steps of 5, and 4 or less is one step. jnum
			// is never 0, because |right| > 4 makes |right / 4| > 1.
			if(abs(right) > 4.0){
				jnum = (int)abs(right / 4.0);
			}
			double dvx = right / jnum;
			for(int j = 0; j < jnum; j++){
				boku.CX += dvx;
				boku.vtxPos();
	/////////////////////////////*** On Moving Block ***/////////////////////////////
				if(isBokuOnMbd){
					isBokuOnMbd = bokuOnMBD(onmbdPit, boku.VX);
					if(!isBokuOnMbd){
						// Stepping off a moving block: a gap under 30 to the pit's outer edge puts
						// Boku on the bank. A wider gap drops him into the pit at his current
						// speed.
						if(boku.CX < mbdCX[onmbdPit]){
							int leftoff = mbdLeft[onmbdPit] - pitLeft[onmbdPit][pitSteps[onmbdPit] - 1];
							if(leftoff < 60 / 2){
								boku.CX = pitLeft[onmbdPit][pitSteps[onmbdPit] - 1] + boku.CX - boku.right;
								boku.CY = 37.0;
								isBokuOnGrnd = true;
							}else{
								boku.isJumping = true;
								boku.jumpVX = right;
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
								boku.jumpVX = right;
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
							// With Boku's centre under a loose block, the block is lifted to just
							// above his head. Boku is then pushed out 1 unit at a time. While
							// charging, the block also rises 1 unit per push. The loop ends only
							// when the two no longer overlap.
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
									// When the pit reaches left of the stage edge, there is no
									// bank to stop at, so Boku is set straight onto the outer
									// step's floor.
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
								// Standing still over a pit: without a charge Boku falls, nudged 1
								// unit inward. While charging he falls only when his centre is
								// over the pit.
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
					// Neighbouring blocks in the active list are shoved aside if loose; a fixed
					// one stops Boku instead.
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
					// Walking off a block edge starts a fall at no less than 1 unit per frame
					// outward.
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
		for(int i = 0; i < 20; i++){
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
		if(currBcn > 7){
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
	/////////////////////////////*** Собака ***/////////////////////////////
		if(isBokuOnBlk || boku.isJumping && !isBokuInPit){
			bokuAroundDogs = 0;
			for(int i = 0; i < 5; i++){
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
}
