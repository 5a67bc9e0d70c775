import java.applet.AudioClip;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.List;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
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
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Game panel that turns keyboard, mouse, wheel and control events into game state on its own
 * fields.
 */
public class MainPanel extends JPanel implements Runnable, MouseMotionListener, MouseListener, KeyListener, ActionListener, ItemListener , AdjustmentListener, ComponentListener, MouseWheelListener{

	private List lstBeginPos;
	private Checkbox chkBGM, chkSound;
	private JLabel lblPrev, lblHi;
	private int lblPrevL = 0, lblPrevT = 0;
	private int lblHiL = 276, lblHiT = 0;
	private Label lblGRubyValue;
	private Scrollbar sBar, sBarIni;
	private int giCX, giSX;
	private Polygon polyBtnStart;

	private boolean isKeyLeft, isKeyRight, isKeyUp, isKeyDown;
	private boolean isKeyControl, isKeyJump, isKeyJumpL, isKeyJumpR, isKeyAlt, isKeySpace;
	private boolean isKeyShift;
	private boolean isSound, isBGM;
	private boolean isAppRunning;
	private int gameStatus;
	private int speedLevel, iniSpeedLevel, baseSpeedLevel;
	private boolean isLetGame0, isLetGameBegin;
	private int c_BGM = 1, c_Sound = 1;
	private int gameBeginPos;

	private int gotRubies;
	private Boku boku;
	private boolean isBokuOnGrnd, isBokuOnBlk, isBokuOnMbd;
	private boolean isNoJump;
	private int bokuAroundDogs;
    private int baseVX;
    private boolean isPRJEyeYUp,  isPRJEyeYDn;

	private AudioClip sdjump;
	private AudioClip sdlostruby;

	public static int userPanelWIDTH;
	public static int userPanelHEIGHT;

