import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.Polygon;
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
import java.awt.image.MemoryImageSource;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseMotionListener, MouseListener, KeyListener,
        ActionListener, ItemListener, AdjustmentListener, ComponentListener, MouseWheelListener {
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
    private Scrollbar sBar;

    private int giCX, gi0X, gi1X, giSX, gi0Y, gi1Y, giSY, gbY, gameOverX, gameOverY;
    private Polygon polyBtnStart;
    private int[] sbpx = new int[4], sbpy = new int[4];
    private int[] pixAll;
    private MemoryImageSource source;

    private int currBcn;
    private int currBeacon;
    /**
     * Beacon heights are indexed by currBcn from 0 to 10. The last one, the goal, is taller.
     */
    private final int[] bcnH = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 26};

    private int[][] pixBcnX = new int[11][], pixBcnY = new int[11][], pixBcnCol = new int[11][];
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
    private int[][] blkCol = new int[6][1];
    private int[][] blkColF = new int[6][1];
    private int[] blkLeft = new int[6];
    private int[] blkRight = new int[6];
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
    private int[][] mbdCol = new int[3][1];
    private int[] mbdLeft = new int[3];
    private int[] mbdRight = new int[3];
    private int[] mbdBottom = new int[3];
    private int[] mbdWidth = new int[3];
    private int[] mbdHeight = new int[3];
    private int[] pitSteps = new int[3];
    private boolean isTrialStep2, isTrialStep3;

    private Polygon[][] polyPit = new Polygon[3][];
    private double[][] pitCX = new double[3][];
    private double[][] pitCY = new double[3][];
    private double[][] pitCZ = new double[3][];
    private int[] pitCol = new int[3];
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

    private boolean isKeyLeft, isKeyRight, isKeyUp, isKeyDown, isKeyControl, isKeyJump, isKeyJumpL, isKeyJumpR;

    private boolean isSound;
    private boolean isBGM;
    private boolean isResetClicked;
    private boolean isPrologue;
    private boolean isLevUpPause;
    private boolean isSpeedUpInfo;

    private boolean isAppRunning;
    private boolean isCleared, isClearedProcess;
    private int gameStatus;
    private int speedLevel;
    private int baseSpeedLevel;
    private boolean[] speedLevelAdded;
    private boolean[] gameOverFlag;
    private boolean isLetGame0;
    private boolean isLetGameBegin;
    private int gameBeginPos;

    private int bokuJourneyCX;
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

    private int cl_FinishCX, cl_Rubies, cl_Dogs, cl_Time, cl_Bcn;

    private Boku boku;
    private boolean isBokuInPit;
    private int inpitPit;

    @Override
    public void run() {
        final int[] cloudDrawY = new int[7];
        int c;
        for (c = 0; c < 7; c++)
            cloudDrawY[c] = cloudCY[c] + intRand(1000);

        // Beacons are placed every 100 units scaled by lRatio, and index 10 is the goal. For
        // example, with lRatio 2, bcnX[3] is 600 and goalX is 2000.
        final int goalX = (int) (1000.0 * lRatio);
        final int[] bcnX = {0, (int) (100.0 * lRatio), (int) (200.0 * lRatio), (int) (300.0 * lRatio),
                (int) (400.0 * lRatio), (int) (500.0 * lRatio), (int) (600.0 * lRatio), (int) (700.0 * lRatio),
                (int) (800.0 * lRatio), (int) (900.0 * lRatio), goalX};

        Font font = new Font("SansSerif", Font.BOLD, 12);
        FontMetrics fontMetrics = getFontMetrics(font);
        beaconH = fontMetrics.getHeight();
        for (int k = 0; k < 4; k++)
            lblDistance[k].setFont(font);

        beaconStr = new String[100];
        beaconW = new int[100];
        // Makes the labels "0m" to "990m", each measured with 2 pixels of padding.
        for (int n = 0; n < 100; n++) {
            beaconStr[n] = Integer.toString(n * 10) + "m";
            beaconW[n] = fontMetrics.stringWidth(beaconStr[n]) + 2;
        }

        // distance marks every 10 m
        final int[] beaconX = new int[100];
        // Distance marks are every 10 m. For example, with lRatio 2, beaconX[5] is 100.
        for (int k = 0; k < 100; k++)
            beaconX[k] = (int) (k * 10 * lRatio);

        font = new Font("Dialog", Font.PLAIN, 11);
        final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.JAPANESE);
        final DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.JAPANESE);
        // A 60×24 date box with a one-pixel border. Clearing later keeps the border.
        iDate = createImage(60, 24);
        gDate = iDate.getGraphics();
        gDate.drawRect(0, 0, 59, 23);
        gDate.setFont(font);

        if (this.isBGM) {
            MidiEngine.play(0);
        }

        initStage();

        System.gc();
        m_lastTime = System.currentTimeMillis();

        isLoaded = true;

        gbY = stageH + 37;
        giSX = -40;
        gi1X = -53;
        gi0X = -33;
        giCX = stageW - 40;
        if (giCX > stageW - 33)
            giCX = stageW - 33;
        if (giCX > stageW - 53)
            giCX = stageW - 53;
        giSY = stageH - 23;
        gi1Y = giSY - 26;
        gi0Y = gi1Y - 24;

        // The start button is 80×22, centred on giSX, giSY.
        sbpx[0] = giSX - 80 / 2;
        sbpx[1] = giSX + 80 / 2;
        sbpx[2] = giSX + 80 / 2;
        sbpx[3] = giSX - 80 / 2;
        sbpy[0] = giSY - 11;
        sbpy[1] = giSY - 11;
        sbpy[2] = giSY + 11;
        sbpy[3] = giSY + 11;
        polyBtnStart = new Polygon(sbpx, sbpy, 4);

        long spareTime = 0;
        int spareIdx = 0;

        int n, f, p, r, d, cc, tt, bb, ttt, b, bcnShown = 0, bcnScrX = 0, bcnScrY = 0, blk, pit;
        int dogSx, dogSy;
        int rubySx, rubySy, bokuSx, bokuSy, cloudSx, cloudSy, treeSx, treeSy, indXs[], indYs[];
        requestFocusInWindow();
        Thread thread = Thread.currentThread();
        // The loop ends once this.thread no longer refers to the running thread.
        while (thread == this.thread) {
            // While resizing, the frame is skipped but sleep and repaint still run.
            if (!isSizeChange) {
                // Every frame starts from a copy of the background pixels.
                System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);

                if (isAppRunning) {
                    // A reset takes precedence over a start requested in the same frame.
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
                        gameStatus = 1;
                        initStage();

                        this.isLetGameBegin = false;
                    }

                    // During the countdown (status 1), input, movement and spawning are all
                    // skipped.
                    if (gameStatus != 1) {
                        if (this.isLetGame0) {
                            this.gameStatus = 0;
                            initStage();
                            this.isLetGame0 = false;
                        }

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

                        if (this.isKeyControl) {
                            if (this.isKeyLeft);
                            if (this.isKeyRight);
                            if (this.isKeyUp);
                            if (this.isKeyDown);
                        }
                        else {
                            if (this.isKeyLeft) {
                                if (!this.boku.isJumping && !this.isLevUpPause) {
                                    this.isSpeedUpInfo = false;
                                    this.isBokuMoved = true;
                                    // Zeroing the opposite velocity first makes a reversal take
                                    // effect on the very next frame, instead of decelerating
                                    // through zero.
                                    if (this.boku.VX > 0)
                                        this.boku.VX = 0;
                                    // The top speed grows by one per ruby collected and is capped
                                    // at 20. For example, a base of 8 with 5 rubies gives 13, and
                                    // with 15 rubies it would be 23, so it is held at 20.
                                    int iVX = maxBokuVX[bokuAroundDogs] + gotRubies;
                                    if (iVX > 20)
                                        iVX = 20;
                                    if (this.boku.VX > -iVX)
                                        this.boku.VX -= 4.0;
                                    else
                                        this.boku.VX = -iVX;
                                    // jumpVX follows the run speed, so a jump launched now carries
                                    // this speed.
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

                            // While a jump is being prepared, the sideways keys trim the launch
                            // speed by 1 per frame, within ±maxJumpVX.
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

                            if (this.isKeyJump) {
                                if (!this.boku.isPreJump && !this.boku.isJumping && !this.isLevUpPause) {
                                    this.isSpeedUpInfo = false;
                                    this.isBokuMoved = true;
                                    this.boku.VY0 = 10.0;
                                    this.boku.isPreJump = true;
                                }
                            }

                            if (this.isKeyDown) {
                                if (!this.isLevUpPause) {
                                    this.isSpeedUpInfo = false;
                                    this.isBokuMoved = true;
                                }
                            }
                        }

                        // Only the goal beacon can clear the game, and only during play (status
                        // 2). This block runs once because gameStatus becomes 3.
                        if (this.currBcn == 10 && this.gameStatus == 2 && this.boku.CX > bcnX[this.currBcn]) {
                            this.isLevUpPause = true;
                            this.levUpPauseStartTime = System.currentTimeMillis();

                            this.isBokuMoved = false;
                            this.boku.jumpVX = this.boku.VX = 0.0;
                            this.isClearedProcess = this.isCleared = true;
                            this.gameStatus = 3;
                            this.gameOverFlag = new boolean[2];
                            this.endTime = System.currentTimeMillis();
                            this.callJSCountDown = 0;
                            this.baseVX = 0;

                            if (this.isBGM) {
                                MidiEngine.stop();
                            }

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
                            this.cl_Time = (int) (this.endTime - this.begunTime);
                            this.cl_Bcn = this.currBcn;

                            // Final score: journey plus 10 per ruby and minus 100 per dog, both
                            // scaled by the beacon reached, minus 10 per whole second. For
                            // example, 2000 + 5·10·10 − 2·100·10 − 95000/1000·10 gives −450.
                            final int bonus = this.cl_Rubies * 10 * this.cl_Bcn;
                            final int penalty = this.cl_Dogs * 100 * this.cl_Bcn;
                            final int score = this.cl_FinishCX + bonus - penalty - this.cl_Time / 1000 * 10;

                            final int ch_bonus = this.ch_gotRubies * 10 * this.ch_currBcn;
                            final int ch_penalty = this.ch_killedDogs * 100 * this.ch_currBcn;
                            final int ch_score = this.ch_bokuJourneyCX + ch_bonus - ch_penalty
                                    - this.ch_Time * 10;

                            // The best record is replaced only by a strictly higher score.
                            if (score > ch_score) {
                                this.ch_gotRubies = cl_Rubies;
                                this.ch_killedDogs = cl_Dogs;
                                this.ch_currBcn = cl_Bcn;
                                this.ch_Time = cl_Time;
                            }

                            setData();
                            lblTValue.setText(Integer.toString(this.cl_Time / 1000));
                        }

                        for (p = 0; p < activePits; p++)
                            if (this.isExistMbd[this.activePit[p]])
                                moveMbd(activePit[p]);

                        // Boku is driven only until the game ends (status 3).
                        if (this.gameStatus < 3) {
                            bokuDrive();
                        }

                        // Once the fade at the goal is almost complete, the stage restarts.
                        if (this.boku.CX > goalX + baseVX && this.bokuVanishBl < 0.1) {
                            this.isResetClicked = true;
                        }

                        // Rebuilt every frame. While the star is held, catching dogs do not count,
                        // so they cannot lower the speed limits indexed by this value.
                        this.bokuAroundDogs = 0;
                        for (d = 0; d < 5; d++) {
                            if (this.dogAlive[d]) {
                                dogDrive(d);

                                if (!this.isGotStar && this.isCaughtBoku[d])
                                    this.bokuAroundDogs++;
                            }
                        }

                        Projector.eyeX = this.stgCenterX;
                        Projector.setScrn();

                        // The stage scrolls only after Boku has moved. Level-up and clear set
                        // isBokuMoved back to false.
                        if (this.isBokuMoved) {
                            this.stgCenterX += baseVX;
                            stgLeftX = stgCenterX - stageHalfW;
                            stgRightX = stgCenterX + stageHalfW;
                        }

                        // Rubies and the star that scroll past the left edge are dropped, and
                        // their block link is cleared so the block can take a new item.
                        if (this.aliveRubies > 0) {
                            for (r = 0; r < 20; r++) {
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


                        // Only the oldest active block is checked, and at most one is retired per
                        // frame. This relies on activeBlk staying in spawn order, which is left to
                        // right, because new blocks are always appended past lastObjRight.
                        if (this.activeBlks > 0) {
                            blk = this.activeBlk[0];
                            if (this.blkRight[blk] < stgLeftX - 200) {
                                this.blkActive[blk] = false;
                                this.freeBlk[this.freeBlks] = blk;
                                this.activeBlks--;
                                this.freeBlks++;
                                // Shifts the queue down and rewrites blkActiveNo, so each active
                                // block's recorded index keeps matching its slot.
                                for (b = 0; b < this.activeBlks; b++) {
                                    this.activeBlk[b] = this.activeBlk[b + 1];
                                    this.blkActiveNo[this.activeBlk[b]] = b;
                                }
                            }
                        }

                        if (activePits > 0) {
                            pit = activePit[0];
                            // The pit is retired only once its widest, last step is 200 units past
                            // the left edge. Its board goes with it.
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
                            int rnd = intRand(4);
                            if (rnd == 0) {
                                if (this.freeBlks > 0) {
                                    blk = this.freeBlk[0];
                                    if (intRand(4) == 0)
                                        this.isFixed[blk] = true;
                                    else
                                        this.isFixed[blk] = false;
                                    this.blkWidth[blk] = intRand(80) + 50;
                                    this.blkHeight[blk] = intRand(100) + 40;

                                    final int gap = intRand(200) + 10;
                                    // For example, with a width of 100 and a gap of 50, the centre
                                    // is stgRightX + 100. A fixed block is pushed 60 further
                                    // right.
                                    this.blkCX[blk] = stgRightX + gap + this.blkWidth[blk] / 2;
                                    if (this.isFixed[blk])
                                        this.blkCX[blk] += 60.0;

                                    // Fixed blocks stand on the ground. Other blocks float at a
                                    // random height.
                                    this.blkCY[blk] = (this.isFixed[blk] ? 0 : intRand(100));
                                    this.blkCZ[blk] = 0;

                                    // The model quad is centred on x and spans y from 0 up to the
                                    // height.
                                    this.mdlBlkX[blk][0] = this.mdlBlkX[blk][3] = -this.blkWidth[blk] / 2;
                                    this.mdlBlkX[blk][1] = this.mdlBlkX[blk][2] = this.blkWidth[blk] / 2;
                                    this.mdlBlkY[blk][0] = this.mdlBlkY[blk][1] = this.blkHeight[blk];
                                    this.mdlBlkY[blk][2] = this.mdlBlkY[blk][3] = 0;
                                    this.mdlBlkZ[blk][0] = this.mdlBlkZ[blk][1] = this.mdlBlkZ[blk][2] = this.mdlBlkZ[blk][3] = 0;
                                    blkVtxPos(blk);
                                    // blkVtxPos must run first because lastObjRight reads the
                                    // blkRight it computes. Fixed blocks get 60 extra units of
                                    // clearance on both sides.
                                    this.lastObjRight = this.blkRight[blk];
                                    if (this.isFixed[blk])
                                        this.lastObjRight += 60;

                                    for (f = 0; f < 1; f++)
                                        this.blkFaces[blk][f].setFaceNormal();
                                    this.blkActive[blk] = true;
                                    // Pops the front of the free list and appends to the active
                                    // list, recording the block's slot in blkActiveNo.
                                    for (b = 0; b < this.freeBlks - 1; b++)
                                        this.freeBlk[b] = this.freeBlk[b + 1];
                                    this.freeBlks--;
                                    this.activeBlk[this.activeBlks] = blk;
                                    this.blkActiveNo[blk] = this.activeBlks;
                                    this.activeBlks++;

                                    this.isRubyOnBlk[blk] = this.isStarOnBlk[blk] = false;
                                    rnd = intRand(2);
                                    if (rnd == 0) {
                                        if (this.aliveRubies < 20)
                                            for (r = 0; r < 20; r++)
                                                if (!this.isRubyAlive[r]) {
                                                    // The offset keeps the ruby 5 inside the left edge.
                                                    // Because block widths start at 50, the range passed
                                                    // to intRand stays positive.
                                                    this.rubyCX[r] = this.blkLeft[blk] + 5 + intRand(this.blkWidth[blk] - 11);
                                                    rnd = intRand(2);
                                                    // Rubies on fixed blocks always sit on top. On other
                                                    // blocks there is an even chance the ruby lies on
                                                    // the ground instead (y 7). rubyOnBlkCX keeps the
                                                    // ruby's offset from the block's left edge.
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
                                        // A star can appear only past beacon 7, only one at a
                                        // time, and never again once collected.
                                        if (this.currBcn > 7) {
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
                                    // Pit depth schedule. Before beacon 2, there is a 1-in-10
                                    // chance of a single two-step pit, which is forced at beacon 2
                                    // if it has not appeared yet. A three-step pit follows the
                                    // same rule at beacons 3 and 4. Beacons 5 and 6 get only
                                    // single steps, and from 7 on, one to three steps are picked
                                    // at random.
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

                                    // Pits with fewer steps get a wider random range for their
                                    // first step: 60 for one step, 30 for two, 0 for three.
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

                                    // Deeper pits get a larger lead-in gap, 40 per step on top of
                                    // 80.
                                    final int gap = this.pitSteps[pit] * 40 + 80 + intRand(100);
                                    this.pitCX[pit][0] = stgRightX + gap + this.pitWidth[pit][0] / 2;

                                    this.pitCY[pit][0] = 0;
                                    this.pitCZ[pit][0] = 0;
                                    for (n = 1; n < this.pitSteps[pit]; n++) {
                                        // Every deeper index is wider than the one before by at
                                        // least 100, and all steps share one centre. The last step
                                        // is therefore the widest, and its right edge is the pit's
                                        // right edge used for lastObjRight and for retiring the
                                        // pit.
                                        this.pitWidth[pit][n] = this.pitWidth[pit][n - 1] + intRand(60) + 100;
                                        this.pitHeight[pit][n] = intRand(60) + 40;
                                        this.pitCX[pit][n] = this.pitCX[pit][0];
                                        this.pitCY[pit][n] = 0;
                                        this.pitCZ[pit][n] = 0;
                                    }
                                    // Each step's top sits below the tops of all wider steps, so
                                    // the widest step is at ground level and the narrowest is the
                                    // deepest. For three steps with heights 50, 60 and 70, pitCY
                                    // is -130, -70 and 0, and pitBottom is -180, -130 and -70.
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

                                    this.lastObjRight = this.pitRight[pit][this.pitSteps[pit] - 1];
                                    this.pitActive[pit] = true;
                                    for (n = 0; n < this.freePits - 1; n++)
                                        this.freePit[n] = this.freePit[n + 1];
                                    this.freePits--;
                                    this.activePit[this.activePits] = pit;
                                    this.activePits++;

                                    // A moving board appears only over a surface step wider than
                                    // 160, with a 9-in-10 chance. It is a third of that width plus
                                    // a random amount, is 16 high, and hangs from y 0 down to -16.
                                    if (this.pitWidth[pit][this.pitSteps[pit] - 1] > 160 && intRand(10) > 0) {
                                        this.isExistMbd[pit] = true;
                                        this.mbdWidth[pit] = this.pitWidth[pit][this.pitSteps[pit] - 1] / 3 + intRand(20);
                                        this.mbdHeight[pit] = 16;
                                        this.mbdCX[pit] = this.pitCX[pit][this.pitSteps[pit] - 1];
                                        this.mbdCY[pit] = 0;
                                        this.mbdCZ[pit] = 0;

                                        this.mdlMbdX[pit][0] = this.mdlMbdX[pit][3] = -this.mbdWidth[pit] / 2;
                                        this.mdlMbdX[pit][1] = this.mdlMbdX[pit][2] = this.mbdWidth[pit] / 2;
                                        this.mdlMbdY[pit][0] = this.mdlMbdY[pit][1] = 0;
                                        this.mdlMbdY[pit][2] = this.mdlMbdY[pit][3] = -this.mbdHeight[pit];
                                        this.mdlMbdZ[pit][0] = this.mdlMbdZ[pit][1] = this.mdlMbdZ[pit][2] = this.mdlMbdZ[pit][3] = 0;

                                        mbdVtxPos(pit);
                                        for (f = 0; f < 1; f++)
                                            this.mbdFaces[pit][f].setFaceNormal();
                                        this.mbdVX[pit] = intRand(4) + 4;
                                        this.mbdDir[pit] = 1;
                                    }
                                    if (intRand(3) == 0) {
                                        if (this.aliveRubies < 20)
                                            for (r = 0; r < 20; r++)
                                                if (!this.isRubyAlive[r]) {
                                                    // Pit rubies lie on the floor of step 0, the deepest
                                                    // step.
                                                    this.rubyCX[r] = this.pitLeft[pit][0] + 5 + intRand(this.pitWidth[pit][0] - 11);
                                                    this.rubyCY[r] = this.pitBottom[pit][0] + 7;
                                                    this.isRubyAlive[r] = true;
                                                    this.aliveRubies++;
                                                    break;
                                                }
                                    }
                                    else {
                                        if (this.currBcn > 7) {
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
                                // The random range shrinks as currBcn rises, so dogs appear more
                                // often later. A dog is always added while there are fewer than
                                // levDogs for the beacon, and there are never more than 5.
                                if ((intRand(11 - this.currBcn) < 2 || this.aliveDogs < this.levDogs[this.currBcn])
                                        && this.aliveDogs < 5) {
                                    for (d = 0; d < 5; d++) {
                                        if (!this.dogAlive[d]) {
                                            this.dogCX[d] = stgRightX + 37;
                                            this.dogVX[d] = -4 - intRand(4);
                                            this.dogDir[d] = 0;
                                            this.dogAlive[d] = true;
                                            this.aliveDogs++;
                                            this.isCaughtBoku[d] = false;
                                            // The dog enters 37 past the right edge. Its right
                                            // side, 18 further on, blocks the next spawn.
                                            this.lastObjRight = this.dogCX[d] + 18;
                                            break;
                                        }
                                    }
                                }
                                rnd = intRand(16);
                                if (rnd == 0) {
                                    if (this.aliveRubies < 20)
                                        for (r = 0; r < 20; r++)
                                            if (!this.isRubyAlive[r]) {

                                                this.rubyCX[r] = stgRightX + 5;
                                                this.rubyCY[r] = 7;
                                                this.isRubyAlive[r] = true;
                                                this.aliveRubies++;
                                                // lastObjRight only ever moves right here.
                                                int rubyCX2 = rubyCX[r] + 5;
                                                if (rubyCX2 > this.lastObjRight)
                                                    this.lastObjRight = rubyCX2;


                                                break;
                                            }
                                }
                                else {
                                    if (this.currBcn > 7) {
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

                        for (c = 0; c < 7; c++) {
                            if (this.cloudAlive[c]) {
                                // Each cloud uses its own left bound, cloudRealLeft, relative to
                                // the centre.
                                if (this.cloudCX[c] + this.cloudRealW[c] / 2 < stgCenterX + this.cloudRealLeft[c]) {
                                    this.cloudAlive[c] = false;
                                    this.aliveClouds--;
                                }
                            }
                        }
                        if (this.aliveClouds < 7) {
                            for (c = 0; c < 7; c++) {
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

                        for (tt = 0; tt < 3; tt++) {
                            if (this.treeAlive[tt]) {
                                this.PRJ.displayPos(this.treeCX[tt], 0, this.treeCZ[tt]);
                                // Trees stand at depth treeCZ, so whether they are off-screen is
                                // decided in projected coordinates.
                                if (this.PRJ.dcx + this.treeW[tt] / 2 < -stageHalfW) {
                                    this.treeAlive[tt] = false;
                                    this.aliveTrees--;
                                }
                            }
                        }
                        if (this.aliveTrees < 3) {
                            for (tt = 0; tt < 3; tt++) {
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
                    if (this.currBeacon < 100) {
                        if (beaconX[this.currBeacon] < stgLeftX) {
                            this.currBeacon++;
                            if (this.currBeacon + 3 < 100) {
                                ttt = (this.currBeacon + 3) % 4;
                                this.lblDistance[ttt].setSize(beaconW[this.currBeacon + 3], this.beaconH);
                                this.lblDistance[ttt].setText(this.beaconStr[this.currBeacon + 3]);
                            }
                        }
                        for (b = this.currBeacon; b < this.currBeacon + 4; b++) {
                            ttt = b % 4;
                            if (b < 100) {
                                if (this.PRJ.displayPos(beaconX[b], 0, 0)) {
                                    this.lblDistance[ttt].setLocation(this.PRJ.dcx + gcx - beaconW[b] / 2, this.stageH);
                                }
                            } else {
                                this.lblDistance[ttt].setVisible(false);
                            }
                        }
                    }

                    // currBcn advances once its beacon leaves the left edge, and it stops at 10,
                    // the goal.
                    if (currBcn < 10) {
                        if (bcnX[currBcn] < stgLeftX)
                            currBcn++;
                    }
                    bcnShown = 0;
                    final int bcnCX = bcnX[this.currBcn];
                    if (bcnCX > stgLeftX && bcnCX < stgRightX) {
                        this.PRJ.displayPos(bcnCX, bcnH[this.currBcn] / 2, 0);
                        bcnScrX = this.PRJ.dcx + gcx;
                        bcnScrY = this.PRJ.dcy + gcy;
                        bcnShown = 1;
                        // The level-up fires when the beacon is within baseVX of the stage centre.
                        // A window of that width can hold for more than one frame, so
                        // speedLevelAdded makes it count once per beacon.
                        if (bcnCX > stgCenterX - baseVX && bcnCX < stgCenterX + baseVX) {
                            if (this.currBcn > this.baseSpeedLevel)
                                this.baseSpeedLevel = this.currBcn;
                            if (!this.speedLevelAdded[this.currBcn]) {
                                this.speedLevelAdded[this.currBcn] = true;
                                // speedLevel catches up to the beacon number, or steps one higher
                                // if it is already there or beyond. The scroll speed becomes 4 +
                                // speedLevel, for example 7 at level 3. No pause or speed change
                                // happens at the goal beacon.
                                if (this.speedLevel < this.currBcn) {
                                    this.speedLevel = this.currBcn;
                                } else
                                    this.speedLevel++;
                                if (this.currBcn < 10) {
                                    baseVX = 4 + this.speedLevel;
                                    this.isLevUpPause = true;
                                    this.levUpPauseStartTime = System.currentTimeMillis();
                                    this.isSpeedUpInfo = true;
                                    this.isBokuMoved = false;
                                    this.boku.jumpVX = this.boku.VX = 0.0;
                                    if (this.speedLevel < 10)
                                        this.sBar.setValue(this.speedLevel);
                                }
                            }
                        }
                    }

                    // The background is regenerated every frame while the camera rises after a
                    // clear.
                    if (this.isClearedProcess)
                        createBackGround(true);

                    // Later draws cover earlier ones: clouds, trees, pits, boards, rubies, star,
                    // blocks, Boku, dogs, beacon, then effects.
                    cc = 0;
                    bb = 0;
                    for (c = 0; c < 7; c++) {
                        if (this.cloudAlive[c]) {
                            this.PRJ.displayPos(this.cloudCX[c], cloudDrawY[c], this.cloudCZ[c]);
                            cloudSx = this.PRJ.dcx + gcx;
                            // The first three clouds sit on the ground line rather than at their
                            // projected height.
                            if (c < 3)
                                cloudSy = this.grndDY - this.cloudH[c] / 2;
                            else
                                cloudSy = this.PRJ.dcy + gcy;
                            drawObj(this.pixCloudX[c], this.pixCloudY[c], this.pixCloudCol[c], cloudSx, cloudSy,
                                    this.cloudBlur[c], this.grndDY);
                        }
                    }

                    for (tt = 0; tt < 3; tt++) {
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
                            for (f = 0; f < 1; f++)
                                paintFace(pit, this.mbdFaces[pit][f], this.mbdCol[pit][f]);
                    }

                    for (r = 0; r < 20; r++) {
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
                        // The star alternates between two frames.
                        if (++this.starTurn > 1)
                            this.starTurn = 0;
                        drawObj(this.pixStarX[this.starTurn], this.pixStarY[this.starTurn],
                                this.pixStarCol[this.starTurn], rubySx, rubySy);
                        drawStarExpl(rubySx, rubySy, 50);
                    }

                    for (bb = 0; bb < this.activeBlks; bb++) {
                        blk = this.activeBlk[bb];
                        if (this.isFixed[blk])
                            for (f = 0; f < 1; f++)
                                paintFace(blk, this.blkFaces[blk][f], this.blkColF[blk][f]);
                        else
                            for (f = 0; f < 1; f++)
                                paintFace(blk, this.blkFaces[blk][f], this.blkCol[blk][f]);
                    }

                    this.boku.vtxPos();
                    this.PRJ.displayPos(this.boku.CX, this.boku.CY, 0);
                    bokuSx = this.PRJ.dcx + gcx;
                    bokuSy = this.PRJ.dcy + gcy;
                    if (this.boku.CX < goalX) {
                        drawObj(this.boku.pixX[this.boku.postureType][this.boku.posture],
                                this.boku.pixY[this.boku.postureType][this.boku.posture],
                                this.boku.pixCol[this.boku.postureType][this.boku.posture], bokuSx, bokuSy);
                    } else {
                        this.bokuVanishBl = 1.0;
                        final long vanishT = System.currentTimeMillis();
                        // bokuVanishBl is 2000 divided by the milliseconds since vanishStartTime,
                        // capped at 1, so Boku stays fully drawn for the first 2 seconds and then
                        // fades. At 4000 ms it is 0.5, and it drops below 0.1 after 20000 ms,
                        // which triggers the reset above. The guard avoids dividing by zero within
                        // the same millisecond.
                        if (vanishT > this.vanishStartTime)
                            this.bokuVanishBl = 2000.0 / (vanishT - this.vanishStartTime);
                        if (this.bokuVanishBl > 1.0)
                            this.bokuVanishBl = 1.0;
                        drawObj(this.boku.pixX[this.boku.postureType][this.boku.posture],
                                this.boku.pixY[this.boku.postureType][this.boku.posture],
                                this.boku.pixCol[this.boku.postureType][this.boku.posture], bokuSx, bokuSy,
                                this.bokuVanishBl);
                    }

                    for (d = 0; d < 5; d++) {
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

                    if (this.isExpl) {
                        this.explSize -= 8;
                        // The explosion shrinks 8 per frame and stops once it is smaller than 8.
                        if (this.explSize < 8)
                            this.isExpl = false;
                        this.PRJ.displayPos(this.explCX, 0, 0);
                        drawExpl(this.PRJ.dcx + gcx, this.grndDY, this.explSize);
                    }

                    if (this.isStarExpl) {
                        if (this.starExplSize < 50)
                            this.isStarExpl = false;
                        this.PRJ.displayPos(this.starCX, this.starCY, 0);
                        drawStarExpl(this.PRJ.dcx + gcx, this.PRJ.dcy + gcy, this.starExplSize);
                        this.starExplSize -= 5;
                    }

                    // jump indicator: horizontal reach and peak height of the prepared jump
                    if (this.boku.isPreJump && !isNoJump && this.boku.VY0 > 0) {
                        indX0 = this.boku.CX;
                        this.indY0 = this.boku.CY - 37.0;
                        // Uses projectile formulas with g = 9.8: flight time is 2·VY0/g and peak
                        // height is VY0²/(2g). With VY0 10 and jumpVX 8, the reach is about 16.3
                        // and the peak about 5.1.
                        this.indX1 = this.boku.CX + this.boku.jumpVX * 2.0 * this.boku.VY0 / 9.8;
                        this.indY1 = this.boku.CY - 37.0 + this.boku.VY0 * this.boku.VY0 / 19.6;
                        indXs = new int[3];
                        indYs = new int[3];
                        indXs[0] = (int) this.indX0;
                        indXs[1] = (int) this.indY0;
                        indXs[2] = 0;
                        indYs[0] = (int) this.indX1;
                        indYs[1] = (int) this.indY0;
                        indYs[2] = 0;
                        drawLine(indXs, indYs, 0xffffff);
                        indYs[0] = (int) this.indX0;
                        indYs[1] = (int) this.indY1;
                        indYs[2] = 0;
                        drawLine(indXs, indYs, 0xffffff);
                    }
                    switch (this.gameStatus) {
                    case 0:
                        // vanishStartTime is refreshed on every frame Boku is within baseVX of the
                        // goal, so the fade below counts from the last such frame.
                        if (this.boku.CX > goalX - baseVX && this.boku.CX < goalX + baseVX) {
                            this.vanishStartTime = System.currentTimeMillis();
                        }

                        if (this.isSpeedUpInfo)
                            drawInfo(pixLevUpMsg, stageHalfW, stageH / 2 - 11, 281, 23, 0x100, stageH);
                        if (this.isLevUpPause) {
                            // During the pause, the view nudges right 4 per frame if Boku is
                            // within 30 of the right edge.
                            if (this.boku.CX > stgRightX - 60 / 2) {
                                stgCenterX += 4;
                                stgLeftX = stgCenterX - stageHalfW;
                                stgRightX = stgCenterX + stageHalfW;
                            }
                            // The level-up pause lasts one second.
                            if (System.currentTimeMillis() - this.levUpPauseStartTime > 1000)
                                this.isLevUpPause = false;
                        }

                        if (gbY < 80)
                            gbY += 8;
                        else if (gbY > 80)
                            gbY = 80;
                        drawInfo(pixGameBoro, stageHalfW, gbY, 238, 37, 0x100, stageH);

                        // Info panels slide left 8 per frame to giCX. The start-button polygon is
                        // rebuilt every frame so clicks match the drawn button.
                        if (gi0X > giCX)
                            gi0X -= 8;
                        else if (gi0X < giCX)
                            gi0X = giCX;
                        drawInfo(pixGInfo0, gi0X, gi0Y, 67, 12, 0x100, stageH);
                        if (gi1X > giCX)
                            gi1X -= 8;
                        else if (gi1X < giCX)
                            gi1X = giCX;
                        drawInfo(pixGInfo1, gi1X, gi1Y, 107, 13, 0x100, stageH);
                        if (giSX > giCX)
                            giSX -= 8;
                        else if (giSX < giCX)
                            giSX = giCX;

                        sbpx[0] = giSX - 80 / 2;
                        sbpx[1] = giSX + 80 / 2;
                        sbpx[2] = giSX + 80 / 2;
                        sbpx[3] = giSX - 80 / 2;
                        sbpy[0] = giSY - 11;
                        sbpy[1] = giSY - 11;
                        sbpy[2] = giSY + 11;
                        sbpy[3] = giSY + 11;
                        polyBtnStart = new Polygon(sbpx, sbpy, 4);
                        drawInfo(pixStart, giSX, giSY, 80, 23, 0x100, stageH);
                        break;

                    case 1:
                        // The title leaves through the top (its height is 37) and the panels exit
                        // past the right edge.
                        if (gbY > -37)
                            gbY -= 8;
                        else if (gbY < -37)
                            gbY = -37;
                        drawInfo(pixGameBoro, stageHalfW, gbY, 238, 37, 0x100, stageH);

                        if (gi0X < stageW + 67)
                            gi0X += 8;
                        else if (gi0X > stageW + 67)
                            gi0X = stageW + 67;
                        drawInfo(pixGInfo0, gi0X, gi0Y, 67, 12, 0x100, stageH);
                        if (gi1X < stageW + 107)
                            gi1X += 8;
                        else if (gi1X > stageW + 107)
                            gi1X = stageW + 107;
                        drawInfo(pixGInfo1, gi1X, gi1Y, 107, 13, 0x100, stageH);
                        if (giSX < stageW + 80)
                            giSX += 8;
                        else if (giSX > stageW + 80)
                            giSX = stageW + 80;

                        sbpx[0] = giSX - 80 / 2;
                        sbpx[1] = giSX + 80 / 2;
                        sbpx[2] = giSX + 80 / 2;
                        sbpx[3] = giSX - 80 / 2;
                        sbpy[0] = giSY - 11;
                        sbpy[1] = giSY - 11;
                        sbpy[2] = giSY + 11;
                        sbpy[3] = giSY + 11;
                        polyBtnStart = new Polygon(sbpx, sbpy, 4);
                        drawInfo(pixStart, giSX, giSY, 80, 23, 0x100, stageH);

                        // Counts down from 3 to 0 at one step per second. At 0 the race starts.
                        // With gameBeginPos 1, begunTime is moved back by c_Time so the saved
                        // elapsed time carries on.
                        if (System.currentTimeMillis() - startTimeCount > 1000) {
                            startTimeCount = System.currentTimeMillis();
                            this.startCountDown--;
                            if (this.startCountDown < 0)
                                this.startCountDown = 0;
                            if (this.startCountDown == 0) {
                                gameStatus = 2;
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

                        // pixGo, goW and goH are indexed by the countdown, so each needs entries 0
                        // to 3.
                        drawInfo(pixGo[this.startCountDown], stageHalfW, stageH - goH[this.startCountDown],
                                goW[this.startCountDown], goH[this.startCountDown], 0x100, stageH);
                        break;

                    case 2:
                        if (this.isSpeedUpInfo)
                            drawInfo(pixLevUpMsg, stageHalfW, stageH / 2 - 11, 281, 23, 0x100, stageH);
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

                    // On a clear, the camera eye rises 4 per frame up to 240. Otherwise, the
                    // game-over message slides in 32 per frame to the centre. Either way sets
                    // gameOverFlag[0]. Status 4 waits for that flag and for 5 seconds after
                    // endTime.
                    case 3:
                        this.boku.VX = 0.0;
                        this.callJSCountDown++;
                        if (this.isCleared) {
                            if (this.prjEyeY < 240) {
                                this.prjEyeY += 4.0;
                            } else {
                                this.gameOverFlag[0] = true;
                                this.isClearedProcess = false;
                            }
                            drawInfo(pixGameOver, stageHalfW, stageH / 2, 181, 30, 0x100, stageH);
                            // callJSCountDown starts at 0 when the game ends, so each end sound
                            // plays only on the first frame of status 3.
                            if (this.callJSCountDown == 1 && this.isSound)
                                this.rappa.play();
                        } else {
                            if (this.gameOverX < stageHalfW) {
                                this.gameOverX += 32;
                            } else {
                                this.gameOverX = stageHalfW;
                                this.gameOverFlag[0] = true;
                            }
                            drawInfo(pixGameOver, this.gameOverX, this.gameOverY, 181, 30, 0x100, stageH);
                            if (this.callJSCountDown == 1 && this.isSound)
                                this.sdoyasumi.play();
                        }
                        final long t = System.currentTimeMillis();
                        if (t - this.endTime > 5000)
                            gameOverFlag[1] = true;
                        if (this.gameOverFlag[0] && this.gameOverFlag[1]) {
                            if (this.isBGM) {
                                MidiEngine.play(0);
                            }
                            this.gameStatus = 4;

                            this.isLevUpPause = false;
                        }
                        break;

                    case 4:
                        if (this.isCleared)
                            drawInfo(pixThanks, stageHalfW, stageH / 2, 395, 60, 0x100, stageH);

                        if (gbY < 80)
                            gbY += 8;
                        else if (gbY > 80)
                            gbY = 80;
                        drawInfo(pixGameBoro, stageHalfW, gbY, 238, 37, 0x100, stageH);

                        if (gi0X > giCX)
                            gi0X -= 8;
                        else if (gi0X < giCX)
                            gi0X = giCX;
                        drawInfo(pixGInfo0, gi0X, gi0Y, 67, 12, 0x100, stageH);
                        if (gi1X > giCX)
                            gi1X -= 8;
                        else if (gi1X < giCX)
                            gi1X = giCX;
                        drawInfo(pixGInfo1, gi1X, gi1Y, 107, 13, 0x100, stageH);
                        if (giSX > giCX)
                            giSX -= 8;
                        else if (giSX < giCX)
                            giSX = giCX;

                        sbpx[0] = giSX - 80 / 2;
                        sbpx[1] = giSX + 80 / 2;
                        sbpx[2] = giSX + 80 / 2;
                        sbpx[3] = giSX - 80 / 2;
                        sbpy[0] = giSY - 11;
                        sbpy[1] = giSY - 11;
                        sbpy[2] = giSY + 11;
                        sbpy[3] = giSY + 11;
                        polyBtnStart = new Polygon(sbpx, sbpy, 4);
                        drawInfo(pixStart, giSX, giSY, 80, 23, 0x100, stageH);

                        break;

                    default:
                        break;
                    }

                }

                else {
                    // The panels leave at different speeds (16, 15 and 14 per frame), and the
                    // title only rises once gi0X has passed the centre. cc counts the four items
                    // that have reached their resting positions, and the prologue starts only when
                    // all four are there.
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

                    sbpx[0] = giSX - 80 / 2;
                    sbpx[1] = giSX + 80 / 2;
                    sbpx[2] = giSX + 80 / 2;
                    sbpx[3] = giSX - 80 / 2;
                    sbpy[0] = giSY - 11;
                    sbpy[1] = giSY - 11;
                    sbpy[2] = giSY + 11;
                    sbpy[3] = giSY + 11;
                    polyBtnStart = new Polygon(sbpx, sbpy, 4);
                    drawInfo(pixGInfo0, gi0X, gi0Y, 67, 12, 0x100, stageH);
                    drawInfo(pixGInfo1, gi1X, gi1Y, 107, 13, 0x100, stageH);
                    drawInfo(pixStart, giSX, giSY, 80, 23, 0x100, stageH);

                    // The prologue starts with Boku entering from the left edge of the stage at
                    // speed 8.
                    if (cc == 4) {
                        isPrologue = true;
                        boku.VX = 8.0;
                        boku.CX = -stageHalfW;
                        isAppRunning = true;
                        m_wait = 36;
                    }

                    drawInfo(pixGameBoro, stageHalfW, gbY, 238, 37, 0x100, stageH);
                }

                source.newPixels();
                Date date = new Date();
                gDate.clearRect(1, 1, 58, 22);
                gDate.drawString(df.format(date), 0, 12);
                gDate.drawString(tf.format(date), 10, 22);

                preMSec = nowMSec;
                nowMSec = System.currentTimeMillis();
                // The live score uses the same formula as the final score, with elapsed whole
                // seconds.
                if (this.gameStatus == 2) {
                    final long timeL = (nowMSec - this.begunTime) / 1000;
                    lblTValue.setText(Long.toString(timeL));

                    final int bonus = this.gotRubies * 10 * this.currBcn;
                    final int penalty = this.killedDogs * 100 * this.currBcn;
                    final int score = (int) (this.boku.CX + bonus - penalty - timeL * 10);

                    // Journey is shown in metres: world x divided by lRatio.
                    lblJourneyValue.setText(Integer.toString((int) (this.boku.CX / lRatio)));
                    lblBonusValue.setText(Integer.toString(bonus));
                    lblPenaltyValue.setText(Integer.toString(penalty));
                    lblScoreValue.setText(Integer.toString(score));

                }


            }

            sleepThread();
            repaint();
        }
    }

    /**
     * Moves a pit's board one step, bouncing between the walls of the pit's widest step.
     */
    private void moveMbd(int pit) {
        // while Boku rides the board, turn it back before it reaches the pit walls and keep it high enough
        if (isBokuInPit && inpitPit == pit
                && boku.plgn.intersects(new Rectangle(mbdLeft[pit], mbdBottom[pit], mbdWidth[pit], mbdHeight[pit]))) {
            if (boku.plgn.contains(mbdLeft[pit], mbdBottom[pit])) {
                // While Boku stands on an edge, that edge turns back 60 before the wall, so Boku
                // is not carried into it.
                if (mbdLeft[pit] < pitLeft[pit][pitSteps[pit] - 1] + 60)
                    mbdDir[pit] = 1;
            } else if (boku.plgn.contains(mbdRight[pit], mbdBottom[pit])) {
                if (mbdRight[pit] > pitRight[pit][pitSteps[pit] - 1] - 60)
                    mbdDir[pit] = -1;
            }
            // Keeps the board's bottom at least 75 above the widest step's floor while it is
            // ridden.
            if (mbdBottom[pit] < pitBottom[pit][pitSteps[pit] - 1] + 75)
                mbdCY[pit] = pitBottom[pit][pitSteps[pit] - 1] + 75 + mbdHeight[pit];
        }
        // The board always bounces at the walls, whether ridden or not.
        if (mbdLeft[pit] < pitLeft[pit][pitSteps[pit] - 1])
            mbdDir[pit] = 1;
        else if (mbdRight[pit] > pitRight[pit][pitSteps[pit] - 1])
            mbdDir[pit] = -1;
        mbdCX[pit] += mbdVX[pit] * mbdDir[pit];
        // Vertices are recomputed after the move, so mbdLeft, mbdRight and mbdBottom describe the
        // new position.
        mbdVtxPos(pit);
    }
}
