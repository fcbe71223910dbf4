/*
 * Base for the game's screens, holding shared drawing and sound helpers. Subclasses supply update,
 * key handling and render. The screen size is read from the Screen singleton when the object is
 * built. The back and exit overlays draw only while showBackConfirm or showExitConfirm is set, so
 * input code toggles those flags and the render pass paints the overlay over the screen. showPromo
 * lays out the promo text in textBox, and drawExitPage later paints whatever textBox holds.
 * openHomepage ends the whole application.
 */
package com.valroto.slm;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.GameUtils;
import unnamed.Screen;
import unnamed.ScreenBase;
import unnamed.WrappedText;

public abstract class BaseScreen extends ScreenBase {

      /**
       * True when base and comparison share at least one set bit, for example hasFlag(6, 2) is
       * true and hasFlag(4, 2) is false; a zero comparison always gives false.
       */
      public static boolean hasFlag (int base, int comparison)
    {
      if ((base & comparison) != 0)
      {
        return true;
      }
      return false;
    }
   
    /**
     * Does nothing while audio is disabled; any exception from play is printed and swallowed, so a
     * missing or bad file never reaches the caller.
     */
    public static void playMusic(String path, int loop) {
        if (Screen.getAudio().isEnabled()) {
            try {
                Screen.getAudio().play(path, loop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private static boolean musicPlaying = false;
    
    
    /** 记录当前选项 */
    private int selectedIndex = -1;
    protected Screen config = Screen.getInstance();

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * -1 means no option is selected; the text box layout is also cleared, so showPromo must run
     * again before drawExitPage shows the promo text.
     */
    public final void reset() {
        selectedIndex = -1;
        textBox.reset();
    }

	/**当前显示状态*/
	protected byte state = 0;

        /**文本框*/        
	public WrappedText textBox = new WrappedText();
        
	/**
	 * Covers the whole screen in black, so it should be drawn after the screen's own content to
	 * act as an overlay.
	 */
	public final void drawBackConfirm(Graphics g) {
                // 显示返回提示
                if (showBackConfirm) {
                    g.setColor(0);
                    g.fillRect(0, 0, gameWidth, gameHeight);
                    g.setColor(0xffffff);
                    
                    // gameWidth >> 1 halves the width, so on a 240x320 screen the question is
                    // centred at x=120 with its top at y=160; the two labels sit in the bottom
                    // corners, 8 px above the edge.
                    g.drawString("返回主菜单？", gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("确定", 0, gameHeight - 8, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("返回", gameWidth, gameHeight - 8, Graphics.RIGHT | Graphics.BOTTOM);
                }
	}
    public abstract void update();
    
    public abstract void onKeyPressed(int key);
    
    public abstract boolean onKeysHeld(int key);
    
	public final void drawExitConfirm(Graphics g) {
                // 显示退出提示
                if (showExitConfirm) {
                    g.setColor(0);
                    g.fillRect(0, 0, gameWidth, gameHeight);
                    g.setColor(0xffffff);

                    g.drawString("确定退出？", gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("确定", 0, gameHeight - 8, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("返回", gameWidth, gameHeight - 8, Graphics.RIGHT | Graphics.BOTTOM);
                }
	}
        /**
         * The finally block releases audio, quits the MIDlet and shuts down the canvas whether or
         * not the platform request succeeds, so callers must treat this as the app's end.
         */
        public static void openHomepage() {
                try {
                        GameMidlet.getInstance().platformRequest("http://games.example/go/more");
                } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                }finally{
                    Screen.getAudio().release();
                GameMidlet.quit();
                GameCanvas.shutdown();
            }
        }
        public boolean showBackConfirm =false;
        public boolean showExitConfirm =false;
        /**
         * Captured once when the screen is constructed, so later changes to the Screen size are
         * not seen by an existing screen.
         */
        protected int gameWidth = Screen.getInstance().getWidth();
        protected int gameHeight = Screen.getInstance().getHeight();
        private byte keyPressed;
	/**
	 * Loads the centred image on every call, then paints textBox and the two soft-key labels on
	 * top of it in white.
	 */
	public final void drawExitPage(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, gameWidth, gameHeight);
                GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/bbx/last.png"), gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

                g.setFont(Screen.getInstance().getFont());
                g.setColor(0xffffff);

		textBox.paint(g);
		g.drawString("确定", 0, gameHeight - 8, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("退出", gameWidth, gameHeight - 8, Graphics.RIGHT | Graphics.BOTTOM);
	}

    public abstract void render(Graphics g);

	/**
	 * Recreates textBox if it was set to null, then places the text 10 px from the left, starting
	 * a third of the way down and using half the screen height, centred vertically.
	 */
	public final void showPromo() {
		if (textBox == null) {
			textBox = new WrappedText();
		}
		textBox.layout("更多精彩游戏\n尽在游戏频道\nwap.games.example", Font.getDefaultFont(), 10, gameHeight / 3,
				gameWidth - 20, gameHeight / 2, 0);
		textBox.setColor(0xffffff);
		textBox.setAlign(Graphics.VCENTER);
	}

	/**
	 * bu.png holds 7 icons stacked vertically. left picks the left row and right the right row, and
	 * -1 hides that side. A 140-px-high image gives 20-px rows, so row 2 starts at y=40.
	 */
	public final void drawSoftKeys(Graphics g, byte left, byte right) {
		Image img = GameUtils.loadImage("/bu.png");
		int w = img.getWidth();
		int h = img.getHeight() / 7;
		if (left != -1) {
			GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/an.png"), 0, gameHeight, Graphics.LEFT | Graphics.BOTTOM);
			// The button background sits in the bottom-left corner and the icon row is drawn above
			// it, for example with 20-px rows on a 320-px screen the icon top is at y=295 and x=8.
			GameUtils.drawRegionAnchored(g, img, 0, left * h, w, h, 0, 8, gameHeight - 5 - h, Graphics.TOP | Graphics.LEFT);
		}
		if (right != -1) {
                        GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/an.png"),
                            gameWidth, gameHeight, Graphics.RIGHT | Graphics.BOTTOM);
			// Mirrors the left side: the icon's left edge is placed w + 8 px in from the right
			// edge so it ends 8 px short of it.
			GameUtils.drawRegionAnchored(g, img, 0, right * h, w, h, 0, gameWidth - w - 8, gameHeight - 5 - h, Graphics.TOP | Graphics.LEFT);

		}
	}

	public final boolean isBlocked() {
		return false;
	}

	/**
	 * Turning music on loops /bg.mid indefinitely (loop -1) only when audio is enabled; turning it
	 * off stops playback unconditionally.
	 */
	public final void setMusic(boolean on) {
		if (on) {
			if (Screen.getAudio().isEnabled()) {
				playMusic("/bg.mid", -1);
			}
		} else {
			Screen.getAudio().stop();
		}
	}

	public static void drawBackground(Graphics g,String str) {
            GameUtils.drawImageOrRegion(g, GameUtils.loadImage(str), 0, 0, Graphics.LEFT | Graphics.TOP);
        }

	/**
	 * Resets the clip to the full screen, so drawing clipped to a smaller area earlier does not
	 * limit later drawing.
	 */
	public final void clipScreen(Graphics g, int i) {
                g.setColor(0);
		g.setClip(0, 0, gameWidth, gameHeight);
	}
}