   public void keyReleased(KeyEvent evKey) {

		if(!isAppRunning) return;
		switch(evKey.getKeyCode()) {
		    case KeyEvent.VK_LEFT:
		    case KeyEvent.VK_J:
		    case KeyEvent.VK_NUMPAD4:
				isKeyLeft=false;
				// Horizontal speed stays if the opposite arrow is still held, so switching
				// direction never stops the character.
				if(!isKeyRight) boku.VX = 0.0;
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
				// While isNoJump is set, releasing the key drops the armed pre-jump without
				// jumping. Releasing Down or Control clears isNoJump.
				if(isNoJump) {
					boku.isPreJump = false;
					break;
 				}
   				// A jump starts on release, not on press, and only if a pre-jump was armed. CY0
   				// keeps the take-off height, and jTimes restarts the jump counter.
   				if(boku.isPreJump) {
 					boku.isPreJump = false;  boku.isJumping = true;
 					isBokuOnGrnd = false; isBokuOnMbd = false; isBokuOnBlk = false;
 					boku.CY0 = boku.CY;
					boku.jTimes = 0;
					// Jumping with dogs nearby costs one ruby. The gotRubies > 0 check keeps the
					// count from going below zero.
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
		    case KeyEvent.VK_ENTER:
				if(!isAppRunning) break;
				isLetGameBegin = true;
				break;
		    case KeyEvent.VK_ALT: isKeyAlt = false; break;
		    case KeyEvent.VK_CONTROL: 
                isKeyControl = false; isNoJump=false; 
                break;
		    case KeyEvent.VK_SHIFT: isKeyShift = false; break;
		    case KeyEvent.VK_SLASH: isPRJEyeYUp  = false; break;               
		    case KeyEvent.VK_BACK_SLASH: isPRJEyeYDn  = false; break;               
		 }
		
	}
	public void keyTyped(KeyEvent ev) {}

   public void mouseWheelMoved(MouseWheelEvent evwh)  {
        int bblv;
        
        if( evwh.getSource() == sBar) {
            sBar.setValue(sBar.getValue() + evwh.getWheelRotation());
            bblv = sBar.getValue();
            // during play the speed can only be raised
            if(gameStatus == 2) {
                // Raising the scrollbar from speed 3 to 5 gives baseVX 4 + 5 = 9. Moving it below
                // the current level snaps it back.
                if(bblv < speedLevel) sBar.setValue(speedLevel);
                else {speedLevel = bblv;  baseVX = 4 + speedLevel;  }
            }
            else {
                // Outside play, baseSpeedLevel is the floor instead of the current speed.
                if(bblv < baseSpeedLevel ) {sBar.setValue(baseSpeedLevel);  speedLevel = baseSpeedLevel;  }
                else  speedLevel = bblv;
                baseVX = 4 + speedLevel;
            }
        }
        else if( evwh.getSource() == sBarIni) {
            sBarIni.setValue(sBarIni.getValue() + evwh.getWheelRotation());
            iniSpeedLevel = sBarIni.getValue();
            // setData runs on every change to the starting speed, and isLetGame0 is raised.
            setData(); isLetGame0 = true;
        }
        // Hands keyboard focus back to the panel, so the key listeners keep working after a wheel
        // turn on a scrollbar.
        requestFocusInWindow();
     }

   public void mouseMoved(MouseEvent evMM) { }


	public void mouseDragged(MouseEvent evMD) {
		evMD.getX();
		evMD.getY();
	}

	public void mouseExited(MouseEvent evmex){

	}
	public void mouseReleased(MouseEvent evmrl){
	}
	public void mousePressed(MouseEvent evmps){
        if(evmps.getModifiers() == MouseEvent.BUTTON1_MASK) { ;   
        }
	}
	public void mouseEntered(MouseEvent evmet){
	}
	public void mouseClicked(MouseEvent evmc){
		if(!isAppRunning) return;

        int xxx= evmc.getX();
        int yyy= evmc.getY();
        if(polyBtnStart.contains(xxx, yyy) ) {
     	    // A click inside the start button only counts when giSX equals giCX.
     	    if(giSX == giCX) isLetGameBegin = true;
        }
        
	}

	public void itemStateChanged(ItemEvent e) {
		if( e.getSource()== chkBGM) {
			if(chkBGM.getState() == true) {
			    // BGM track 1 plays during status 2 and track 0 in status 0 or 4. In other states
			    // the box only sets the flag.
			    if(gameStatus == 2) MidiEngine.play(1);
			    else if(gameStatus == 0 || gameStatus == 4 )  MidiEngine.play(0);
				// c_BGM and c_Sound mirror the flags as 1 or 0 for setData.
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

	private class PrevMouseListener extends MouseAdapter {
		private int dx, dy;
		public void mouseDragged(MouseEvent e) {
			int x = e.getXOnScreen() - dx;
			int y = e.getYOnScreen() - dy;
			lblPrevL = x;
			lblPrevT = y;
			// Keeps the 260 by 72 area inside the panel. On an 800 wide panel, the left edge stops
			// at 540.
			if(lblPrevL < 0) lblPrevL = 0; else if(lblPrevL > userPanelWIDTH - 260) lblPrevL = userPanelWIDTH - 260;  
			if(lblPrevT < 0) lblPrevT = 0; else if(lblPrevT > userPanelHEIGHT - 72) lblPrevT = userPanelHEIGHT - 72;  
			setPrevLocation();
		}
		public void mousePressed(MouseEvent e) {
			// Stores where inside the label the press landed, so dragging does not make the label
			// jump to the cursor. Screen coordinates stay steady while the label moves.
			dx = e.getXOnScreen() - lblPrev.getX();
			dy = e.getYOnScreen() - lblPrev.getY();
		}
	}
	private class HiMouseListener extends MouseAdapter {
		private int dx, dy;
		public void mouseDragged(MouseEvent e) {
			int x = e.getXOnScreen() - dx;
			int y = e.getYOnScreen() - dy;
			lblHiL = x;
			lblHiT = y;
			if(lblHiL < 0) lblHiL = 0; else if(lblHiL > userPanelWIDTH - 260) lblHiL = userPanelWIDTH - 260;  
			if(lblHiT < 0) lblHiT = 0; else if(lblHiT > userPanelHEIGHT - 72) lblHiT = userPanelHEIGHT - 72;  
			setHiLocation();
		}
		public void mousePressed(MouseEvent e) {
			dx = e.getXOnScreen() - lblHi.getX();
			dy = e.getYOnScreen() - lblHi.getY();
		}
	}

}
