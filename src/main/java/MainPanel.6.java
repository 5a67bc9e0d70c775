import java.applet.AudioClip;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Random;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable,
						 MouseMotionListener,
						 MouseListener,
						 KeyListener,
						 ActionListener,
						 ItemListener,
						 AdjustmentListener,
						 ComponentListener,
						 MouseWheelListener {
    /**
     * Stage pixels, row-major, stageW per row.
     */
    private int pixAll[];
    
    private int mdlBlkX[][] = new int[6][4];
    private int mdlBlkY[][] = new int[6][4];
    private int mdlBlkZ[][] = new int[6][4];
    private Vertex blkVertices[][] = new Vertex[6][4];
    private double blkCX[] = new double[6];
    private double blkCY[] = new double[6];
    private double blkCZ[] = new double[6];
    private int blkLeft[] = new int[6];
    private int blkRight[] = new int[6];
    private int blkTop[] = new int[6];
    private int blkWidth[] = new int[6];

    private int mdlMbdX[][] = new int[3][4];
    private int mdlMbdY[][] = new int[3][4];
    private int mdlMbdZ[][] = new int[3][4];
    private Vertex mbdVertices[][] = new Vertex[3][4];
    private double mbdCX[] = new double[3];
    private double mbdCY[] = new double[3];
    private double mbdCZ[] = new double[3];
    private int mbdLeft[] = new int[3];
    private int mbdRight[] = new int[3];
    private int mbdBottom[] = new int[3];

    private int pitSteps[] = new int[3];
    private double pitCX[][] = new double[3][];
    private int pitLeft[][] = new int[3][];
    private int pitRight[][] = new int[3][];
    private int pitWidth[][] = new int[3][];
    private int activeBlks;
    private int activePits;
    /**
     * The first activeBlks entries hold the indices of blocks in use, and the first activePits
     * entries of activePit do the same for pits.
     */
    private int activeBlk[] = new int[6];
    private int activePit[] = new int[3];
    
    private boolean isSound; //サウンド効果をon/offする

    private int m_wait = 24; // ms
    private int stageW, stageH;

    private int dogCX[] = new int[5];
    private int dogCnt[] = new int[5];
    private int dogDir[] = new int[5];
    private int dogN[] = new int[5];
    private int oneoneTimes[] = new int[5];
    private int dogVX[] = new int[5];
    private int aliveDogs;
    private boolean dogAlive[] = new boolean[5];
    private boolean isCaughtBoku[] = new boolean[5];

    private Boku boku;
    private boolean isBokuOnGrnd, isBokuOnBlk, isBokuInPit, isBokuOnMbd;
    private int onmbdPit;
    private int stgLeftX, stgRightX;

    private double prjEyeY;
    private double userPRJEyeY;

    private long m_lastTime;

    private AudioClip sdoneone;
    
    private static final Random rand = new Random();

    private boolean bokuOnMBD(int pit, double dir){
	boolean stepOnMbd = false;
	if(!isBokuOnMbd){
	    // ボクがマンホールの上に「乗るかも」の状態
	    // つまりまだfalseで来る
	    if(dir>0){
		// Moving right, the player lands as soon as the right edge passes the manhole's left edge,
		// while the centre has not yet passed its right edge. Moving left is the mirror case, and
		// standing still needs the centre inside.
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
		// After landing the player is shifted to lie fully inside the manhole's span.
		if(boku.left < mbdLeft[pit])
		    boku.CX = boku.CX + mbdLeft[pit] - boku.left;
		else if(boku.right > mbdRight[pit])
		    boku.CX = boku.CX + mbdRight[pit] - boku.right;
		boku.CY = mbdCY[pit] + 37;
		onmbdPit = pit;
		
		// Must follow the CX and CY changes, or the vertices keep the old position.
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
	    // Once on, the player stays on until the centre passes an edge. The player is then pushed
	    // so the near edge sits exactly on that edge, fully off the manhole.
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
	// Speed is added to a counter, and the frame flips between 0 and 1 each time the counter
	// passes 8. At speed 4 that is every third tick (4, 8, 12).
	dogCnt[k] += abs(dogVX[k]);
	if(dogCnt[k]>8){
	    dogCnt[k] = 0;
	    dogN[k]++;
	    if(dogN[k]>1)
		dogN[k] = 0;
	}

	dogCX[k] += dogVX[k];
	
	// The dog's body reaches 18 to each side of its centre.
	int yakudaleft = dogCX[k]-18;
	int yakudaright = dogCX[k]+18;
	// 画面の左端を過ぎて完全に見えなくなる。
	if(yakudaright<stgLeftX){
	    dogAlive[k] = false;
	    isCaughtBoku[k] = false;
	    aliveDogs--;
	}else if(dogCX[k]>stgRightX+37){
	    // 画面の右端を過ぎる。
 	    // キュッと左に方向を変える
	    dogDir[k] = 0;
	    // The new speed is between -4 and -7.
	    dogVX[k] = -4-intRand(4);
	}else{
	    // 画面内にいる。穴とブロックで区切られた犬の行動範囲を求める
	    int stgdogLeftX = stgLeftX;
	    int stgdogRightX = stgRightX;
	    
	    int blkwd = 0;
	    int pitwd = 0;
	    for(int i=0; i<activePits; i++){
		int pit = activePit[i];
		// Only the last step of each pit bounds the dog, so pitSteps[pit] must be at least 1 for
		// every active pit. The nearest pit edge on each side of the dog becomes the wall of its
		// range.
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
		// Only blocks whose centre is above 24 act as walls for the dog.
		if(blkCY[blk]<24){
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
	    // A range that touches a screen edge and is under 74 wide is pushed 74 past that edge, so
	    // a dog boxed in near the edge can still walk off screen.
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
		    if(boku.right+37>stgdogRightX){
			if(boku.CX<dogCX[k]){
			    dogCX[k] = boku.left-18;
			    dogVX[k] = abs(dogVX[k]);
			    dogDir[k] = 1;
			}else if(yakudaright>boku.left)
			    dogCX[k] = boku.left-18-intRand(16);
		    }else if(boku.left-37<stgdogLeftX){
			if(boku.CX>dogCX[k]){
			    dogCX[k] = boku.right+18;
			    dogVX[k] = -abs(dogVX[k]);
			    dogDir[k] = 0;
			}else if(yakudaleft<boku.right)
			    dogCX[k] = boku.right+18+intRand(16);
		    }else{
			if(dogVX[k]<0){
			    // くっつきすぎる問題を回避
			    if(yakudaleft<boku.right)
				dogCX[k] = boku.right+18+intRand(16);
			}else{
			    // くっつきすぎる問題を回避
			    if(yakudaright>boku.left){
					dogCX[k] = boku.left-18-intRand(16);
				}
			}
		    }
		    // Catching happens within 78 (60+18) and letting go only beyond 97 (60+37), so a dog
		    // near the limit does not flip between states every frame.
		    if(abs(boku.CX-dogCX[k])>60+37){
			isCaughtBoku[k] = false;
		    }
		    if(isSound){
			oneoneTimes[k]++;
			// Barks are tried every 11th tick, with a one in two chance, or one in three while the
			// player is on a block.
			if(oneoneTimes[k]>10){
			    oneoneTimes[k] = 0;
			    if(intRand(2)==0)
				sdoneone.play();
			}
		    }
		}else{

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
		if(yakudaleft<stgdogLeftX){
		    dogVX[k] = abs(dogVX[k]);
		    dogDir[k] = 1;
		    dogCX[k] = stgdogLeftX+18;
		}
		if(yakudaright>stgdogRightX){
		    dogVX[k] = -abs(dogVX[k]);
		    dogDir[k] = 0;
		    dogCX[k] = stgdogRightX-18;
		}
	    }else{
		// ボクはホールに墜ちている（ブロックの上あるいはホールの底にいる）。
		if(isCaughtBoku[k]){
		    if(!isBokuInPit){
			// ボクはブロックの上にいる
			if(boku.right+37>stgdogRightX){
			    if(boku.CX<dogCX[k]){
				dogCX[k] = boku.left-18;
				dogVX[k] = abs(dogVX[k]);
				dogDir[k] = 1;
			    }else if(boku.left<stgdogRightX){
				if(yakudaright>boku.left)
				    dogCX[k] = boku.left-18-intRand(16);
			    }else{
				if(yakudaright>stgdogRightX)
				    dogCX[k] = stgdogRightX-18-intRand(16);
			    }
			}else if(boku.left-37<stgdogLeftX){
			    if(boku.CX>dogCX[k]){
				dogCX[k] = boku.right+18;
				dogVX[k] = -abs(dogVX[k]);
				dogDir[k] = 0;
			    }else if(boku.right>stgdogLeftX){
				if(yakudaleft<boku.right)
				    dogCX[k] = boku.right+18+intRand(16);
			    }else{
				if(yakudaleft<stgdogLeftX)
				    dogCX[k] = stgdogLeftX+18+intRand(16);
			    }
			}else{
			    if(dogVX[k]<0){
				if(boku.right>stgdogLeftX){
				    if(yakudaleft<boku.right)
					dogCX[k] = boku.right+18+intRand(16);
				}else{
				    if(yakudaleft<stgdogLeftX)
					dogCX[k] = stgdogLeftX+18+intRand(16);
				}
			    }else{
				if(boku.left<stgdogRightX){
				    if(yakudaright>boku.left)
					dogCX[k] = boku.left-18-intRand(16);
				}else{
				    if(yakudaright>stgdogRightX)
					dogCX[k] = stgdogRightX-18-intRand(16);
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
			if(yakudaleft<stgdogLeftX){
			    if(boku.CX>dogCX[k]){
				dogVX[k] = abs(dogVX[k]);
				dogDir[k] = 1;
				dogCX[k] = stgdogLeftX+18;
			    }else{
				dogCX[k] = stgdogLeftX+18+intRand(16);
			    }
			}else if(yakudaright>stgdogRightX){
			    if(boku.CX<dogCX[k]){
				dogVX[k] = -abs(dogVX[k]);
				dogDir[k] = 0;
				dogCX[k] = stgdogRightX-18;
			    }else{
				dogCX[k] = stgdogRightX-18-intRand(16);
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
			// In the pit the vertical gap also counts, so a dog can let go while standing right
			// above the player.
			if(distancePP(boku.CX-dogCX[k], boku.CY, 0.0)>60+37){
			    // 離れられるんだよ。
			    isCaughtBoku[k] = false;
			}
		    }
		}else{
		    // 犬はまだ「ボクを」見つけていない
		    if(yakudaleft<stgdogLeftX){
			dogVX[k] = abs(dogVX[k]);
			dogDir[k] = 1;
		    }else if(yakudaright>stgdogRightX){
			dogVX[k] = -abs(dogVX[k]);
			dogDir[k] = 0;
		    }
		}
	    }
	}
    }

    /**
     * Each coordinate is a difference from a reference point. The result is the straight-line
     * length.
     */
    double distancePP(int tx, int ty, int tz){
	return Math.sqrt(tx*tx+ty*ty+tz*tz);
    }

    double distancePP(double tx, double ty, double tz){
	return Math.sqrt(tx*tx+ty*ty+tz*tz);
    }

    /**
     * Vertices must already be created. Vertex 0 gives the left and top edges, and vertex 1 the
     * right edge.
     */
    private void blkVtxPos(int k){
	for(int i=0; i<4; i++){
	    blkVertices[k][i].rx = mdlBlkX[k][i] + blkCX[k];
	    blkVertices[k][i].ry = mdlBlkY[k][i] + blkCY[k];
	    blkVertices[k][i].rz = mdlBlkZ[k][i] + blkCZ[k];
	}
	
	blkLeft[k] = (int)blkVertices[k][0].rx;
	blkRight[k] = (int)blkVertices[k][1].rx;
	blkTop[k] = (int)blkVertices[k][0].ry;
    }

    /**
     * Vertices must already be created. Vertex 3 gives the bottom.
     */
    private void mbdVtxPos(int k){
	for(int i=0; i<4; i++){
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
     * Returns 0 to a-1. A zero a throws ArithmeticException.
     */
    private static final int intRand(int a){
        int tmp1 = rand.nextInt() % a;
        return ((tmp1 < 0) ? -tmp1 : tmp1);
    }

    /**
     * Paces frames to m_wait ms from the end of the last sleep. After 10 ms of work it sleeps 14.
     * When already late it still sleeps 1 ms so other threads can run.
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
     * Blocks until the image is loaded, then reads its full size. Returns null if interrupted or
     * if the grab aborts.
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
     * Grabs only the width by height block at the top left, at the size given by the caller.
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

    private void drawObj(int x[], int y[], int color[], int cx, int cy){
        int i, xx, yy, pix;
        // x, y and color are parallel, and color.length sets the count. Points off the stage are
        // skipped.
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
			// Blends with weight k. For example, with k=0.25, a red of 200 over 100 gives
			// 200*0.25+100*0.75=125. Each channel is clamped to 255, and the top byte of the
			// result is always 0.
			r1 = (int)((color[i] >> 16 & 0xff)*k+(pixAll[pix]>> 16 & 0xff)*(1-k));
                        g1 = (int)((color[i] >> 8  & 0xff)*k+(pixAll[pix]>> 8 & 0xff)*(1-k));
                        b1 = (int)((color[i]       & 0xff)*k+(pixAll[pix]& 0xff)*(1-k));
                        pixAll[pix] = (r1>255?255:r1)<<16 | (g1>255?255:g1)<<8 | (b1>255?255:b1);
		    }
		}
	    }
	}
    }
    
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
                    // Stops the whole draw at the first point below row B, so points must come in
                    // rising row order for everything above B to be drawn.
                    if(yy>B) return;
                    pix = yy * stageW + xx;
                    if(pix>=0 && pix<pixAll.length){
                        r2 = (color[i] >> 16 & 0xff);
                        g2 = (color[i] >> 8  & 0xff);
                        b2 = (color[i]       & 0xff);
                        r1= (int)((r2)*k);
                        g1= (int)((g2)*k);
                        b1= (int)((b2)*k);
                        // With k of 1 or more the background is not mixed in at all.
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
}
