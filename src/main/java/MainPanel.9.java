import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable,MouseMotionListener,MouseListener,KeyListener,MouseWheelListener
,ActionListener,ItemListener,AdjustmentListener,ComponentListener{
	//
	//UI
	private List lstBeginPos;
	private Label lblBeginPos;
	private Checkbox chkBGM,chkSound;
	private Button btnReset,btnDispPrev,btnDispHi,btnUpdate;
	private Label lblDispPrev,lblDispHi;
	private boolean isDispPrev,isDispHi;
	private JLabel lblPrev,lblHi;
	private JLabel lblGRubyPrev,lblGRubyPrevValue,lblKDogPrev,lblKDogPrevValue,
	lblTimePrev,lblTPrevValue,lblScorePrev,lblScorePrevValue,lblJourneyPrev,lblJourneyPrevValue;
	private JLabel lblBonusPrev,lblBonusPrevValue,lblPenaltyPrev,lblPenaltyPrevValue;
	private JLabel lblGRubyHi,lblGRubyHiValue,lblKDogHi,lblKDogHiValue,
	lblTimeHi,lblTHiValue,lblScoreHi,lblScoreHiValue,lblJourneyHi,lblJourneyHiValue;
	private JLabel lblBonusHi,lblBonusHiValue,lblPenaltyHi,lblPenaltyHiValue;
	//
	private int lblPrevL=0,lblPrevT=0,lblHiL=276,lblHiT=0;
	//
	private Label lblGRuby,lblGRubyValue,lblKDog,lblKDogValue,lblTime,lblTValue;
	private Label lblJourney,lblJourneyValue,lblBonus,lblBonusValue,lblPenalty,lblPenaltyValue;
	private Label lblScore,lblScoreValue,lblNowSpeed,lblIniSpeed;
	//
	private Scrollbar sBar,sBarIni;
	private int giCX,gi0X,gi1X,giSX,gi0Y,gi1Y,giSY;//Start
	private Polygon polyBtnStart;
	private int sbpx[]=new int[4],sbpy[]=new int[4];
	//
	private int[] pixAll;
	private MemoryImageSource source;
	//
	private boolean isKeyLeft,isKeyRight,isKeyUp,isKeyDown,isKeyControl,isKeyJump,isKeyJumpL,isKeyJumpR;
	private boolean isKeyAlt,isKeySpace,isKeyShift;
	private boolean isSound,isBGM,isResetClicked,isAppRunning,isCleared;
	private int gameStatus,speedLevel,iniSpeedLevel,baseSpeedLevel;
	private boolean isLetGame0;
	//
	private int c_BGM=1,c_Sound=1,bokuJourneyCX;
	private int ch_bokuJourneyCX,c_gotRubies,c_killedDogs,c_Time,c_currBcn;
	private int ch_gotRubies,ch_killedDogs,ch_Time,ch_currBcn;
	private int cl_FinishCX,cl_Rubies,cl_Dogs,cl_Time,cl_Bcn;//present cleard level
	//
	private Image m_off;
	//
	private int stageW,stageHalfW,stageH,gcx,gcy;
	//
	private int[] pixBack,iniPixBack;
	private int imgRubyLeft,imgRubyTop;
	private Boku boku;
	//
	private double lRatio;
	//
	private boolean isNoJump;
	private int baseVX,dateLeft,dateTop;
	private double prjEyeY,userPRJEyeY;
	private boolean isPRJEyeYUp,isPRJEyeYDn;
	//
	static public int userPanelWIDTH,userPanelHEIGHT;
	private boolean isSizeChange;
	private int stageSize;
	
	private void changePanelSize(){
		//layout
		int dt=stageH+12;
		// Every control is placed relative to stageH, so it stays in the band below the stage.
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
		lblGRubyValue.setLocation(dl+90,dt);
		imgRubyLeft=dl+132;
		imgRubyTop=dt+ddt-15;
		dt+=ddt;
		lblKDog.setLocation(dl,dt);
		lblKDogValue.setLocation(dl+90,dt);
		dt+=ddt;
		lblTime.setLocation(dl,dt);
		lblTValue.setLocation(dl+90,dt);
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
		lblJourneyValue.setLocation(dl+62,dt);
		dt+=ddt;
		lblBonus.setLocation(dl,dt);
		lblBonusValue.setLocation(dl+62,dt);
		dt+=ddt;
		lblPenalty.setLocation(dl,dt);
		lblPenaltyValue.setLocation(dl+62,dt);
		dt+=ddt;
		lblScore.setLocation(dl,dt);
		lblScoreValue.setLocation(dl+62,dt);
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
		// A panel is moved only when it is out of range. At 500x400, x stays within 0..240 and y
		// within 0..328.
		if(lx<0) lblPrevL=0;
		else if(lx>userPanelWIDTH-260) lblPrevL=userPanelWIDTH-260;
		if(ly<0) lblPrevT=0;
		else if(ly>userPanelHEIGHT-72) lblPrevT=userPanelHEIGHT-72;
		setPrevLocation();
		lx=lblHi.getX();
		ly=lblHi.getY();
		if(lx<0) lblHiL=0;
		else if(lx>userPanelWIDTH-260) lblHiL=userPanelWIDTH-260;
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
		// Line 162 never applies and this line always does, so giCX ends at stageW-53. At the 500
		// minimum that is 447.
		if(giCX>stageW-7-46) giCX=stageW-7-46;
		giSX=stageW+40;
		gi0X=stageW+7+26;
		gi1X=stageW+7+46;
		sbpx[0]=giSX-40;sbpy[0]=giSY-11;
		sbpx[1]=giSX+40;sbpy[1]=giSY-11;
		sbpx[2]=giSX+40;sbpy[2]=giSY+11;
		sbpx[3]=giSX-40;sbpy[3]=giSY+11;
		polyBtnStart=new Polygon(sbpx,sbpy,4);
		//set gcx gcy
		gcx=stageHalfW;//screen center
		//
		gcy=stageH/2;
		//for new pixAll
		stageSize=stageW*stageH;
		pixAll=new int[stageSize];
		pixBack=new int[stageSize];
		iniPixBack=new int[stageSize];
		// pixAll is handed to the image source, and a resize makes new arrays. So source and m_off
		// must be rebuilt here too, or the screen keeps drawing the old buffer. The color model
		// uses 24-bit RGB with no alpha, and each row is stageW pixels wide.
		source=new MemoryImageSource(stageW, stageH,
				new DirectColorModel(24, 0xff0000, 0xff00, 0xff), pixAll, 0, stageW);
		source.setAnimated(true);
		source.setFullBufferUpdates(true);
		m_off=createImage(source);
		// This comes after the buffers are reallocated, so the background is drawn into arrays of
		// the new stageW*stageH size. It runs only on a real resize, and the flag is cleared right
		// after.
		if(isSizeChange) createBackGround(false);
		isSizeChange=false;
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
    	// The panel never counts as smaller than 500x400. The stage is the panel height minus a
    	// 90-pixel control band, so stageH is at least 310.
    	isSizeChange=true;
    	if(getSize().width<500){
    		userPanelWIDTH=500;stageW=500;
    	}else {
    		userPanelWIDTH=getSize().width;stageW=userPanelWIDTH;
    	}
    	stageHalfW=stageW/2;
    	if(getSize().height<400){
    		userPanelHEIGHT=400;stageH=userPanelHEIGHT-90;
    	}else {
    		userPanelHEIGHT=getSize().height;stageH=userPanelHEIGHT-90;
    	}
    	changePanelSize();
    }//componetResized
	//=================================================================
	public void adjustmentValueChanged(AdjustmentEvent ev){
		if(ev.getSource()==sBar){
			int	sl=sBar.getValue();
			// While playing (status 2), the speed bar can only go up. Outside play its floor is
			// baseSpeedLevel. baseVX is always 4+speedLevel, so level 3 gives 7.
			if(gameStatus==2){
				//while playing the speed can only be raised
				if(sl<speedLevel)sBar.setValue(speedLevel);
				else {speedLevel=sl;baseVX=4+speedLevel;}
			}else{
				if(sl<baseSpeedLevel){sBar.setValue(baseSpeedLevel);speedLevel=baseSpeedLevel;}
				else speedLevel=sl;
				baseVX=4+speedLevel;
			}//Else
		}else if(ev.getSource()==sBarIni){
			// A change to the initial speed is saved through setData and raises isLetGame0.
			iniSpeedLevel=sBarIni.getValue();
			setData();
			isLetGame0=true;
		}//if ini bar
		// Focus is handed back to the panel so the key listener keeps getting keys after an AWT
		// control was clicked.
		requestFocusInWindow();
	}//adjustmentValueChanged
	public void actionPerformed(ActionEvent e){
		if(e.getSource()==btnReset)isResetClicked=true;
		else if(e.getSource()==btnDispPrev){
			if(isDispPrev){
				isDispPrev=false;
				// The button text names the next action: 表示 shows, 非表示 hides.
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
			// After a clear, the Prev column shows the cl_ record. Otherwise it shows the running
			// c_ values. The Hi column shows the ch_ values in both branches.
			if(isCleared){
				lblGRubyPrevValue.setText(Integer.toString(cl_Rubies));
				lblKDogPrevValue.setText(Integer.toString(cl_Dogs));
				lblTPrevValue.setText(Integer.toString(cl_Time/1000));
				lblJourneyPrevValue.setText(Integer.toString((int)(cl_FinishCX/lRatio)));
				// score = journey CX + 10*rubies*bcn - 100*dogs*bcn - whole seconds*10. For
				// example, CX 5000, 3 rubies, 1 dog, bcn 2 and 65999 ms give 5000+60-200-650 =
				// 4210. The journey label divides by lRatio, but the score uses raw CX.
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
				// The c_ fields are read only after getData() runs.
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
	public void keyPressed(KeyEvent ke){
		// Keys are ignored until isAppRunning is set.
		if(!isAppRunning)return;
		switch (ke.getKeyCode()) {
		// This exits the JVM at once, and setData is not called.
		case KeyEvent.VK_ESCAPE:System.exit(0);break;
		case KeyEvent.VK_SHIFT:isKeyShift=true;break;
		case KeyEvent.VK_ALT:isKeyAlt=true;break;
		case KeyEvent.VK_R:
			// Shift+R resets the eye height to 37.0 and redraws the background. Plain R acts like
			// the Reset button.
			if(isKeyShift){//shift+R: reset projection eye Y
				userPRJEyeY=37.0;prjEyeY=37.0;createBackGround(true);
				break;
			}
			isResetClicked=true;
			break;
		case KeyEvent.VK_I:
		case KeyEvent.VK_UP:
		case KeyEvent.VK_NUMPAD8://jump up
			// In status 4, the movement and jump keys only raise isLetGame0 and do not move.
			if(gameStatus==4){
				isLetGame0=true;
				break;
			}
			// Auto-repeat keeps sending keyPressed, so this guard makes a held key start one jump
			// only.
			if(!isKeyUp){isKeyUp=true;isKeyJump=true;}
			break;
		case KeyEvent.VK_M://toggle BGM
			if(isBGM){
				isBGM=false;
				// c_BGM and c_Sound mirror the flags as 1/0, and setData runs after every change.
				c_BGM=0;
				chkBGM.setState(false);MidiEngine.stop();
			}else {
				isBGM=true;c_BGM=1;chkBGM.setState(true);
				// BGM tune 1 plays during status 2, and tune 0 plays in status 0 or 4. In any
				// other status, turning BGM on plays nothing yet.
				if(gameStatus==2) MidiEngine.play(1);
				else if(gameStatus==0||gameStatus==4) MidiEngine.play(0);
			}//if
			setData();
			break;
		// These only take effect while Shift is held.
		case KeyEvent.VK_SLASH:if(isKeyShift)isPRJEyeYUp=true;break;//raise project eye Y
		case KeyEvent.VK_BACK_SLASH:if(isKeyShift)isPRJEyeYDn=true;break;//down project eye Y
		case KeyEvent.VK_CONTROL:
			isKeyControl=true;
			isNoJump=true;
			break;
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_L:
		case KeyEvent.VK_NUMPAD6:
			if(gameStatus==4){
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
			if(gameStatus==4){
				isLetGame0=true;
				break;
			}
			isKeyLeft=true;break;
		case KeyEvent.VK_O:
		case KeyEvent.VK_NUMPAD9://right-up
			isKeyJumpR=true;break;
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_COMMA:
		case KeyEvent.VK_NUMPAD2:
			isKeyDown=true;
			// Down also sets boku.isPreJump and, like Control, sets isNoJump.
			boku.isPreJump=true;
			isNoJump=true;
			break;
		case KeyEvent.VK_SPACE:
		case KeyEvent.VK_K:
		case KeyEvent.VK_NUMPAD5:
			if(gameStatus==4){
				isLetGame0=true;
				break;
			}
			if(!isKeySpace){
				isKeySpace=true;isKeyJump=true;
			}
			break;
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
}//MainPanel
