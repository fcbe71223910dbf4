/*
 * Stand-in for the purchase screen of the SMS billing service, which is outside code and not
 * part of this game. It shows the name, text and price, sends no message and takes no payment:
 * any key answers unpaid, onResult(false), and gives the display back to the game's canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class PurchaseScreen extends Canvas {
    private final MIDlet midlet;
    private final Displayable game;
    private final String name;
    private final int price;
    private final WrappedText text = new WrappedText();
    private Callback listener;

    public PurchaseScreen(MIDlet midlet, Displayable game, String serviceCode, String itemCode, String channel,
            String gameCode, int price, String name, String text, String phone) {
        this.midlet = midlet;
        this.game = game;
        this.name = name;
        this.price = price;
        int width = Screen.getInstance().getWidth();
        this.text.layout(text, GameUtils.smallFont, 10, 40, width - 20, Screen.getInstance().getHeight() - 80, 0);
        this.text.setColor(0xffffff);
        setFullScreenMode(true);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.setFont(GameUtils.smallFont);
        g.drawString(name, getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
        text.paint(g);
        g.drawString("价格：" + price + "元", getWidth() / 2, getHeight() - 10, Graphics.HCENTER | Graphics.BOTTOM);
    }

    protected void keyPressed(int keyCode) {
        listener.onResult(false);
        Display.getDisplay(midlet).setCurrent(game);
    }
}
