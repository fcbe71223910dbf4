/*
 * Entry point of the MIDlet. The constructor fills the Screen singleton with the canvas size,
 * frame delay, help and contact text, menu mode and the record store name, which the save data
 * code reads when it is first created. So the constructor must run before any save access.
 * startApp builds the canvas and its thread once and shows it on every start. The static instance
 * lets other code call quit and open links.
 */
package com.valroto.slm;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameUtils;
import unnamed.Platform;
import unnamed.Screen;

/**
 *游戏启动MIDlet类
 */
public class GameMidlet extends MIDlet {
    /**游戏画布引用*/
    private static GameCanvas canvas;
    /**配置类实例*/
    private Screen config = null;
        private static GameMidlet instance;

    /**
     * Stores the instance before configuring, so getInstance and quit work as soon as construction
     * finishes.
     */
    public GameMidlet() {
        Platform.init(1);
        instance = this;
        config = Screen.getInstance();
        // 设置画布尺寸
        config.setWidth(240);
        config.setHeight(320);
        config.setAutoSave(false);
        //是否输出FPS
        config.setShowFps(false);
        //菜单条高度
        config.setMenuHeight(80);
        //触控屏
        config.setTouchEnabled(false);
        //游戏帧延时时间
        config.setFrameDelay(200);
        //游戏帮助文本
        config.setHelpText("游戏操作:\n2键或向上键：上/跳跃\n8键或向下键：下（游戏中无效）\n6键或向右键：右\n4键或向左键：左\n5键或中键：确定/攻击\n左软键：菜单\n右软键：返回/退出");
        //游戏关于文本
        config.setContactInfo("客服邮箱：service@studio.example\n版本：V1.0\n开发商：示例开发工作室");
        //游戏菜单模式
        config.setMode(0);
        //设置小字体
        config.setSmallFont(GameUtils.smallFont);
        //进度存储库名
        config.setStoreName("SlmSky_Record");

     }

    /**
     * 暂停应用
     */
    protected void pauseApp() {
    // Forwards the pause to the canvas only if startApp has already created it.
    if (canvas != null) {
        canvas.onVisibilityChanged(true);
    }
    }

    /**
     * 开始应用
     */
    public void startApp() {

            // The null check keeps a resume after a pause from creating a second canvas or thread;
            // the initial screen is set before the thread starts running frames.
            if (canvas == null) {
                    canvas = new GameCanvas(this);
                    GameCanvas.setInitialScreen(new GameScreen());
                    new Thread(canvas).start();
            }

        //显示游戏引擎
        try {
            Display d = Display.getDisplay(this);
            d.setCurrent(canvas);
        } catch (Exception ex) {
            System.out.println("Exception " + ex);
        }
     }

    /**
     * 退出应用
     */
    public static void quit() {
            // Depends on the instance set in the constructor; destroyApp is empty, so
            // notifyDestroyed is what ends the application.
            instance.destroyApp(true);
            instance.notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Null until the first startApp call.
     */
    public static GameCanvas getCanvas() {
            return canvas;
    }

    /**
     * 获得MIDlet对象实例
     * @return MIDlet对象实例
     */
    public static GameMidlet getInstance() {
            return instance;
    }
}
