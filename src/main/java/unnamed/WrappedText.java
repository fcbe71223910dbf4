/*
 * Splits a string into lines no wider than a box by measuring each character with the given font,
 * keeps them in a vector, and paints the run of lines from topLine that fits the box height.
 * layout has to run before paint or the scroll checks, because they read the font it stores. After
 * startTyping, each paint call shows step more characters, counted across the lines in order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into a box, character by character and at '\n', and scrolled by whole lines.
 */
public final class WrappedText {
    private final Vector lines = new Vector();
    private Font font;
    private int x;
    private int y;
    private int width;
    private int height;
    private int lineGap;
    private int color;
    /** 0 from the top of the box, Graphics.VCENTER centred in it. */
    private int align;
    /** The first line shown. */
    private int topLine;
    /** Characters shown so far while typing, -1 when the whole text shows. */
    private int typed = -1;
    private int typingStep;

    /**
     * Clears the scroll position and any typing in progress. A '\n' ends a line and is dropped.
     * The last line is always added, so an empty text gives one empty line and a trailing '\n'
     * gives a final empty line. For example, twelve equal characters in a box five characters wide
     * give lines of 5, 5 and 2.
     */
    public void layout(String text, Font font, int x, int y, int width, int height, int lineGap) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.lineGap = lineGap;
        lines.removeAllElements();
        topLine = 0;
        typed = -1;
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A character goes on the current line if the line is empty or the character still
            // fits. A character wider than the box therefore gets a line of its own rather than an
            // endless run of empty lines.
            if (c != '\n' && (line.length() == 0 || lineWidth + font.charWidth(c) <= width)) {
                line.append(c);
                lineWidth += font.charWidth(c);
                continue;
            }
            lines.addElement(line.toString());
            line.setLength(0);
            lineWidth = 0;
            if (c != '\n') {
                line.append(c);
                lineWidth = font.charWidth(c);
            }
        }
        lines.addElement(line.toString());
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * The number of whole lines that fit the box, never less than 1. For example, a height of 45
     * with a 13-pixel font and a gap of 2 gives 45 / 15 = 3.
     */
    private int visibleLines() {
        return Math.max(1, height / (font.getHeight() + lineGap));
    }

    public void paint(Graphics g) {
        int lineHeight = font.getHeight() + lineGap;
        // On the last page fewer lines than visibleLines may remain, and centring uses this
        // smaller count.
        int count = Math.min(visibleLines(), lines.size() - topLine);
        int top = y;
        if (align == Graphics.VCENTER) {
            // For example, with height 60, a line height of 15 and 2 lines left, the text starts
            // (60 - 30) / 2 = 15 pixels down.
            top += (height - count * lineHeight) / 2;
        }
        int shown = Integer.MAX_VALUE;
        // typed grows on each paint call, not with time, so the text appears at the rate paint is
        // called. Only layout sets it back to -1.
        if (typed >= 0) {
            typed += typingStep;
            shown = typed;
        }
        g.setFont(font);
        g.setColor(color);
        // shown is spent line by line, so typed text fills the lines in order. The dropped
        // newlines take no part in the count.
        for (int i = 0; i < count && shown > 0; i++) {
            String line = (String) lines.elementAt(topLine + i);
            if (line.length() > shown) {
                line = line.substring(0, shown);
            }
            shown -= line.length();
            g.drawString(line, x, top + i * lineHeight, Graphics.LEFT | Graphics.TOP);
        }
    }

    public boolean canScrollUp() {
        return topLine > 0;
    }

    public boolean canScrollDown() {
        // For example, with 10 lines and 3 visible, scrolling down stops at topLine 7.
        return topLine + visibleLines() < lines.size();
    }

    public void scrollUp() {
        if (canScrollUp()) {
            topLine--;
        }
    }

    public void scrollDown() {
        if (canScrollDown()) {
            topLine++;
        }
    }

    /** Back to the first line. */
    public void reset() {
        topLine = 0;
    }

    /** Shows the text step characters more every frame. */
    public void startTyping(byte step) {
        // Starting at 0 means the first paint already shows step characters, because paint adds
        // the step before it draws.
        typingStep = step;
        typed = 0;
    }
}
